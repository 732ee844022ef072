package com.minenix.model;

/**
 * 通知消息
 */
public class Notice {

	/**
	 * 5 campaign, 6 reminder, others a plain notice.
	 */
	private int type;
	private String createTime;// 通知时间
	/**
	 * The parsed "content" object: a Campaign for type 5, otherwise its "content" text. Named
	 * apart from the JSON key, which holds an object.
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
