/*
 * Plain record of one user with an id, a remark name and an int follower flag, and getUserImage
 * derives an image address from the id.
 */
package com.minenix.model;

import com.minenix.app.AppCtx;

public class Attender {

	private long attenderId;// 取消粉丝的ID,相当于userId

	private String remarkName;// 粉丝备注名

	private int isFollower; // 该粉丝是否是关注我的人
	
	public long getAttenderId() {
		return attenderId;
	}

	public void setAttenderId(long attenderId) {
		this.attenderId = attenderId;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public int getIsFollower() {
		return isFollower;
	}

	public void setIsFollower(int isFollower) {
		this.isFollower = isFollower;
	}

	public String getUserImage() {
		return AppCtx.getInstance().getLogoPrifix() + attenderId + ".png"
				+ "@80w_80h.jpg";
	}
	
	@Override
	public String toString() {
		return "Attender [attenderId=" + attenderId + ", remarkName="
				+ remarkName + ", isFollower=" + isFollower + "]";
	}

}
