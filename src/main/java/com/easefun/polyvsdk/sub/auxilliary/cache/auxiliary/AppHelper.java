/*
 * Static helpers that read the running app's label, version name and version code from its own
 * PackageInfo, which is looked up through the PackageManager under the context's package name.
 * Each getter returns a fallback when that lookup fails.
 */
package com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.easefun.polyvsdk.sub.auxilliary.LogUtil;

public class AppHelper {
	private AppHelper() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	// 获取当前应用的信息
	private static PackageInfo getPackageiInfo(Context context) {
		PackageInfo packageInfo = null;
		PackageManager pm = context.getPackageManager();
		try {
			// Flags 0 asks for no extra data. A NameNotFoundException is logged and null is
			// returned, and each getter turns that null into its fallback.
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.w("getPackageiInfo", e);
		}
		return packageInfo;
	}

	// 获取当前应用的名称
	public static String getAppName(Context context) {
		PackageInfo packageInfo = getPackageiInfo(context);
		String appName = null;
		if (packageInfo != null) {
			// a literal label has no resource id
			appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
		}
		return appName;
	}

	// 获取当前应用的版本名称
	public static String getVersionName(Context context) {
		PackageInfo packageInfo = getPackageiInfo(context);
		String versionName = null;
		if (packageInfo != null) {
			versionName = packageInfo.versionName;
		}
		return versionName;
	}

	// 获取当前应用的版本号
	public static int getVersionCode(Context context) {
		PackageInfo packageInfo = getPackageiInfo(context);
		// Defaults to 1 when package info is missing; ImageLoader passes this value as the disk
		// cache version.
		int versionCode = 1;
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}
		return versionCode;
	}
}
