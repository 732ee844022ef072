/*
 * Stand-in for com.umeng.message.PushAgent of the Umeng push SDK (not served by any registry).
 * There is no push channel: onAppStart does nothing, and the device token (getRegistrationId) is a
 * stable value made from the package name and the device's ANDROID_ID, the same on every call.
 */
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private String registrationId;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	/** Push start-up statistics only go to the remote side; nothing to do here. */
	public void onAppStart() {
	}

	public synchronized String getRegistrationId() {
		if (registrationId == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String seed = context.getPackageName() + ":" + (androidId == null ? "" : androidId);
			try {
				byte[] digest = MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8));
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					sb.append(String.format("%02x", b & 0xff));
				}
				registrationId = sb.toString();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		return registrationId;
	}
}
