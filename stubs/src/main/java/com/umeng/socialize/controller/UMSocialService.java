/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng social SDK (share and
 * third-party sign-in; not served by any registry). No platform is contacted:
 * - Sharing (postShare, directShare, and openShare's board, a plain chooser dialog of the configured
 *   platforms) succeeds at once: the listener gets onStart, then onComplete with code 200 and a
 *   SocializeEntity holding what was shared, the content set with setShareMedia for that platform.
 *   Every share is kept in a static list, getSharedEntities(). postShare and directShare report to
 *   the listener they are given; the board reports to the listeners registered on getConfig().
 * - Sign-in (doOauthVerify) answers as a signed-in account of the asked platform. Its values:
 *   "uid" = system property minenix.social.uid (default "test-uid"); "screen_name" = property
 *   minenix.social.name (default "<platform>-user"); "profile_image_url" = property
 *   minenix.social.avatar (default "http://avatar.invalid/<platform>/<uid>.png");
 *   "access_token" = "<platform>-token-<uid>"; "expires_in" = "7776000" (90 days, in seconds).
 *   <platform> is the SHARE_MEDIA name in lower case.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {

	private static final String TAG = "UMSocialService";
	private static final int STATUS_OK = 200;
	private static final List<SocializeEntity> sharedEntities = Collections.synchronizedList(new ArrayList<SocializeEntity>());

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** The content for its platform; it replaces what was set for that platform before. */
	public void setShareMedia(BaseShareContent content) {
		if (content != null) {
			contents.put(content.getTargetPlatform(), content);
		}
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(platform, listener == null ? Collections.<SocializeListeners.SnsPostListener>emptyList() : Collections.singletonList(listener));
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(platform, listener == null ? Collections.<SocializeListeners.SnsPostListener>emptyList() : Collections.singletonList(listener));
	}

	/**
	 * Shows the share board: a chooser of the configured platforms. Picking one shares to it. The
	 * flag only changes the real board's look, which the stand-in does not have.
	 */
	public void openShare(Activity activity, boolean flag) {
		final List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).getShowWord();
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				share(platforms.get(which), config.getListeners());
			}
		}).show();
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String name = platform.name().toLowerCase(Locale.US);
		String uid = System.getProperty("minenix.social.uid", "test-uid");
		Bundle value = new Bundle();
		value.putString("uid", uid);
		value.putString("screen_name", System.getProperty("minenix.social.name", name + "-user"));
		value.putString("profile_image_url", System.getProperty("minenix.social.avatar", "http://avatar.invalid/" + name + "/" + uid + ".png"));
		value.putString("access_token", name + "-token-" + uid);
		value.putString("expires_in", "7776000");
		Log.d(TAG, "signed in to " + platform + " as " + uid);
		listener.onComplete(value, platform);
	}

	/** Every share made so far by any service, oldest first. */
	public static List<SocializeEntity> getSharedEntities() {
		synchronized (sharedEntities) {
			return new ArrayList<SocializeEntity>(sharedEntities);
		}
	}

	private void share(SHARE_MEDIA platform, List<SocializeListeners.SnsPostListener> listeners) {
		for (SocializeListeners.SnsPostListener l : listeners) {
			l.onStart();
		}
		SocializeEntity entity = new SocializeEntity(descriptor, platform, contents.get(platform));
		sharedEntities.add(entity);
		Log.d(TAG, "shared " + entity);
		for (SocializeListeners.SnsPostListener l : listeners) {
			l.onComplete(platform, STATUS_OK, entity);
		}
	}
}
