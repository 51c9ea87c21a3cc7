/*
 * Reports whether the device has an active network that is also connected, using the platform
 * connectivity service.
 */
package com.lorverex.lspo.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network the NetworkInfo is null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
