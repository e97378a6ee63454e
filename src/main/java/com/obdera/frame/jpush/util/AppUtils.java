/*
 * Helpers that start activities from any Context: the app's own launch activity, or the system
 * settings page for a package.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppUtils {

	/** 启动本应用 */
	public static void launch(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// When the package has no launch activity this does nothing.
		if (intent != null) {
			// NEW_TASK is needed because the Context may not be an Activity; both methods set it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 打开应用详情页 */
	public static void gotoAppInfoActivity(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
