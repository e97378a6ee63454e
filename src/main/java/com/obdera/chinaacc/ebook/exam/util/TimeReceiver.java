/*
 * Receives broadcasts and, when a listener is set, passes it the current local time as
 * year-month-day hour:minute text. Only one listener slot is kept.
 */
package com.obdera.chinaacc.ebook.exam.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接收系统时间广播（TIME_TICK、TIME_CHANGED），把当前时间交给监听者。
 */
public class TimeReceiver extends BroadcastReceiver {

	private DateChangeListener listener;

	public interface DateChangeListener {
		void onDateChange(String dateInfo);
	}

	public void setDateChangeListener(DateChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the slot only when the given listener is the one held, so removing an outdated
	 * listener does not drop a newer one.
	 */
	public void removeDateChangeListener(DateChangeListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			// Formats the device clock at receipt and ignores the intent, so every broadcast kind
			// yields the same minute-resolution text.
			String dateInfo = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new Date());
			listener.onDateChange(dateInfo);
		}
	}
}
