// Stand-in for the pay library's plugin installer (com.obdera.pay.util.ApkInstaller): the payment
// plugins can't be had here, so nothing is installed.
package com.obdera.pay.util;

import android.content.Context;
import android.util.Log;

public class ApkInstaller {

	/**
	 * 从raw资源安装支付插件，此处不安装
	 */
	public static boolean installFromRaw(Context context, int rawId) {
		// rawId is ignored and no resource is opened, where a real install would read the plugin
		// from that raw resource.
		Log.v("ApkInstaller", "no plugin installed");
		return false;
	}
}
