/*
 * A sticker category tab named at construction. The name stays fixed, and only choosed can change.
 */
package com.minenix.model;

/**
 * 贴纸分类标签
 */
public class Tips {

	private String name;// 分类名称
	private boolean choosed;// 是否选中

	public Tips(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

}
