/*
 * Plain record of one follower with an id, a nickname and an int flag, and getUserImage builds an
 * image address the same way Attender does.
 */
package com.minenix.model;

import com.minenix.app.AppCtx;

public class Follower {

	private long followerId;// 粉丝的ID,相当于userId

	private String nickName;// 粉丝昵称

	private int isAttender; // 该粉丝是否是我关注的人

	public long getFollowerId() {
		return followerId;
	}

	public void setFollowerId(long followerId) {
		this.followerId = followerId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getIsAttender() {
		return isAttender;
	}

	public void setIsAttender(int isAttender) {
		this.isAttender = isAttender;
	}

	public String getUserImage() {
		return AppCtx.getInstance().getLogoPrifix() + followerId + ".png"
				+ "@80w_80h.jpg";
	}

	@Override
	public String toString() {
		return "Follower [followerId=" + followerId + ", nickName=" + nickName
				+ ", isAttender=" + isAttender + "]";
	}
}
