package com.minenix.model;

import java.io.Serializable;

/**
 * 字体实体类
 */
public class Font implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 stands for the default font, which has no file.
	 */
	private long id;
	private String url;// 字体文件地址
	private String logo1;// 字体图片
	private String logo2;// 字体选中图片
	/**
	 * 0 or 1; font lists put the fonts with 1 first.
	 */
	private int support;
	/**
	 * -1 not downloaded, 0..100 downloading, 101 downloaded.
	 */
	private int progress;
	private boolean selected;// 是否选中

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public String getLogo1() {
		return logo1;
	}

	public String getLogo2() {
		return logo2;
	}

	public int getSupport() {
		return support;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
