/*
 * Wraps an Android Dialog with a submit button and a back image. Submit reports code 9 to the
 * registered AddBookDialogcallback and then dismisses the dialog, while back only dismisses it.
 * setDialogCallback has to be called before submit can be pressed, because the listener calls the
 * callback directly.
 */
package com.obdera.chinaacc.ebook.shelf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obdera.chinaacc.ebook.R;

/**
 * 电子书架下载btn对话框
 */
public class AddDialog {
	private Context context;
	private Dialog dialog;
	private Button leftButton;
	private ImageView back;
	/**
	 * Receives code 9 on submit; assigned only through setDialogCallback.
	 */
	private AddBookDialogcallback dialogcallback;

	public AddDialog(Context con) {
		context = con;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.activity_bookshelf_add_dialog);
		leftButton = (Button) dialog.findViewById(R.id.sumbitbutton);
		back = (ImageView) dialog.findViewById(R.id.back);
		// The listener fields are set by their initializers before this constructor body runs, so
		// they already exist here.
		leftButton.setOnClickListener(leftButtonListener);
		back.setOnClickListener(backListener);
	}

	/**
	 * 向UI界面回调
	 * 
	 * @param dialogcallback
	 */
	public void setDialogCallback(AddBookDialogcallback dialogcallback) {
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
	 * 按钮点击事件
	 */
	private View.OnClickListener leftButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The callback runs before the dismiss, while the dialog is still showing.
			dialogcallback.dialogdo(9);
			dismiss();
		}
	};
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * 图书点击回调接口
	 */
	public interface AddBookDialogcallback {
		public void dialogdo(int tag);
	}
}
