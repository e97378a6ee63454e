/*
 * Downloads an APK over HTTP on a background thread, writing it to path plus TEMPAPK while an
 * ongoing custom notification shows progress. The constructor builds the notification and a
 * main-looper Handler. startDownload posts the notification, prepares the file and starts
 * DownloadThread, which sends progress, success or failure messages to the Handler. On success the
 * Handler removes the notification and starts the package installer for TEMPAPK in the app's cache
 * directory; on failure it only removes the notification.
 */
package com.obdera.frame.jpush.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.obdera.R;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 下载apk的工具类
 */
public class ApkDownloader {
	public static final int DOWNLOAD_PROGRESS = 0x4001;
	public static final int DOWNLOAD_SUCCESS = 0x4002;
	public static final int DOWNLOAD_FAULT = 0x40013;
	/**
	 * File name appended to both the download folder and the cache directory; it is public and
	 * mutable, so changing it affects both.
	 */
	public static String TEMPAPK = "/temp.apk";
	/**
	 * One id is shared by every notify and cancel call, so two downloaders running at once would
	 * update the same notification.
	 */
	private static final int NOTIFICATION_ID = 20;
	private static final String TAG = "ApkDownloader";
	private Context context;
	private Notification notification = null;
	private NotificationManager manager = null;
	private String url;
	private String path;
	private String title;
	// 文件路径
	private File file;
	private Handler handler;

	public ApkDownloader(Context context, String url, String path, String title) {
		this.context = context;
		this.url = url;
		this.path = path;
		this.title = title;
		initNotify();
	}

	@SuppressLint("HandlerLeak")
	private void initNotify() {
		// 修改通知栏视图
		SharedPreferences sharedPrefs = context.getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
		// The icon comes from the NOTIFICATION_ICON preference, defaulting to the launcher icon,
		// and the same value is shown in the custom layout.
		notification = new Notification(sharedPrefs.getInt("NOTIFICATION_ICON",
				R.drawable.ic_launcher), title, System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notifi_layout);
		notification.contentView.setImageViewResource(R.id.notify_imageView, sharedPrefs.getInt(
				"NOTIFICATION_ICON", R.drawable.ic_launcher));
		notification.contentView.setProgressBar(R.id.notify_progressBar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.notify_textView, "0%");
		// 空Intent，点击通知无动作
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

		// FLAG_NO_CLEAR keeps the user from clearing the notification while the download runs;
		// only the Handler's cancel removes it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		// 获得系统通知管理
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Bound to the main looper so that notification updates and the installer launch run on
		// the UI thread, even though DownloadThread sends the messages.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD_SUCCESS:
					manager.cancel(NOTIFICATION_ID);
					startUpdate();
					break;
				case DOWNLOAD_FAULT:
					manager.cancel(NOTIFICATION_ID);
					break;
				case DOWNLOAD_PROGRESS:
					Logger.i(TAG, String.valueOf(msg.obj));
					// msg.obj is the Integer percentage posted by DownloadThread; for example, 30
					// sets the bar to 30 of 100 and the text to "30%".
					notification.contentView.setProgressBar(R.id.notify_progressBar, 100,
							(Integer) msg.obj, false);
					notification.contentView.setTextViewText(R.id.notify_textView, msg.obj + "%");
					System.out.println(msg.obj);
					manager.notify(NOTIFICATION_ID, notification);
				default:
					break;
				}
			}
		};
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		// The notification is shown even when url or path is empty, in which case no thread is
		// started.
		manager.notify(NOTIFICATION_ID, notification);
		if (!StringUtil.isEmpty(url) && !StringUtil.isEmpty(path)) {
			// The folder is prepared before the file inside it is created.
			FileUtil.createFolder(path);
			file = new File(path + TEMPAPK);
			System.out.println(path + TEMPAPK);
			// 文件不存在时先创建
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					// If the file cannot be created, the download thread is not started.
					return;
				}
			}
			new DownloadThread().start();
		}
	}

	/**
	 * 提交更新安装
	 */
	private void startUpdate() {
		try {
			File cacheDir = context.getCacheDir();
			String tempApkPath = cacheDir.getAbsolutePath() + TEMPAPK;
			// 文件赋权
			FileUtil.chmod("644", tempApkPath);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + tempApkPath),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 子线程做下载
	 */
	class DownloadThread extends Thread {
		@Override
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			// 设置连接超时和读取超时时间
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 50000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 50000);
			try {
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				// Any status other than 200 is reported as a failure, and nothing is written.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					handler.sendEmptyMessage(DOWNLOAD_FAULT);
					return;
				}
				HttpEntity entity = response.getEntity();
				long fileSize = entity.getContentLength();
				InputStream in = entity.getContent();
				int oldProgress = 0;
				if (in != null) {
					FileOutputStream out = new FileOutputStream(file);
					byte[] tmp = new byte[1024];
					int ch = 0;
					int downFileSize = 0;
					while ((ch = in.read(tmp)) != -1) {
						downFileSize += ch;
						// Percent is bytes read so far over Content-Length, computed in long. For
						// example, 30,000,000 of 60,000,000 bytes times 100 is 3,000,000,000,
						// which would overflow an int; in long it gives 50.
						int progress = (int) ((downFileSize * 100L) / (fileSize));
						out.write(tmp, 0, ch);
						// Progress is posted only on a new multiple of ten, so at most about ten
						// updates reach the notification, and a chunk that jumps past a multiple
						// posts nothing for it.
						if (progress % 10 == 0 && (oldProgress != progress)) {
							oldProgress = progress;
							Message msg = handler.obtainMessage(DOWNLOAD_PROGRESS, progress);
							handler.sendMessage(msg);
						}
					}
					out.flush();
					if (out != null) {
						out.close();
					}
					if (file.exists()) { // 下载完成
						handler.sendMessage(handler.obtainMessage(DOWNLOAD_SUCCESS));
					} else {
						handler.sendEmptyMessage(DOWNLOAD_FAULT);
					}
				}
			} catch (Exception e) {
				// Any exception, including network or write errors, ends in a failure message.
				e.printStackTrace();
				Logger.e(TAG, e.toString());
				handler.sendEmptyMessage(DOWNLOAD_FAULT);
			} finally {
				// Shuts down the client's connections whether the download succeeded, failed or
				// returned early.
				client.getConnectionManager().shutdown();
			}
		}

	}
}
