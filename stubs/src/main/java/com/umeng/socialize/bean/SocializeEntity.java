/*
 * Stand-in for com.umeng.socialize.bean.SocializeEntity of the Umeng social SDK (not served by any
 * registry). Here it is the record of one share: which service shared what to which platform. The
 * share listeners receive it, and UMSocialService.getSharedEntities() lists every one made.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {

	/** The descriptor the sharing service was obtained with. */
	public final String descriptor;
	public final SHARE_MEDIA platform;
	public final String title;
	public final String text;
	public final String targetUrl;
	public final String imageUrl;

	/** content may be null when nothing was set for the platform. */
	public SocializeEntity(String descriptor, SHARE_MEDIA platform, BaseShareContent content) {
		this.descriptor = descriptor;
		this.platform = platform;
		this.title = content == null ? null : content.getTitle();
		this.text = content == null ? null : content.getShareContent();
		this.targetUrl = content == null ? null : content.getTargetUrl();
		this.imageUrl = content == null || content.getShareImage() == null ? null : content.getShareImage().getImageUrl();
	}

	@Override
	public String toString() {
		return "SocializeEntity[" + descriptor + ", " + platform + ", title=" + title + ", text=" + text
				+ ", targetUrl=" + targetUrl + ", image=" + imageUrl + "]";
	}
}
