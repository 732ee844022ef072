/*
 * Checks phone and password formats with regular expressions and adds share-tracking parameters to
 * URLs.
 */
package com.minenix.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 对输入项进行验证的一些规则
 */
public class RuleUtils {
	/**
	 * 检验手机号码格式是否正确
	 * @param phoneNum
	 * @return
	 */
	public static boolean checkPhone(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) 
			return false;
		// 1字头以13, 14, 15, 17, 18
		String regExp = "^0?(13|15|17|18|14)[0-9]{9}$";
		// Needs 11 digits starting with 13, 14, 15, 17 or 18, with an optional leading 0; for
		// example "13812345678" or "013812345678".
		return phoneNum.matches(regExp);
	}


	/**
	 * 校验密码的格式
	 * @param password
	 * @return
	 */
	public static boolean verifyPassword(String password) {

		// Accepts 6 to 12 ASCII letters or digits; a null password throws.
		return password.matches("[a-zA-Z0-9]{6,12}");

	}
	
	public static final String WEIXIN = "weixin";
	public static final String WEIBO = "weibo";
	public static final String QQ = "QQ";
	
	/**
	 *  对分享的网址进行规则填充
	 * @param platform 平台标示（QQ\WEIBO\WEIXIN）
	 * @param url 待处理的地址
	 * @return 
	 */
	public static String setShareUrl(String platform ,String url){
		String sharePath = null;
		if(url.endsWith(".html")){
			sharePath = url + "?utm_source=" + platform;
		}else if(url.startsWith("http://share") && !url.endsWith(".html")){
			// A share-prefixed URL ending in /p with platform weibo becomes
			// /p/weibo/?utm_source=weibo.
			sharePath = url + "/" + platform + "/?utm_source=" + platform;
		}else{
			sharePath = url + "?utm_source=" + platform;
		}
		Log.i("RuleUtils", "规则--------"+sharePath);
		return sharePath;
	}
	
	
	
}
