/*
 * Offers a recommended app to the user: installerApp checks whether a data directory exists for
 * the item's package and shows one of two animated NiftyDialogBuilder dialogs based on the result.
 * One dialog starts the installed app through its package manager launch intent. The other hands
 * the item's download link to whatever activity handles ACTION_VIEW for it. The item must be set,
 * by the two-argument constructor or setItem, before installerApp is called, because every path
 * reads it. Each button handler dismisses by calling NiftyDialogBuilder.getInstance(context)
 * again.
 */
package com.obdera.chinaacc.ebook.app.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.view.dialog.Effectstype;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;

import java.io.File;

public class AppRecommandInstaller {

	private Context context;
	private MoreAppInfo item;
	private AlertDialog startApp;
	private AlertDialog downloadApp;

	public AppRecommandInstaller(Context context) {
		this.context = context;
	}

	public AppRecommandInstaller(Context context, MoreAppInfo item) {
		this.context = context;
		this.item = item;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public MoreAppInfo getItem() {
		return item;
	}

	public void setItem(MoreAppInfo item) {
		this.item = item;
	}

	/**
	 * The app counts as installed when its package data directory exists, and then the start
	 * prompt appears; otherwise the download prompt appears.
	 */
	public void installerApp() {
		if (isInstallByread(item.getPackageName())) {
			showStartAppAlrt();
		} else {
			showInstallAppAlert();
		}

	}

	/**
	 * Only the file system is consulted, with no package manager query: for example, package
	 * com.example.app is checked as the directory /data/data/com.example.app.
	 */
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	private void showStartAppAlrt() {
		// Button1 ("否") only dismisses the dialog and Button2 ("是") launches the app.
		NiftyDialogBuilder.getInstance(context).withBackGroundImage(R.drawable.dialog_bg).withTitle("温馨提示").withTitleColor(Color.BLACK)
				.withMessage("检测到您已安装此应用，是否启动 ？").withMessageColor("#50A0B8")
				.withIcon(context.getResources().getDrawable(R.drawable.notify_dialog)).isCancelableOnTouchOutside(false)
				.withDuration(500).withEffect(Effectstype.SlideBottom).withButton2Text("是").withButton1Text("否")
				.setButton1Click(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NiftyDialogBuilder.getInstance(context).dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Any exception from resolving or starting the launch intent is only
							// printed, so the dismiss below still runs and the dialog closes
							// either way.
							Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
							context.startActivity(intent);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						NiftyDialogBuilder.getInstance(context).dismiss();
					}
				}).show();

	}

	/**
	 * Uses the same title, colours, animation and button layout as the start prompt; only the
	 * message and the confirm action differ.
	 */
	private void showInstallAppAlert() {
		NiftyDialogBuilder.getInstance(context).withBackGroundImage(R.drawable.dialog_bg).withTitle("温馨提示").withTitleColor(Color.BLACK)
				.withMessage("是否下载此应用 ？").withMessageColor("#50A0B8")
				.withIcon(context.getResources().getDrawable(R.drawable.notify_dialog)).isCancelableOnTouchOutside(false)
				.withDuration(500).withEffect(Effectstype.SlideBottom).withButton2Text("是").withButton1Text("否")
				.setButton1Click(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NiftyDialogBuilder.getInstance(context).dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (item.getDownloadlink() != null && !item.getDownloadlink().startsWith("http://")
									&& !item.getDownloadlink().startsWith("https://")) {
								item.setDownloadlink("http://" + item.getDownloadlink());
							}
							Uri uri = Uri.parse(item.getDownloadlink());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs whether or not opening the link succeeded, so a failed launch still
						// closes the dialog.
						NiftyDialogBuilder.getInstance(context).dismiss();
					}
				}).show();
	}

	private class onInstallListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			try {
				if (item.getDownloadlink() != null && !item.getDownloadlink().startsWith("http://")
						&& !item.getDownloadlink().startsWith("https://")) {
					item.setDownloadlink("http://" + item.getDownloadlink());
				}
				Uri uri = Uri.parse(item.getDownloadlink());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A DialogInterface listener that starts the item's package through its launch intent and only
	 * prints any failure, like the start dialog's confirm button.
	 */
	private class onClickListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			try {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
