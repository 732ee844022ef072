/*
 * An opus label holding its text, or for type 2 a voice recording with its length, plus the
 * author's id, nickname and avatar and its creation time. Only selected has a setter, so every
 * other field keeps the value it was filled with.
 */
package com.minenix.model;

/**
 * 作品标签实体类
 */
public class Label {

	private long id;// 标签ID
	/**
	 * 2 for a voice label, whose recording is at sound.
	 */
	private int type;
	private String content;// 标签内容
	private String createTime;// 创建时间
	private long fromUserId;// 标签作者ID
	private String fromNickName;// 标签作者昵称
	private String userLogoUrl;// 标签作者头像
	private String sound;// 录音地址
	private int soundTime;// 录音时长（秒）
	private boolean selected;// 是否选中

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public String getUserLogoUrl() {
		return userLogoUrl;
	}

	public String getSound() {
		return sound;
	}

	public int getSoundTime() {
		return soundTime;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * The one field that can change, used to mark a label in a list.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
