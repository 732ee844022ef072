package com.minenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动实体类
 */
public class Campaign {

	private long id;// 活动ID
	private String name;// 活动名称
	private String showName;// 显示名称
	/**
	 * 0 opens the native detail page, 1 opens the h5 address.
	 */
	private int type;
	private String h5;// H5活动地址
	private String campainLogoUrl;// 活动图片
	private String descCampainLogoUrl;// 活动说明图片
	/**
	 * 1 shows the description as an image, 2 as the web page at descUrl.
	 */
	private int descType;
	private String descUrl;// 活动说明页地址
	private String endTime;// 结束时间
	private String systemTime;// 服务器当前时间
	private String innerRankUrl;// 排行榜地址
	private String resultUrl;// 活动结果地址
	private String shareLogo;// 分享图片
	private String shareTitle;// 分享标题
	private int showLikeButton;// 是否显示点赞按钮
	private int showRankButton;// 是否显示排行按钮
	private int showResultButton;// 是否显示结果按钮
	/**
	 * The templates of the campaign, whole Theme objects despite the name. The first one is used
	 * when the user joins.
	 */
	private List<Theme> templateIds = new ArrayList<Theme>();
	/**
	 * Server time minus client time in seconds, set after parsing; not sent by the server.
	 */
	private long timeLap;
	private boolean active;// 列表中是否选中

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getShowName() {
		return showName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getH5() {
		return h5;
	}

	public String getCampainLogoUrl() {
		return campainLogoUrl;
	}

	public String getDescCampainLogoUrl() {
		return descCampainLogoUrl;
	}

	public int getDescType() {
		return descType;
	}

	public String getDescUrl() {
		return descUrl;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getSystemTime() {
		return systemTime;
	}

	public String getInnerRankUrl() {
		return innerRankUrl;
	}

	public String getResultUrl() {
		return resultUrl;
	}

	public String getShareLogo() {
		return shareLogo;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public int getShowLikeButton() {
		return showLikeButton;
	}

	public int getShowRankButton() {
		return showRankButton;
	}

	public int getShowResultButton() {
		return showResultButton;
	}

	public List<Theme> getTemplateIds() {
		return templateIds;
	}

	public long getTimeLap() {
		return timeLap;
	}

	public void setTimeLap(long timeLap) {
		this.timeLap = timeLap;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
