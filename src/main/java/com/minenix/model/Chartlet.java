package com.minenix.model;

import java.io.Serializable;

/**
 * 贴纸实体类
 */
public class Chartlet implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;// 贴纸ID
	private String name;// 贴纸名称
	private String logo;// 贴纸缩略图
	private String url;// 贴纸下载地址
	private String tag;// 贴纸分类
	/**
	 * Rows that only lay out the list and are no chartlet: 1 separator, 2 category title (the
	 * name in tag), 3 empty filler cell. 0 for a chartlet.
	 */
	private int layoutType;
	/**
	 * -1 not downloaded, 0..100 downloading, 101 downloaded.
	 */
	private int progress;

	public Chartlet() {
	}

	public Chartlet(int layoutType) {
		this.layoutType = layoutType;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The remote address of the chartlet, as the product data's rurl; the same as url.
	 */
	public String getRurl() {
		return url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
