/*
 * Stand-in for com.umeng.socialize.sso.UMQQSsoHandler of the Umeng social SDK (not served by any
 * registry): the QQ sign-on handler. The QQ client counts as installed.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(0x5A02);
	}

	/** The stand-in's shares take their link from the share content (BaseShareContent.setTargetUrl). */
	public void setTargetUrl(String targetUrl) {
	}

	public boolean isClientInstalled() {
		return true;
	}
}
