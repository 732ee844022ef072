/*
 * Writes userId and lId from DeviceHelper as cookies for an http address, then syncs the WebView
 * cookie store.
 */
package com.minenix.helper;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * 作用：把登录身份写进WebView的cookie，页面请求时带上
 */
public class CookiesHelper {

    public static void syncCookie(Context context, String url) {
        // Null, empty or non-http addresses return before the cookie store is touched.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "userId=" + DeviceHelper.userId);
        // A null lId becomes an empty value rather than the text null.
        cookieManager.setCookie(url, "lId=" + (DeviceHelper.lId == null ? "" : DeviceHelper.lId));
        CookieSyncManager.getInstance().sync();
    }
}
