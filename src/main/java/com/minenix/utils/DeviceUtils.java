/*
 * Holds device and client details as public static fields shared across the process, and reads the
 * app's version code lazily.
 */
package com.minenix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minenix.app.AppCtx;

public class DeviceUtils {
	public static String lId;
	public static String did;
	public static long userId;
	public static String channelId;
	public static String mac;
	public static String ua;
	public static String ver;
	public static String brand;
	public static String osv;
	public static int os;
	public static double lat;
	public static double lon;
	public static long t;
	public static String s;
	public static String r;
	public static String v = "20150626";
	public static String apn;
	public static String net;
	public static String deviceId;//唯一标识

	private static int clientVersionCode = 0;

	/**
	 * Reads versionCode through the application context on first use and caches it. 0 doubles as
	 * "not read yet", so if the lookup fails and leaves 0, or the real code is 0, every later call
	 * repeats the lookup.
	 */
	public static int getVersionCode() {
		if(clientVersionCode == 0) {
			Context context = AppCtx.getInstance().getApplicationContext();
			int versionCode = 0;
			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {}
			clientVersionCode = versionCode;
		}
		return clientVersionCode;
	}

}
