/*
 * Stand-in for com.umeng.socialize.utils.Log of the Umeng social SDK (not served by any registry):
 * the switch for the SDK's own logging. With LOG set, the stand-in service logs each share and
 * sign-in to the Android log.
 */
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = false;

	public static void d(String tag, String msg) {
		if (LOG) {
			android.util.Log.d(tag, msg);
		}
	}
}
