package com.minenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品实体类
 */
public class Product {

	private long id;// 作品ID
	private String name;// 作品名称
	private String description;// 作品描述
	private String url;// 作品链接
	private String logo;// 作品封面
	private String logoUrl;// 作品封面地址
	/**
	 * Size of the cover in pixels. Lists scale the cover by logoHeight / logoWidth.
	 */
	private int logoWidth;
	private int logoHeight;
	private String createTime;// 创建时间
	private int browseTimes;// 浏览数
	private int likeTimes;// 点赞数
	private int commentTimes;// 评论数
	/**
	 * Int flags, 0 or 1, like the ones in User.
	 */
	private int isLiked;// 我是否点赞
	private int isCollected;// 我是否收藏
	private int isShare;// 是否公开
	private int haveRecord;// 是否有录音
	private int isActivityOpus;// 是否活动作品
	private int nameStatus;// 是否使用了自定义标题
	private int descriptionStatus;// 是否使用了自定义描述
	private int labelControl;// 标签权限
	private long activityId;// 所属活动ID
	private String activityName;// 所属活动名称
	private int rank;// 活动排名
	private long userId;// 作者ID
	private String nickName;// 作者昵称
	private String userLogoUrl;// 作者头像
	/**
	 * Ids of the users who viewed the opus, newest first. Never null unless a setter makes it so.
	 */
	private List<Integer> browseUsers = new ArrayList<Integer>();

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo() {
		return logo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public int getLogoWidth() {
		return logoWidth;
	}

	public int getLogoHeight() {
		return logoHeight;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getBrowseTimes() {
		return browseTimes;
	}

	public void setBrowseTimes(int browseTimes) {
		this.browseTimes = browseTimes;
	}

	public int getLikeTimes() {
		return likeTimes;
	}

	public int getCommentTimes() {
		return commentTimes;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public int getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(int isCollected) {
		this.isCollected = isCollected;
	}

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public int getHaveRecord() {
		return haveRecord;
	}

	public int getIsActivityOpus() {
		return isActivityOpus;
	}

	public int getNameStatus() {
		return nameStatus;
	}

	public void setNameStatus(int nameStatus) {
		this.nameStatus = nameStatus;
	}

	public int getDescriptionStatus() {
		return descriptionStatus;
	}

	public void setDescriptionStatus(int descriptionStatus) {
		this.descriptionStatus = descriptionStatus;
	}

	public int getLabelControl() {
		return labelControl;
	}

	public void setLabelControl(int labelControl) {
		this.labelControl = labelControl;
	}

	public long getActivityId() {
		return activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public int getRank() {
		return rank;
	}

	public long getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserLogoUrl() {
		return userLogoUrl;
	}

	public List<Integer> getBrowseUsers() {
		return browseUsers;
	}

}
