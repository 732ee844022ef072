/*
 * Stand-in for com.umeng.socialize.sso.SinaSsoHandler of the Umeng social SDK (not served by any
 * registry): the Sina Weibo sign-on handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(0x5A01);
	}
}
