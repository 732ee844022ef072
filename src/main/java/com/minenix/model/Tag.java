/*
 * A home-page tag that holds only an icon address, read-only.
 */
package com.minenix.model;

/**
 * 首页标签
 */
public class Tag {

	private String icon;// 标签图标

	public String getIcon() {
		return icon;
	}

}
