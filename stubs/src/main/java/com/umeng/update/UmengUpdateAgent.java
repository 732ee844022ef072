/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (not served by any
 * registry). There is no update service to ask, so every check answers "no update": the listener
 * set last gets status 1 (the installed version is the latest) and no response.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** The status the callers read as "already the latest version". */
	static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Whether the check also verifies the SDK configuration; with nothing remote there is none. */
	public static void setUpdateCheckConfig(boolean checkConfig) {
	}

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}
}
