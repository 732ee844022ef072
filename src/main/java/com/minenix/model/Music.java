/*
 * A read-only track record with id, name and address, and getters only.
 */
package com.minenix.model;

/**
 * 音乐实体类
 */
public class Music {

	private int id;// 音乐ID
	private String name;// 音乐名称
	private String url;// 音乐地址

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

}
