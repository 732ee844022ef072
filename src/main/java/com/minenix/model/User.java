/*
 * Holds one user's profile fields and activity counters as plain getters and setters. It also
 * derives two image URLs by joining the prefix from AppCtx with userId, so the AppCtx singleton
 * must be ready before either is called.
 */
package com.minenix.model;

import com.minenix.app.AppCtx;

/**
 * 用户实体类
 */
public class User {

	/**
	 * The only field read by getUserImage and getUserBg, so it must be set before either URL is
	 * built.
	 */
	private long userId;
	/**
	 * Stored as a bare int code; no values are checked or mapped here.
	 */
	private int gender;
	private String nickName;
	/**
	 * Province and city are kept as numeric ids, not names.
	 */
	private int provinceId;
	private int cityId;
	/**
	 * Count of the user's works. Like the other counters it is a plain int with no range checks,
	 * so negative or stale values pass through.
	 */
	private int opusNum;
	/**
	 * 作品收到的评论数
	 */
	private int commentTimes;
	/**
	 * 我的粉丝数
	 */
	private int followerNum;
	/**
	 * 我关注的人数
	 */
	private int attenderNum;
	/**
	 * 作品收到的点赞数
	 */
	private int likeTimes;
    /**新评论数*/
	private int newCommentTimes;
    /**新点赞数*/
	private int newLikeTimes;
    /** 新粉丝总数*/
	private int newFollowerNum;
    /**签名*/
	private String sign;
	/**作品浏览量*/
	private int opusBrowseTimes;
	/**是否有封面*/
	private int haveBg;
	/**是否关注我*/
	private int isAttender;
	/**我是否关注他*/
	private int isFollower;
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public int getNewFollowerNum() {
		return newFollowerNum;
	}
	public void setNewFollowerNum(int newFollowerNum) {
		this.newFollowerNum = newFollowerNum;
	}
	public int getFollowerNum() {
		return followerNum;
	}
	public void setFollowerNum(int followerNum) {
		this.followerNum = followerNum;
	}
	public int getCommentTimes() {
		return commentTimes;
	}
	public void setCommentTimes(int commentTimes) {
		this.commentTimes = commentTimes;
	}
	public int getAttenderNum() {
		return attenderNum;
	}
	public void setAttenderNum(int attenderNum) {
		this.attenderNum = attenderNum;
	}
	public int getLikeTimes() {
		return likeTimes;
	}
	public void setLikeTimes(int likeTimes) {
		this.likeTimes = likeTimes;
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
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public int getOpusBrowseTimes() {
		return opusBrowseTimes;
	}
	public void setOpusBrowseTimes(int opusBrowseTimes) {
		this.opusBrowseTimes = opusBrowseTimes;
	}
	public int getHaveBg() {
		return haveBg;
	}
	public void setHaveBg(int haveBg) {
		this.haveBg = haveBg;
	}
	public int getIsAttender() {
		return isAttender;
	}
	public void setIsAttender(int isAttender) {
		this.isAttender = isAttender;
	}
	public int getIsFollower() {
		return isFollower;
	}
	public void setIsFollower(int isFollower) {
		this.isFollower = isFollower;
	}
	public int getOpusNum() {
		return opusNum;
	}
	public void setOpusNum(int opusNum) {
		this.opusNum = opusNum;
	}
	/**
	 * 获取头像图片
	 */
	public String getUserImage(){
		return AppCtx.getInstance().getLogoPrifix()+userId+".png@160w_160h.jpg";
	}
	/**
	 * 获取背景图片
	 */
	public String getUserBg(){
		return AppCtx.getInstance().getLogoPrifix()+userId+"bg.png@640w_528h.jpg";
	}
	@Override
	public String toString() {
		// Lists only identity, profile and relation fields; the work, comment, like and follower
		// counters are left out of the text.
		return "User [userId=" + userId + ", gender=" + gender + ", nickName="
				+ nickName + ", provinceId=" + provinceId + ", cityId="
				+ cityId + ", sign=" + sign + ", opusBrowseTimes="
				+ opusBrowseTimes + ", haveBg=" + haveBg + ", isAttender="
				+ isAttender + ", isFollower=" + isFollower + "]";
	}
	
}
