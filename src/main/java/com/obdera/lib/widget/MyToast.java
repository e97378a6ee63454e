/*
 * Shows short or long Toasts from a string or a string resource, optionally centred. Resource
 * variants resolve the text with context.getString and then delegate.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示
 */
public class MyToast {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	/** 屏幕中间显示 */
	public static void showAtCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
		// its default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showAtCenter(Context context, int resId) {
		showAtCenter(context, context.getString(resId));
	}

	public static void showLong(Context context, int resId) {
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
	}
}
