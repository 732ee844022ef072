/*
 * Groups images under one bucket, which is identified by an int bucketId and a bucket name.
 */
package com.minenix.model;

import java.util.ArrayList;
import java.util.List;

public class AlbumModel {

	private int bucketId;
	private String bucket;

	/**
	 * The list starts empty and has no setter, so callers add images through the list that
	 * getListImage returns.
	 */
	private List<ImageModel> listImage = new ArrayList<ImageModel>();

	public int getBucketId() {
		return bucketId;
	}

	public void setBucketId(int bucketId) {
		this.bucketId = bucketId;
	}

	public List<ImageModel> getListImage() {
		return listImage;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

}
