package com.minenix.model;

/**
 * 文字颜色选项
 */
public class TextColorTab {

	/**
	 * "#rrggbb", or "#NULL" for the blank choice.
	 */
	private String color;
	private boolean selected;// 是否选中

	public TextColorTab(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
