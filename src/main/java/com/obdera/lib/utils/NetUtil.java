/*
 * Reports connectivity from the ConnectivityManager's active network: whether one is connected at
 * all, and whether that connection is Wi-Fi.
 */
package com.obdera.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both yield null, which the public checks treat
		// as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 网络是否可用 */
	public static boolean detectAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return detectAvailable(context);
	}

	/** 当前是否wifi */
	public static boolean detectWifi(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
