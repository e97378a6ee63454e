/*
 * Asks for confirmation before leaving a paper that has not been submitted: "continue" dismisses
 * the dialog, while "exit" finishes the host activity. The context must be an Activity.
 */
package com.obdera.chinaacc.ebook.exam.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obdera.chinaacc.ebook.R;

public class PaperExitDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private Context context;

	public PaperExitDialog(Context context) {
		super(context);
		this.context = context;
		this.setTitle(context.getString(R.string.app_name));
		this.setMessage("您还没有交卷，请确认是否退出");
		this.setButton(BUTTON_POSITIVE, "继续做题", this);
		this.setButton(BUTTON_NEGATIVE, "退出", this);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, matching the buttons
		// set up in the constructor.
		switch (which) {
		case -1:
			dismiss();
			break;
		case -2:
			((Activity)context).finish();
			break;
		}
	}
}
