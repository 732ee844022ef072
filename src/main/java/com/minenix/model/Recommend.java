package com.minenix.model;

/**
 * 首页推荐（轮播图）
 */
public class Recommend {

	/**
	 * What a tap opens. 0 is the opus entityId at url; the other values name a campaign
	 * (entityInfo) or a page, as the callers read them.
	 */
	private int entityType;
	private long entityId;// 推荐对象ID
	private Campaign entityInfo;// 推荐的活动
	private String pic;// 图片
	private String title;// 标题
	private String url;// 链接

	public int getEntityType() {
		return entityType;
	}

	public long getEntityId() {
		return entityId;
	}

	public Campaign getEntityInfo() {
		return entityInfo;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

}
