package com.minenix.model;

/**
 * 模板实体类
 */
public class Theme {

	private int id;// 模板ID
	private String name;// 模板名称
	/**
	 * Base address of the template on the server; its demo page is url + "/demo/index.html".
	 */
	private String url;
	private int musicId;// 模板音乐ID
	private String musicUrl;// 模板音乐地址
	private String tag;// 模板标签
	private int ver;// 模板版本
	/**
	 * The template's summary, the "({template:{...}})" text that lists its dynamic_elements.
	 */
	private String settings;
	private int isRecommend;// 是否推荐
	private int isHot;// 是否最热
	private int isNew;// 是否最新
	private int newType;// 模板类型
	/**
	 * 0 sends the user to the template chooser instead of downloading this template.
	 */
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getSettings() {
		return settings;
	}

	public void setSettings(String settings) {
		this.settings = settings;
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

	public int getNewType() {
		return newType;
	}

	public void setNewType(int newType) {
		this.newType = newType;
	}

	public int getStatus() {
		return status;
	}

}
