/*
 * Helpers for the update flow: the network check delegates to Utils, and the installed version
 * name is read from the package manager.
 */
package com.lorverex.lspo.version;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorverex.lspo.global.Utils;

public class IntentUtil {

	/**
	 * 网络是否连接
	 */
	public static boolean isConnect(Context context) {
		return Utils.isNetworkConnected(context);
	}

	/**
	 * 当前安装的版本名
	 */
	public static String getCurrentVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays the empty string if the package lookup fails.
		return versionName;
	}
}
