/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng social SDK (not served by any
 * registry): a platform's single-sign-on handler. The stand-in starts no sign-on activity (sign-in
 * answers at once, see UMSocialService.doOauthVerify), so an activity result never carries a
 * sign-on to finish, and platforms need no registration with the SDK.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	/** The request code of this handler's sign-on activity. */
	public int getRequestCode() {
		return requestCode;
	}

	/** No sign-on activity is started, so there is no result to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** Platforms need no registration in the stand-in. */
	public void addToSocialSDK() {
	}
}
