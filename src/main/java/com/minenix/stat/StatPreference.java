/*
 * Reads and writes two strings in the private "stat" SharedPreferences file: the channel id,
 * defaulting to "99998", and the activation stage, defaulting to "0". The setters use commit, so
 * the value is on disk before they return.
 */
package com.minenix.stat;

import android.content.Context;
import android.content.SharedPreferences;

public class StatPreference {
	private static final String SharedPreference_Stat = "stat";
	/**
	 * The default is one of the two ids StatManager treats as unresolved, so a fresh install
	 * requests the channel map.
	 */
	public static String getChannelId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(
				SharedPreference_Stat, Context.MODE_PRIVATE);
		return sp.getString("channel_id", "99998");
	}
	public static void setChannelId(Context mContext, String channelid) {
		SharedPreferences sp = mContext.getSharedPreferences(
				SharedPreference_Stat, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("channel_id", channelid);
		editor.commit();
	}

	public static String getDoActiveStat(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(
				SharedPreference_Stat, Context.MODE_PRIVATE);
		return sp.getString("do_active_stat", "0");
	}

	public static void setDoActiveStat(Context mContext, String do_active_stat) {
		SharedPreferences sp = mContext.getSharedPreferences(
				SharedPreference_Stat, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("do_active_stat", do_active_stat);
		editor.commit();
	}
}
