/*
 * Inflates the photo-choice layout and exposes its three buttons as public fields, so the caller
 * can attach click handlers after construction.
 */
package com.obdera.chinaacc.ebook.app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.obdera.chinaacc.ebook.R;

/**
 * 修改头像：拍照、从相册选择、取消。点击由调用者设置（按钮id为take_photo、take_img、cancel）
 */
public class PhotoDialog extends Dialog {

	public Button takePhoto;
	public Button takeFromPic;
	public Button cancel;

	public PhotoDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_take_photo);
		takePhoto = (Button) findViewById(R.id.take_photo);
		takeFromPic = (Button) findViewById(R.id.take_img);
		cancel = (Button) findViewById(R.id.cancel);
		// Docks the dialog at the bottom edge at full screen width, with its height sized to the
		// content.
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
