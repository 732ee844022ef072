/*
 * Stand-in for com.umeng.socialize.sso.QZoneSsoHandler of the Umeng social SDK (not served by any
 * registry): the QQ Zone sign-on handler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(0x5A03);
	}

	/** The stand-in's shares take their link from the share content (BaseShareContent.setTargetUrl). */
	public void setTargetUrl(String targetUrl) {
	}
}
