/*
 * Listens for connectivity changes and, when a user is logged in and either Wi-Fi or mobile data
 * is connected, sets the application's WatchDog to a two-minute interval and starts it.
 */
package com.obdera.chinaacc.ebook.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.frame.analysis.WatchDog;
import com.obdera.frame.log.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(TAG, "网络状态改变");
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean netConnected = false;

		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Without Wi-Fi info the receiver returns at once, so the mobile network is never
		// consulted and the WatchDog stays as it was.
		if (wifiInfo == null) {
			return;
		}
		State wifi = wifiInfo.getState();
		if (wifi != null) {
			netConnected = (State.CONNECTED == wifi) ? true : false;
			// 移动网络
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A missing mobile NetworkInfo gives a null state, which never equals CONNECTED, so
			// the Wi-Fi result stands.
			State mobile = mobNetInfo != null ? mobNetInfo.getState() : null;
			// 有一个连接则连接成功
			netConnected = (State.CONNECTED != mobile) ? netConnected : true;

			if (PageExtra.isLogin() && netConnected) {
				WatchDog watchdog = ModelApplication.getInstance().getWatchDog();
				// 120000 ms is two minutes between WatchDog runs.
				watchdog.setInterval(120000L);// 开启监控
				watchdog.start();

				Logger.info(TAG, "网络改变广播接受者 开启 watchdog");
			}
		}
	}
}
