/*
 * Stand-in for com.umeng.socialize.controller.UMServiceFactory of the Umeng social SDK (not served
 * by any registry): hands out the share/sign-in service for a descriptor, the same one each time the
 * same descriptor is asked for.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}
}
