/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng social SDK (not served by any
 * registry): the picture attached to a share, given by its URL or file path.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String imageUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		return imageUrl;
	}
}
