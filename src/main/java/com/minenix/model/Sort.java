/*
 * A category entry with a name, a type and a recommended flag, plus a choosed flag for selection.
 * Every field has a plain getter and setter.
 */
package com.minenix.model;

/**
 * 分类实体类：模板、贴纸、文字内容、描述的分类
 */
public class Sort {

	private String name;// 分类名称
	private int type;// 分类类型
	private int isRecommend;// 是否推荐分类
	private boolean choosed;// 是否选中

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public boolean isChoosed() {
		return choosed;
	}

	/**
	 * Nothing here stops several entries from being chosen at once.
	 */
	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

}
