/*
 * Static helpers that end the whole app and read this app's package info.
 */
package com.obdera.frame.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obdera.frame.activity.BaseApplication;

public class AppUtil {

	/** 关闭所有Activity并结束进程 */
	public static void closeApp(Context context) {
		BaseApplication app = BaseApplication.getInstance();
		if (app != null) {
			// Activities are finished before the process is killed; with no BaseApplication, only
			// the kill runs.
			app.getActivityManager().popAllActivity();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The exception is only logged, so the method returns null in that case.
			e.printStackTrace();
		}
		return info;
	}
}
