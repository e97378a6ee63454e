/*
 * A wait dialog that cannot be cancelled, with its layout built in code: a spinner above white
 * centered text. The resource-ID constructor loads the string and delegates to the String
 * constructor.
 */
package com.obdera.chinaacc.ebook.app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带转圈和提示文字的等待对话框（如“发送中..”）
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int msgRes, int theme) {
		this(context, context.getString(msgRes), theme);
	}

	public CustomDialog(Context context, String msg, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		layout.addView(text);
		setContentView(layout);
		// The back key cannot dismiss it, so the owner must call dismiss when the work ends.
		setCancelable(false);
	}
}
