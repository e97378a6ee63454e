/*
 * Broadcast receiver that sends headset plug events to separate plug-in and plug-out listeners,
 * each of which may be left unset.
 */
package com.obdera.frame.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔广播(android.intent.action.HEADSET_PLUG，state为1插入、0拔出)
 */
public class HeadPhonePlugReceiver extends BroadcastReceiver {
	private IPlugInListener plugInListener;
	private IPlugOutListener plugOutListener;

	public void setPlugInListenr(IPlugInListener plugInListener) {
		this.plugInListener = plugInListener;
	}

	public void setPlugOutListenr(IPlugOutListener plugOutListener) {
		this.plugOutListener = plugOutListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册时收到的粘性广播只是当前状态
		if (isInitialStickyBroadcast() || !intent.hasExtra("state")) {
			return;
		}
		// Only state 1 counts as plugged in; any other value goes to the plug-out listener.
		if (intent.getIntExtra("state", 0) == 1) {
			if (plugInListener != null) {
				plugInListener.plugIn();
			}
		} else if (plugOutListener != null) {
			plugOutListener.plugOut();
		}
	}
}
