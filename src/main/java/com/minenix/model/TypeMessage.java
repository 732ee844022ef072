package com.minenix.model;

/**
 * 分类消息：点赞、评论、关注、专题
 */
public class TypeMessage {

	/**
	 * 2 like, 3 comment, 4 follow, 7 topic.
	 */
	private int type;
	private String createTime;// 消息时间
	/**
	 * The parsed "content" object: a LikeUser, Comment, Follower or Topic by type. Named apart
	 * from the JSON key, which holds an object Gson can't put in a plain field.
	 */
	private Object contentObj;

	public int getType() {
		return type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Object getContentObj() {
		return contentObj;
	}

	public void setContentObj(Object contentObj) {
		this.contentObj = contentObj;
	}

}
