/*
 * A plain mutable holder for one gallery image, pairing its media-library id with its file path
 * and album name.
 */
package com.minenix.model;

/**
 * 相册中的一张图片
 */
public class ImageModel {

	private int _id;// 媒体库ID
	private String path;// 图片路径
	private String bucket;// 所在相册

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

}
