/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng social SDK (share and third-party
 * sign-in; not served by any registry): the platforms the app shares to and signs in with. Each
 * carries the name the stand-in share board shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"),
	WEIXIN_CIRCLE("微信朋友圈"),
	QQ("QQ"),
	QZONE("QQ空间"),
	SINA("新浪微博");

	private final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}

	/** The platform's name on the share board. */
	public String getShowWord() {
		return showWord;
	}
}
