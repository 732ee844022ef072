/*
 * A serializable record of one music download. Id, address and name say what to fetch, and
 * progress and selected hold its state and whether it is chosen. All fields are plain properties
 * with no checks.
 */
package com.minenix.model;

import java.io.Serializable;

/**
 * 待下载的音乐：由 Music 转换而来，在下载服务之间传递；选中时也作为事件发出
 */
public class DownLoadMusicItem implements Serializable {

	/**
	 * Pinned so that serialized copies don't depend on a hash computed from the class's members.
	 */
	private static final long serialVersionUID = 1L;

	private int musicId;// 音乐ID
	private String musicUrl;// 音乐地址
	private String name;// 音乐名称
	/**
	 * -1 not downloaded, 0..100 downloading, 101 downloaded.
	 */
	private int progress;
	private boolean selected;// 是否选中

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
