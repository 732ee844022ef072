/*
 * Rejects clicks within 500 ms of the last accepted one; the timestamp is static, so every caller
 * shares it.
 */
package com.minenix.utils.common;

/**
 * 防止短时间内重复点击
 */
public class ClickUtils {
	private static long lastClickTime;

	/**
	 * 判断点击间隔是否小于500ms
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
