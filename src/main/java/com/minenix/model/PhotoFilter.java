package com.minenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 交给图片处理页的照片列表，以 Gson 转成 {"photos":[{"photoid":…,"lurl":…}]}
 */
public class PhotoFilter {

	/**
	 * Starts empty, so callers add to it right away.
	 */
	private List<PhotoItem> photos = new ArrayList<PhotoItem>();

	/**
	 * The same photo entry as in the product data.
	 */
	public static class PhotoItem extends ProductData.PhotoItem {

	}

	public List<PhotoItem> getPhotos() {
		return photos;
	}

}
