/*
 * Reacts to storage media broadcasts. An eject closes the app through AppUtil. A mount reopens the
 * SD-card database through DBHelper, but only while BaseApplication's activity manager still
 * tracks at least one activity.
 */
package com.obdera.frame.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;

/**
 * USB挂载广播接收器，1、SD卡移出，程序中断，2、SD卡挂载，数据库重连
 */
public class UsbBroadCastReceiver extends BroadcastReceiver {

	private static final String TAG = UsbBroadCastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The intent must carry an action, because equals is called on it directly.
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			// ACTION_MEDIA_EJECT:SD卡移除，关闭程序
			Logger.i(TAG, "SD卡移除，关闭程序");
			AppUtil.closeApp(context);
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// ACTION_MEDIA_MOUNTED:SD卡挂载，有界面时重连数据库
			Logger.i(TAG, "SD卡挂载");
			// The database is reopened only while some activity is open; with none tracked, a
			// mount does nothing.
			if (BaseApplication.getInstance().getActivityManager()
					.getActivitySize() > 0) {
				DBHelper.getInstance().openSDDatabase();
			}
		}
	}
}
