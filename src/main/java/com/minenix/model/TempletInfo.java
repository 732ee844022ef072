package com.minenix.model;

import java.util.List;

/**
 * 本地模板信息：模板 summary.js 中的 template 对象，或本地配置文件中的一条记录
 */
public class TempletInfo {

	/**
	 * id, name, time and ver are public because the local config readers set them directly.
	 * id is the template's folder name.
	 */
	public int id;// 模板ID
	public String name;// 模板名称
	public String time;// 保存时间（毫秒）
	public int ver;// 模板版本
	private String title;// 模板标题
	/**
	 * Ids of the chartlets the template uses; null when the summary lists none.
	 */
	private List<Long> dynamic_elements;

	public TempletInfo() {
	}

	/**
	 * id must be a number.
	 */
	public TempletInfo(String id, String name, String time) {
		this.id = Integer.parseInt(id);
		this.name = name;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public List<Long> getDynamic_elements() {
		return dynamic_elements;
	}

}
