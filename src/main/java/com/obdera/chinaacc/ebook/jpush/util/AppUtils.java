/*
 * Static helpers query the running app through its Context: whether a running task belongs to this
 * package, the app's version code from the package manager, and a broadcast that announces a login
 * or a logout. The methods share no state and can be called in any order.
 */
package com.obdera.chinaacc.ebook.jpush.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用程序工具类
 */

public class AppUtils {

	/**
	 * 判断应用程序是否在运行
	 */
	public static boolean isRunning(Context context) {

		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 tasks returned are scanned, and a match needs both the top and the
		// base activity of one task to be in this package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;

	}

	public static int getVersionCode(Context context) {

		PackageManager pm = context.getPackageManager();

		PackageInfo pinfo = null;
		try {
			pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		int versionCode = pinfo.versionCode;
		return versionCode;

	}

	public static void sendLoginOrLoginOutBro(Context mContext, boolean isLogin) {
		Intent intent = new Intent();
		// The action string chosen by isLogin is the only content of the broadcast, so receivers
		// tell the two events apart by action alone.
		if (isLogin) {
			intent.setAction("com.obdera.chinaacc.ebook.Login");
		} else {
			intent.setAction("com.obdera.chinaacc.ebook.Logout");
		}
		mContext.sendBroadcast(intent);
	}

}
