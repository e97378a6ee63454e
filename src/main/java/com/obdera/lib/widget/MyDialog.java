/*
 * Builds a spinner-style, indeterminate ProgressDialog with the given message without showing it;
 * the caller shows and dismisses it.
 */
package com.obdera.lib.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载框
 */
public class MyDialog {

	public static ProgressDialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(msg);
		return dialog;
	}
}
