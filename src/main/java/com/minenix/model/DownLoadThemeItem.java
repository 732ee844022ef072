package com.minenix.model;

import java.io.Serializable;

/**
 * 待下载的模板：由 Theme 转换而来（见 TemplateHelper），在下载服务之间传递
 */
public class DownLoadThemeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int templateId;// 模板ID
	private int musicId;// 模板音乐ID
	/**
	 * Base address of the template on the server (Theme.url). The cover and the zip are found
	 * beside it, see getLogoUrl and getTemplateDownloadUrl.
	 */
	private String templateUrl;
	private String musicUrl;// 模板音乐地址
	private String name;// 模板名称
	private String tipName;// 模板标签
	private String settings;// 模板summary
	private int ver;// 模板版本
	private int isRecommend;// 是否推荐
	private int isHot;// 是否最热
	private int isNew;// 是否最新
	private int type;// 模板类型
	/**
	 * -1 not downloaded, 0..100 downloading, 101 downloaded.
	 */
	private int progress;
	private boolean selected;// 是否选中

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public String getTemplateUrl() {
		return templateUrl;
	}

	public void setTemplateUrl(String templateUrl) {
		this.templateUrl = templateUrl;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTipName() {
		return tipName;
	}

	public void setTipName(String tipName) {
		this.tipName = tipName;
	}

	public String getSettings() {
		return settings;
	}

	public void setSettings(String settings) {
		this.settings = settings;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The cover, logo.png in the template's folder, as themes/&lt;id&gt;/logo.png is once the
	 * template is downloaded.
	 */
	public String getLogoUrl() {
		return templateUrl + "/logo.png";
	}

	/**
	 * The template's folder as one zip, templateUrl + ".zip"; its entries unpack into
	 * themes/&lt;id&gt;/.
	 */
	public String getTemplateDownloadUrl() {
		return templateUrl + ".zip";
	}

}
