/*
 * Keeps one shared status-bar notification for download progress. getInstance creates the object
 * once and overwrites title and icon on every call, so later updates use the most recent caller's
 * values. updateProgressBar reposts under one fixed id, replacing the previous notification, and
 * cancelNotify removes it.
 */
package com.obdera.lib.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 状态栏下载进度条
 */
public class NotifyProgressBar {

	private static final int NOTIFY_ID = 0x1d0;
	private static final String CHANNEL_ID = "download";
	private static NotifyProgressBar instance;

	private final Context context;
	private final NotificationManager manager;
	private String title;
	private int iconRes;

	private NotifyProgressBar(Context context) {
		// The application context is kept because the static singleton outlives any Activity
		// passed in.
		this.context = context.getApplicationContext();
		manager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification must belong to a channel. Creating a channel whose id already
		// exists does not add a second one.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	public static synchronized NotifyProgressBar getInstance(Context context,
			String title, int iconRes) {
		if (instance == null) {
			instance = new NotifyProgressBar(context);
		}
		instance.title = title;
		instance.iconRes = iconRes;
		return instance;
	}

	/**
	 * 更新进度 percent(0-100)，name为正在下载的名称
	 */
	public void updateProgressBar(int percent, String name) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(iconRes)
				.setContentTitle(name)
				.setContentText(title + " " + percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true);
		Notification notification = builder.build();
		if (Build.VERSION.SDK_INT >= 26) {
			// The compat builder here has no channel id, so on API 26+ the notification is rebuilt
			// through recoverBuilder to attach the channel.
			notification = Notification.Builder.recoverBuilder(context, notification)
					.setChannelId(CHANNEL_ID).build();
		}
		manager.notify(NOTIFY_ID, notification);
	}

	public void cancelNotify() {
		manager.cancel(NOTIFY_ID);
	}
}
