package com.minenix.model;

/**
 * 专题消息：活动中与我的作品有关的消息
 */
public class TopicMessage {

	private long id;// 消息ID
	private long activityId;// 活动ID
	private String activityName;// 活动名称
	private long opusId;// 作品ID
	private String name;// 作品名称
	private String logo;// 作品封面
	private String url;// 作品链接
	private String messageContent;// 消息内容
	private String modTime;// 消息时间
	/**
	 * 1 while the message is unread.
	 */
	private int showRed;
	/**
	 * 2 opens the ranking list at clickUrl, 3 the page at clickUrl; others the campaign detail.
	 */
	private int jumpTo;
	private String clickUrl;// 跳转地址
	private String shareTitle;// 分享标题
	private String shareLogo;// 分享图片

	public long getId() {
		return id;
	}

	public long getActivityId() {
		return activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public long getOpusId() {
		return opusId;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getModTime() {
		return modTime;
	}

	public int getShowRed() {
		return showRed;
	}

	public int getJumpTo() {
		return jumpTo;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareLogo() {
		return shareLogo;
	}

}
