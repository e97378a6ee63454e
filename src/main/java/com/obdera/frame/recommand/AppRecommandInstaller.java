/*
 * Offers the user either to launch a recommended app or to download it. installerApp stores the
 * item, treats the app as installed when a data directory for its package exists, and shows the
 * matching yes/no dialog. Each dialog is built once and cached. Their "yes" listeners read the
 * shared item field when clicked, so they act on whichever item was set last.
 */
package com.obdera.frame.recommand;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obdera.R;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;

/**
 * 应用推荐执行者类
 * 
 */
public class AppRecommandInstaller {
	private Context context;// 上下文对象
	private AlertDialog startApp;// 打开
	private AlertDialog downloadApp;// 安装
	/**
	 * Shared with the dialog listeners, which read it at click time rather than at build time.
	 */
	private MoreAppInfo item;// 更多应用信息数据

	public AppRecommandInstaller(Context context) {
		super();
		this.context = context;
	}

	public AppRecommandInstaller(Context context, MoreAppInfo item) {
		super();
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
	 * 执行安装或打开应用
	 * 
	 */
	public void installerApp() {
		// Uses the stored item, so nothing happens if none was set through the constructor or
		// setItem.
		installerApp(item);
	}

	public void installerApp(MoreAppInfo item) {
		// A null item is ignored and no dialog appears.
		if (null != item) {
			setItem(item);
			if (isInstallByread(item.getPackageName())) {
				showStartAppAlrt();
			} else {
				showInstallAppAlert();
			}
		}
	}

	/**
	 * 判断是否已安装
	 * 
	 * @param packname
	 *            包名
	 * @return boolean
	 */
	private boolean isInstallByread(String packname) {
		// For package "a.b" this checks whether "/data/data/a.b" exists.
		return new File("/data/data/" + packname).exists();
	}

	/**
	 * 显示启动应用的对话框
	 */
	private void showStartAppAlrt() {
		if (null == startApp) {
			// Built only on the first call. The trailing show() displays it at once, so the
			// isShowing check below skips a second show.
			startApp = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("检测到您已安装此应用，是否启动 ？")
					.setPositiveButton("是", new onClickListener())
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		// On later calls the cached dialog is shown again unless it is already visible.
		if (!startApp.isShowing()) {
			startApp.show();
		}
	}

	/**
	 * 显示安装包的对话框
	 */
	private void showInstallAppAlert() {
		if (null == downloadApp) {
			downloadApp = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("是否下载此应用 ？")
					.setPositiveButton("是", new onInstallListener())
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		if (!downloadApp.isShowing()) {
			downloadApp.show();
		}
	}

	/**
	 * 启动应用事件
	 * 
	 */
	private class onClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This intent is null when the package has no launchable activity, and then the click
			// does nothing.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(item.getPackageName());
			if (null != intent) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 下载应用事件
	 * 
	 */
	private class onInstallListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With an empty link, a centred toast replaces the view intent.
			if (!StringUtil.isEmpty(item.getDownloadlink())) {
				Uri uri = Uri.parse(item.getDownloadlink());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			} else {
				MyToast.showAtCenter(context, context
						.getString(R.string.about_error_not_found_file));
			}
		}
	}

}
