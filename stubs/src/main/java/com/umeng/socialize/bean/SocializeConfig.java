/*
 * Stand-in for the Umeng social SDK's SocializeConfig (not served by any registry), reached through
 * UMSocialService.getConfig(): the platforms the share board offers, the listeners told about shares
 * made from the board, and the SSO handlers looked up by their activity request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	/** The board offers these platforms, in this order. */
	public void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		platforms.addAll(Arrays.asList(media));
	}

	/** The board's platforms; all of them when none were set. */
	public List<SHARE_MEDIA> getPlatforms() {
		return platforms.isEmpty() ? Arrays.asList(SHARE_MEDIA.values()) : new ArrayList<SHARE_MEDIA>(platforms);
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void cleanListeners() {
		listeners.clear();
	}

	public List<SocializeListeners.SnsPostListener> getListeners() {
		return new ArrayList<SocializeListeners.SnsPostListener>(listeners);
	}

	/** A handler replaces the one set before with the same request code. */
	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	/** The handler whose activity answers with this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
