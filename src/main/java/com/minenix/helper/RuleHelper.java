/*
 * Validates phone numbers and passwords with regular expressions, and tags share links with a
 * utm_source value.
 */
package com.minenix.helper;

import android.text.TextUtils;

public class RuleHelper {
    public static final String QQ = "QQ";
    public static final String QZONE = "qzone";
    public static final String WEIBO = "weibo";
    public static final String WEIXIN = "weixin";

	public static boolean checkPhone(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else{
            // The whole string must match: an optional leading 0, a two-digit prefix from 13, 14,
            // 15, 17 or 18, then nine digits, so 11 digits, or 12 with the 0. Null or empty input
            // returns false.
            String reg = "^0?(13|15|17|18|14)[0-9]{9}$";
            return phoneNum.matches(reg);
        }
    }

    /*
	 * 密码为6到12位字母或数字
	 */
    public static boolean verifyPassword(String pwd) {
        String regex2 = "[a-zA-Z0-9]{6,12}";
        if (pwd.matches(regex2))
            return true;
        else
            return false;
    }
    public static String setShareUrl(String source, String url) {
        if (url.endsWith(".html"))
            url = url + "?utm_source=" + source;
        else if (url.contains("?"))
            url = url + "&utm_source=" + source;
        else if (url.startsWith("http://share") && !url.endsWith(".html"))
            url = url + "/" + source + "/?utm_source=" + source;
        else
            url = url + "?utm_source=" + source;
        return url;
    }
}
