/*
 * Adds the logged-in user's counters to User: totals and "new" counts for labels, activity
 * messages, notices and private messages, plus a role type. No field has a setter, so each keeps
 * the value it was filled with.
 */
package com.minenix.model;

/**
 * 当前登录用户：User 加上只有本人可见的计数
 */
public class OwnUser extends User {

	private int labelTimes;// 作品收到的标签数
	/**新标签数*/
	private int newLabelTimes;
	private int opusCollectNum;// 收藏的作品数
	private int activityMessageNum2;// 活动消息数
	/**新活动消息数*/
	private int newActivityMessageNum2;
	/**新通知数*/
	private int newNoticeTimes;
	/**新私信数*/
	private int userNewMessageNum;
	/**
	 * The user's role; 102 is a reviewer.
	 */
	private int type;

	public int getLabelTimes() {
		return labelTimes;
	}

	public int getNewLabelTimes() {
		return newLabelTimes;
	}

	public int getOpusCollectNum() {
		return opusCollectNum;
	}

	public int getActivityMessageNum2() {
		return activityMessageNum2;
	}

	public int getNewActivityMessageNum2() {
		return newActivityMessageNum2;
	}

	public int getNewNoticeTimes() {
		return newNoticeTimes;
	}

	public int getUserNewMessageNum() {
		return userNewMessageNum;
	}

	public int getType() {
		return type;
	}

}
