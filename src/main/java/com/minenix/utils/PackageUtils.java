/*
 * Reports whether the package manager knows a package, including ones uninstalled with data kept;
 * null or empty names count as absent.
 */
package com.minenix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查包是否存在
 */
public class PackageUtils {
	public static boolean checkAPP(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
						return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
