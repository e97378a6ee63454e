/*
 * Shows the result of a study card top-up. Tag 0 sets the failure image and text, tag 1 the
 * success image and text, and any other tag leaves the layout's own content. Pressing submit hands
 * the same tag back through VerifyDialogcallback and dismisses the dialog, so the caller learns
 * which result was acknowledged. The callback has to be set before submit is pressed.
 */
package com.obdera.chinaacc.ebook.shelf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;

/**
 * 充值结果对话框
 */
public class VerifyDialog {
	private Context context;
	/**
	 * Result code taken from the constructor and passed back on submit; the constructor always
	 * replaces the -1 initializer.
	 */
	private int tag = -1;
	private ImageView verifyImageView;
	private TextView verifyTextView;
	private Dialog dialog;
	private Button submitButton;
	private VerifyDialogcallback dialogcallback;

	/**
	 * 构造方法
	 * @param con
	 * @param _tag
	 */
	public VerifyDialog(Context con, int _tag) {
		context = con;
		tag = _tag;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.activity_verify_dialog);
		verifyTextView = (TextView) dialog.findViewById(R.id.verifytextview);
		verifyImageView = (ImageView) dialog.findViewById(R.id.verifyimage);
		// Tags 0 and 1 are tested separately, but since one tag can match only one of them, at
		// most one branch runs.
		if (tag == 0) {
			verifyImageView.setImageResource(R.drawable.verify_fault);
			verifyTextView.setText("充值失败，请检查重试");
		}
		if (tag == 1) {
			verifyImageView.setImageResource(R.drawable.verify_success);
			verifyTextView.setText("学习卡充值成功");
		}
		submitButton = (Button) dialog.findViewById(R.id.sumbitbutton);
		submitButton.setOnClickListener(sumbitButtonListener);
	}

	/**
	 * 向UI界面回调
	 * @param dialogcallback
	 */
	public void setDialogCallback(VerifyDialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	/**
	 * 销毁dialog
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * 展示dialog
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * 确定按钮回调
	 */
	private View.OnClickListener sumbitButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The stored tag is echoed unchanged, e.g. a dialog built with 1 reports 1.
			dialogcallback.dialogdo(tag);
			dismiss();
		}
	};

	/**
	 * 确定按钮回调接口
	 */
	public interface VerifyDialogcallback {

		/**
		 * 确定按钮回调
		 * @param tag
		 */
		public void dialogdo(int tag);
	}

}
