/*
 * A text-content option whose id and text have no setters. Only the selected flag changes, for
 * picking it in a list.
 */
package com.minenix.model;

/**
 * 文字内容实体类
 */
public class TextContent {

	private long id;// 内容ID
	private String content;// 文字内容
	private boolean selected;// 是否选中

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
