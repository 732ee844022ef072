/*
 * Stand-in for com.umeng.analytics.social.UMPlatformData of the Umeng analytics SDK (the served
 * versions lack MobclickAgent.updateOnlineConfig, so the whole package is a stand-in). It names the
 * social platform and the user of a share that MobclickAgent.onSocialEvent records.
 */
package com.umeng.analytics.social;

public class UMPlatformData {

	/** The social platforms a share can be counted for. */
	public enum UMedia {
		RENREN, SINA_WEIBO, TENCENT_QQ, TENCENT_QZONE, WEIXIN_CIRCLE, WEIXIN_FRIENDS
	}

	public final UMedia media;
	/** The sharing user's id on the app's side. */
	public final String usid;

	public UMPlatformData(UMedia media, String usid) {
		this.media = media;
		this.usid = usid;
	}

	@Override
	public String toString() {
		return media + ":" + usid;
	}
}
