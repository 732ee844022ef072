/*
 * Adds only picture width and height to Recommend, exposed through getters without setters.
 */
package com.minenix.model;

/**
 * 广告（启动后弹出的活动图），与 Recommend 相同，另有图片尺寸
 */
public class Advertisement extends Recommend {

	private int picWidth;// 图片宽度
	private int picHeight;// 图片高度

	public int getPicWidth() {
		return picWidth;
	}

	public int getPicHeight() {
		return picHeight;
	}

}
