/*
 * Dispatches JPush broadcasts by intent action. A custom message is parsed into a command, saved
 * and run at once. A received notification is only saved. An opened notification is reported back
 * to JPush and then run. Boot completion initialises JPush again, and the remaining actions read
 * their extras without acting on them.
 */
package com.obdera.frame.jpush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * 描述：用以接受自己在清单文件中声明的推送消息
 */
public class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// parse may return null; save and execute both skip a null command.
			Command cmd = CommandFactory.parse(bundle);
			CommandUtils.save(context, cmd);
			CommandUtils.execute(context, cmd);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Command cmd = CommandFactory.parse(bundle);
			CommandUtils.save(context, cmd);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// The open is reported with the message id from the bundle before the command is
			// parsed and executed.
			JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));
			Command cmd = CommandFactory.parse(bundle);
			CommandUtils.execute(context, cmd);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			// 富媒体回调不做处理
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Runs JPush initialisation again once the device has finished booting.
			JPushInterface.init(context);
		}
	}

}
