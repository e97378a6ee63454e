/*
 * Shows a non-cancelable kick dialog when the kick action arrives while this app holds the
 * foreground with a user id set. Confirming the dialog calls ToastUtil.logout and dismisses it.
 * Nothing is shown when FrameConfig.kickDisabled is set, when the broadcast names another package,
 * when the action differs or when the message extra is empty.
 */
package com.obdera.chinaacc.ebook.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.view.dialog.Effect;
import com.obdera.chinaacc.ebook.view.dialog.EffectDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.FrameConfig;
import com.obdera.frame.util.StringUtil;

public class KickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (FrameConfig.kickDisabled) {
			return;
		}
		// The broadcast names the package it targets, and only a match with this app's own package
		// can lead to a dialog.
		String packageName = intent.getStringExtra("pakagename");
		// 应用自己是否在前台
		boolean isForeground = BaseApplication.appContext.getPackageName().equals(packageName)
				&& !TextUtils.isEmpty(PageExtra.getUid()) && (AppBaseActivity.isForeground || MainActivity.isForeground);
		// Foreground here means AppBaseActivity or MainActivity reports itself in front and a user
		// id is stored; a non-empty package alone is not enough.
		if (isForeground) {
			if ("android.intent.action.BRAOADCAST_ACTION_KICK".equals(intent.getAction())) {
				// 显示提示框
				String KickMessage = intent.getExtras().getString(
						"WatchDog_message");
				if (!StringUtil.isEmpty(KickMessage)) {
					EffectDialog dialog = EffectDialog
							.getInstance(context)
							.withDialogBackground(R.drawable.dialog_bg)
							.withTitle((CharSequence) "梦想成真")
							.withTitleColor("#000000")
							.withMessage((CharSequence) KickMessage)
							.withMessageColor("#000000")
							.withIcon(context.getResources().getDrawable(R.drawable.notify_dialog))
							.withCancelable(false)
							.withDuration(500)
							.withTouchOutsideCancel(false)
							.withEffect(Effect.SlideBottom)
							.withButtonText("确定")
							.withButtonVisible(true)
							.setButtonClick(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ToastUtil.logout(context);
									EffectDialog.getInstance(context)
											.dismiss();
								}
							});
					// The window type is chosen by API level before show(): TYPE_TOAST from KITKAT
					// on, and TYPE_SYSTEM_ALERT on older releases.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
					} else {
						dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}

					dialog.show();
				}
			}
		}
	}

}
