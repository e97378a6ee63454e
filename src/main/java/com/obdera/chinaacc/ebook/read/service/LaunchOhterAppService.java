/*
 * Hands a tapped video label to a separate installed app and falls back to offering a download
 * when that app is missing. launchOhterApp looks up the package and checks its versionCode and
 * network access. It then starts the app with the label's ids, expecting the result back through
 * the hosting Activity. The context must be an Activity, because every launch goes through
 * startActivityForResult.
 */
package com.obdera.chinaacc.ebook.read.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.read.label.VideoLabel;
import com.obdera.chinaacc.ebook.view.dialog.Effectstype;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.NetUtil;

public class LaunchOhterAppService {
	//手机版客户端包名
	private final static String APP_PACKAGENAME = "com.obdera.chinaacc.mobileClass.phone";
	/**
	 * Lowest versionCode of the other app that is accepted. Older installs only get a toast
	 * telling the user to upgrade.
	 */
	private final static int REQUEST_VERSION_CODE = 7;
	private final static String APP_DOWNLOAD = "http://downloads.example/android/course-app.apk";
	
	private Context mContext;
	private AlertDialog startApp;
	private AlertDialog downloadApp;
	private VideoLabel videoLabel;
	
	public LaunchOhterAppService(Context context) {
		this.mContext = context;
	}
	
	public void launchOhterApp(VideoLabel label) {
		this.videoLabel = label;
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(APP_PACKAGENAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		// NameNotFoundException leaves packageInfo null, so a missing app leads to the install
		// prompt instead of an error.
		if(packageInfo == null) {
			Logger.d("LaunchOhterAppService", "packageInfo==null");
			 showInstallAppAlert();
		} else {
			int versionCode = packageInfo.versionCode;
			Logger.d("versionCode","-----versionCode:   "+versionCode);
			if(versionCode < REQUEST_VERSION_CODE) {
				Toast.makeText(mContext, "您安装的《移动班》应用版本过低，请先升级该应用！", 3000).show();
			} else {
				try {
					// The launch is tried only with a network connection. Any exception in this
					// block, including a failed cast of mContext to Activity, ends in a "launch
					// failed" toast.
					if (NetUtil.detectAvailable(mContext)) {
						Intent intent = new Intent("android.intent.action.chinaacc.ebook.phone");
						// The receiving app gets the ids as one String array in the fixed order
						// cwid, videoId, pointId.
						String[] videoInfo = new String[] {label.cwid,label.videoId,label.pointId};
						intent.putExtra("extra_string_array", videoInfo);
						((Activity)mContext).startActivityForResult(intent, 1987);
					} else {
						Toast.makeText(mContext, "连接网络失败，请检查是否已连接网络！", 3000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "启动《移动班》应用失败！", 3000).show();
				}
			}
		}
	}
	
	/**
	 * Modal prompt that cannot be cancelled by an outside touch. Button 1 ("no") only closes it,
	 * and button 2 ("yes") opens the download address.
	 */
	private void showInstallAppAlert() {
		 final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(mContext);
			dialogBuilder
					.withBackGroundImage(R.drawable.dialog_bg)
					.withTitle("温馨提示")
					.withTitleColor(Color.BLACK)
					.withMessage("您好，是否下载移动班听课?")
					.withMessageColor("#50A0B8")
					.withIcon(mContext.getResources().getDrawable(R.drawable.notify_dialog))
					.isCancelableOnTouchOutside(false)
					.withDuration(500)
					.withEffect(Effectstype.SlideBottom)
					.withButton2Text("是")
					.withButton1Text("否")
					.setButton1Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//关闭提示框
							NiftyDialogBuilder.getInstance(mContext).dismiss();
						}
					})
					.setButton2Click(new View.OnClickListener() {
						// The download address opens in an ACTION_VIEW intent, so the system
						// browser handles the download. The dialog closes afterwards through
						// getInstance(mContext) rather than the captured builder.
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse(APP_DOWNLOAD);  //打开系统浏览器下载移动班
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							((Activity)mContext).startActivityForResult(intent, 1987); 
							
							//关闭提示框
							NiftyDialogBuilder.getInstance(mContext).dismiss();
						}
					}).show();
	 }
}
