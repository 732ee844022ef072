package com.minenix.model;

/**
 * 态度：推荐的作品和推荐理由
 */
public class Attitude {

	private long id;// 作品ID
	private String name;// 作品名称
	private String url;// 作品链接
	private String logoUrl;// 作品封面
	private int browseTimes;// 浏览数
	private String createTime;// 创建时间
	/**
	 * Copied from the list item after parsing; the text "null" means there is none.
	 */
	private String reason;

	public long getId() {
		return id;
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

	public int getBrowseTimes() {
		return browseTimes;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
