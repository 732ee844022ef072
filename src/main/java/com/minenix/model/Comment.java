package com.minenix.model;

import com.minenix.app.AppCtx;

/**
 * 评论实体类
 */
public class Comment {

	private long fromUserId;// 评论人ID
	private String fromNickName;// 评论人昵称
	private long toUserId;// 被回复人ID
	private long opusId;// 作品ID
	private String content;// 评论内容
	private String showContent;// 显示的评论文字
	private String createTime;// 评论时间
	private String name;// 作品名称
	private String url;// 作品链接
	private String logoUrl;// 作品封面
	/**
	 * Opacity of the comment as a danmu row, 1 fully shown; not sent by the server.
	 */
	private float alpha = 1.0f;

	public Comment() {
	}

	public Comment(long fromUserId, String content) {
		this.fromUserId = fromUserId;
		this.content = content;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public long getOpusId() {
		return opusId;
	}

	public void setOpusId(long opusId) {
		this.opusId = opusId;
	}

	public String getContent() {
		return content;
	}

	public String getShowContent() {
		return showContent;
	}

	public String getCreateTime() {
		return createTime;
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

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * The avatar of the commenter, built from fromUserId like Follower.getUserImage.
	 */
	public String getUserImage() {
		return AppCtx.getInstance().getLogoPrifix() + fromUserId + ".png"
				+ "@80w_80h.jpg";
	}

}
