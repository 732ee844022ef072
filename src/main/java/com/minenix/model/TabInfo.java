/*
 * One bottom-bar option on the edit page. It holds an id and a name, an icon as both a file path
 * (url) and a resource id (resId), and a selected flag. Every field is a plain property with a
 * getter and setter.
 */
package com.minenix.model;

/**
 * 编辑页底部选项：模板、音乐、滤镜
 */
public class TabInfo {

	private int id;// ID
	private String name;// 名称
	private String url;// 图片文件路径
	private int resId;// 图片资源ID
	private boolean selected;// 是否选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
