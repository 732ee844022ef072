/*
 * Abstract base that holds the shared public fields of a downloadable entry, with a toString that
 * prints all six of them.
 */
package com.minenix.model;

/**
 * 需要下载item 抽象类
 */
public abstract class DownloadItem {

	public int id;

	public int musicIcon;

	public String name;

	public String url;

	public boolean isdownloaded;
	
	public String tipName;
	
	public DownloadItem(){}

	@Override
	public String toString() {
		return "DownloadItem [id=" + id + ", musicIcon=" + musicIcon
				+ ", name=" + name + ", url=" + url + ", isdownloaded="
				+ isdownloaded + ", tipName=" + tipName + "]";
	}
	
}
