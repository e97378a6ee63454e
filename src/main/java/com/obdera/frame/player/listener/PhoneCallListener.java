/*
 * Call-state listener that reuses the headset plug listeners. Any non-idle state acts as an unplug
 * and a return to idle acts as a plug-in, and the inCall flag makes each fire only on a change.
 */
package com.obdera.frame.player.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 通话状态监听：来电或通话中如同耳机拔出，通话结束如同插入
 */
public class PhoneCallListener extends PhoneStateListener {
	private IPlugInListener plugInListener;
	private IPlugOutListener plugOutListener;
	private boolean inCall = false;

	public void setPlugInListenr(IPlugInListener plugInListener) {
		this.plugInListener = plugInListener;
	}

	public void setPlugOutListenr(IPlugOutListener plugOutListener) {
		this.plugOutListener = plugOutListener;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Going IDLE, RINGING, OFFHOOK, then IDLE gives one plugOut at RINGING and one plugIn at
		// the final IDLE.
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			// 注册时的空闲状态不算通话结束
			if (inCall && plugInListener != null) {
				plugInListener.plugIn();
			}
			inCall = false;
		} else {
			// Moving from ringing to off-hook stays in the call, so plugOut is not sent a second
			// time.
			if (!inCall && plugOutListener != null) {
				plugOutListener.plugOut();
			}
			inCall = true;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
