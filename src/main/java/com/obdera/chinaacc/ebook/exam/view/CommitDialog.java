/*
 * Builds the commit dialog: makeDialog inflates commit_layout into a dialog with the bottomDialog
 * style and attaches the builder's leftBtnClickListener to the commit button. It then sizes the
 * dialog window to 60% of the display width and the full display height, anchored to the right
 * edge. Builder collects values through chained setters, and makeDialog reads its fields directly.
 * The caller must show the returned dialog.
 */
package com.obdera.chinaacc.ebook.exam.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obdera.chinaacc.ebook.R;

public class CommitDialog {
	/**
	 * Equals the commit button's id, so a shared listener can compare the clicked view's id
	 * against it.
	 */
	public final static int LEFT_BTN_ID = R.id.dialog_btn_commit;

	public static Dialog makeDialog(final Context context, Builder builder) {
		final Dialog dialog = new Dialog(context, R.style.bottomDialog);

		View vMainView = View.inflate(context, R.layout.commit_layout, null);
		Button lbtn = (Button) vMainView
				.findViewById(R.id.dialog_btn_commit);

		lbtn.setOnClickListener(builder.leftBtnClickListener);

		dialog.setContentView(vMainView);
		Window dialogWindow = dialog.getWindow();
		// Display width and height in pixels are both read from the window's default display.
		Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		// The cast truncates the result, e.g. a 1080-pixel-wide display gives (int)(648.0) = 648.
		int width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
		int heihgt = d.getHeight();
		// Width, height and right gravity are written into the window's attribute object, so the
		// dialog appears as a full-height panel on the right edge.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width;
		lp.height = heihgt;
		lp.gravity = Gravity.RIGHT;
		return dialog;
	}

	/**
	 * Each setter stores one value and returns the same instance so that calls can be chained;
	 * makeDialog reads the fields through package access.
	 */
	public static class Builder {
		String title;
		String msg;
		String leftBtnText;
		String rightBtnText;
		View.OnClickListener leftBtnClickListener;
		View.OnClickListener rightBtnClickListener;

		public Builder title(String val) {
			title = val;
			return this;
		}

		public Builder msg(String val) {
			msg = val;
			return this;
		}

		public Builder leftBtnText(String val) {
			leftBtnText = val;
			return this;
		}

		public Builder rightBtnText(String val) {
			rightBtnText = val;
			return this;
		}

		public Builder leftBtnClickListener(View.OnClickListener val) {
			leftBtnClickListener = val;
			return this;
		}

		public Builder rightBtnClickListener(View.OnClickListener val) {
			rightBtnClickListener = val;
			return this;
		}
	}
}
