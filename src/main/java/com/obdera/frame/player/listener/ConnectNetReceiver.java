/*
 * Broadcast receiver that turns connectivity broadcasts into connected or disconnected calls on
 * one registered listener.
 */
package com.obdera.frame.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.lib.utils.NetUtil;

/**
 * 网络变化广播，通知网络已连接或已断开
 */
public class ConnectNetReceiver extends BroadcastReceiver {
	private INetStateListener netStateListener;

	public void setNetStateListener(INetStateListener netStateListener) {
		this.netStateListener = netStateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册时收到的粘性广播不是变化
		if (netStateListener == null || isInitialStickyBroadcast()) {
			return;
		}
		// Each broadcast reports the current state, so repeated broadcasts can repeat the same
		// callback.
		if (NetUtil.detectAvailable(context)) {
			netStateListener.connected();
		} else {
			netStateListener.disconnected();
		}
	}
}
