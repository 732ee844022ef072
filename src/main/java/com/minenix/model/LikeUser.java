package com.minenix.model;

import com.minenix.app.AppCtx;

/**
 * 点赞消息：谁赞了哪个作品
 */
public class LikeUser {

	private long likeUserId;// 点赞人ID
	private String nickName;// 点赞人昵称
	private String showContent;// 显示的消息文字
	private String createTime;// 点赞时间
	private long opusId;// 作品ID
	private String name;// 作品名称
	private String url;// 作品链接
	private String logoUrl;// 作品封面

	public long getLikeUserId() {
		return likeUserId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getShowContent() {
		return showContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public long getOpusId() {
		return opusId;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * The avatar of the user who liked, built from likeUserId like Follower.getUserImage.
	 */
	public String getUserImage() {
		return AppCtx.getInstance().getLogoPrifix() + likeUserId + ".png"
				+ "@80w_80h.jpg";
	}

}
