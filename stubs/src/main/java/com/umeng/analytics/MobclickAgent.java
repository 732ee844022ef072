/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK. The served versions
 * lack updateOnlineConfig(Context), which SplashActivity calls, so the agent is written here from
 * its callers. Every call only reports to the remote side, which is not here, so each does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

import java.util.Map;

public class MobclickAgent {

	/** Counted events, social events and errors are reports only; with no remote side they record nothing. */
	public static void onEventValue(Context context, String id, Map<String, String> attributes, int value) {
	}

	public static void onSocialEvent(Context context, UMPlatformData... data) {
	}

	public static void reportError(Context context, Throwable error) {
	}

	/** Page views and sessions are reports only; with no remote side they record nothing. */
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Online parameters come from the remote side; with none, the local defaults stay. */
	public static void updateOnlineConfig(Context context) {
	}

	/** Crash catching only feeds the remote report; crashes reach the default handler as before. */
	public static void setCatchUncaughtExceptions(boolean enabled) {
	}
}
