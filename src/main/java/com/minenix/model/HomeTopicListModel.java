package com.minenix.model;

/**
 * 首页专题：带封面图的活动，其余字段与 Campaign 相同
 */
public class HomeTopicListModel extends Campaign {

	private String logoUrl;// 专题封面

	public String getLogoUrl() {
		return logoUrl;
	}

}
