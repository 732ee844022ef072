/*
 * Holds counts of new notices, followers, comments, likes and activity messages, plus a total of
 * user messages, each an int filled through setters. Nothing here adds the separate counts into
 * userNewMessageNum. It is stored as given, so it can differ from newCommentTimes plus
 * newLikeTimes.
 */
package com.minenix.model;

public class MessageCount {

	private int newNoticeTimes;// 新通知数量

	private int newFollowerNum;// 新粉丝数

	private int newCommentTimes;// 新评论数

	private int newLikeTimes;// 新的点赞数

	private int userNewMessageNum;// 用户的消息总数(包含了@、点赞、评论)

	/**
	 * Count of new activity messages, which this class keeps apart from userNewMessageNum and
	 * every other counter.
	 */
	private int newActivityMessageNum;

	public int getNewNoticeTimes() {
		return newNoticeTimes;
	}

	public void setNewNoticeTimes(int newNoticeTimes) {
		this.newNoticeTimes = newNoticeTimes;
	}

	public int getNewFollowerNum() {
		return newFollowerNum;
	}

	public void setNewFollowerNum(int newFollowerNum) {
		this.newFollowerNum = newFollowerNum;
	}

	public int getNewCommentTimes() {
		return newCommentTimes;
	}

	public void setNewCommentTimes(int newCommentTimes) {
		this.newCommentTimes = newCommentTimes;
	}

	public int getNewLikeTimes() {
		return newLikeTimes;
	}

	public void setNewLikeTimes(int newLikeTimes) {
		this.newLikeTimes = newLikeTimes;
	}

	public int getNewActivityMessageNum() {
		return newActivityMessageNum;
	}

	public void setNewActivityMessageNum(int newActivityMessageNum) {
		this.newActivityMessageNum = newActivityMessageNum;
	}

	public int getUserNewMessageNum() {
		return userNewMessageNum;
	}

	public void setUserNewMessageNum(int userNewMessageNum) {
		this.userNewMessageNum = userNewMessageNum;
	}

	@Override
	public String toString() {
		return "MessageCount [newNoticeTimes=" + newNoticeTimes + ", newFollowerNum=" + newFollowerNum + ", newCommentTimes=" + newCommentTimes + ", newLikeTimes=" + newLikeTimes + ",newActivityMessageNum=" + newActivityMessageNum + "]";
	}

}
