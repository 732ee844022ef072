/*
 * Stand-in for com.umeng.socialize.weixin.controller.UMWXHandler of the Umeng social SDK (not served
 * by any registry): the WeChat handler, for friends or (setToCircle(true)) for Moments. The WeChat
 * client counts as installed; the compress-toast and refresh-token settings concern the real client
 * only.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(0x5A04);
	}

	/** Friends and Moments are told apart by the share's platform (SHARE_MEDIA) in the stand-in. */
	public void setToCircle(boolean toCircle) {
	}

	public void showCompressToast(boolean show) {
	}

	public void setRefreshTokenAvailable(boolean available) {
	}

	public boolean isClientInstalled() {
		return true;
	}
}
