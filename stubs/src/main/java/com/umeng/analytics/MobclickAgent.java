/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK. The served versions
 * lack updateOnlineConfig(Context), which SplashActivity calls, so the agent is written here from
 * its callers. Nothing is sent anywhere: counted events, social events and reported errors are kept
 * in memory (readable through getEvents/getSocialEvents/getErrors); the page, session, online-config
 * and crash-catching calls, which only talk to the remote side, do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** One counted event: its id, its attributes and the value counted with it. */
	public static class Event {
		public final String id;
		public final Map<String, String> attributes;
		public final int value;

		Event(String id, Map<String, String> attributes, int value) {
			this.id = id;
			this.attributes = attributes == null ? new HashMap<String, String>() : new HashMap<String, String>(attributes);
			this.value = value;
		}

		@Override
		public String toString() {
			return id + attributes + "=" + value;
		}
	}

	private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
	private static final List<UMPlatformData> socialEvents = Collections.synchronizedList(new ArrayList<UMPlatformData>());
	private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());

	public static void onEventValue(Context context, String id, Map<String, String> attributes, int value) {
		events.add(new Event(id, attributes, value));
	}

	public static void onSocialEvent(Context context, UMPlatformData... data) {
		if (data != null) {
			Collections.addAll(socialEvents, data);
		}
	}

	public static void reportError(Context context, Throwable error) {
		errors.add(error);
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

	public static List<Event> getEvents() {
		synchronized (events) {
			return new ArrayList<Event>(events);
		}
	}

	public static List<UMPlatformData> getSocialEvents() {
		synchronized (socialEvents) {
			return new ArrayList<UMPlatformData>(socialEvents);
		}
	}

	public static List<Throwable> getErrors() {
		synchronized (errors) {
			return new ArrayList<Throwable>(errors);
		}
	}
}
