/*
 * Downloads an APK through the system DownloadManager and opens the package installer when the
 * download finishes. onStart reads the URL and title extras and skips the request if a running
 * download already has the same URI; otherwise it enqueues a Wi-Fi-only request into the public
 * Downloads folder and posts its own progress notification. onCreate registers a completion
 * receiver and a content observer on the downloads provider. The observer re-queries the enqueued
 * id to update the notification's progress, and the receiver cancels the notification and passes
 * the file URI to startUpdate. questId, mDownloadManager, mBuilder and mNotificationManager are
 * set in onStart and then read by both callbacks, and onDestroy unregisters both.
 */
package com.obdera.frame.jpush.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.obdera.R;
import com.obdera.frame.jpush.util.AppUtils;

import java.io.File;

public class UpdateDownAppService extends Service {

	private DownloadManager mDownloadManager;
	
	/**
	 * The name comes from the time the class loads, so every download in the same process writes
	 * to the same file name. onStart uses it as the destination, and the receiver rebuilds the
	 * path from it on older systems.
	 */
	private static String TEMPAPK = System.currentTimeMillis()+".apk";

	/**
	 * Holds the id returned by enqueue; the observer filters its query by this id.
	 */
	private long questId;

	public static final String URL = "url";

	public static final String TITLE = "title";

	/**
	 * Action of the broadcast sent when the progress notification is tapped or dismissed; the
	 * intent carries notification_id and download_id extras.
	 */
	public static final String DELETE_ACTION = "com.obdera.frame.action.CancleUpdate";

	/**
	 * A single id is used for posting, progress updates and cancel, so at most one progress
	 * notification exists at a time.
	 */
	private static final int NOTIFICATION_ID = 123123120;

	/**
	 * Upper bound of the notification's progress bar; the observer scales its percentage to match.
	 */
	private static final int PROGRESS_MAX = 100;

	private NotificationCompat.Builder mBuilder;

	private NotificationManager mNotificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		// Completion broadcasts arrive for every download the manager finishes, and the receiver
		// uses the id carried by the broadcast rather than questId.
		registerReceiver(mReceiver, intentFilter);

		// notifyForDescendants is true, so any change to any download row fires onChange, which
		// then re-queries only questId.
		getContentResolver().registerContentObserver(
				Uri.parse("content://downloads/my_downloads"), true,
				downloadObserver);
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String title = intent.getStringExtra(TITLE);
		String url = intent.getStringExtra(URL);
		mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// Only Wi-Fi is allowed, so on mobile data the request stays pending.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		// 设置文件类型
		request.setMimeType(MimeTypeMap.getFileExtensionFromUrl(url));
		// From API 11 on, the system's own download notification is hidden because the service
		// posts its own progress notification.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		}
		request.setVisibleInDownloadsUi(true);
		// sdcard的目录下的下载文件夹（新系统只接受标准目录名）
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, TEMPAPK);
		request.setTitle(title);
		// mDownloadManager must already be set here because isDownloading queries it. If a
		// download with the same URI is running, only a toast is shown.
		if(!isDownloading(uri)){
			try {
				// If enqueue throws, for example when the download manager app is disabled, the
				// catch shows a toast, opens that provider's app info page and stops the service.
				questId = mDownloadManager.enqueue(request);
				
				Intent delIntent = new Intent(DELETE_ACTION);
				delIntent.putExtra("notification_id", NOTIFICATION_ID);
				delIntent.putExtra("download_id", questId);
				// FLAG_UPDATE_CURRENT with request code 1 replaces the extras of any existing
				// PendingIntent, so download_id always names the newest request.
				PendingIntent pt = PendingIntent.getBroadcast(getApplicationContext(), 1, delIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder = new NotificationCompat.Builder(this);
				// The bar starts out indeterminate; the observer switches it to determinate once
				// byte counts are reported.
				mBuilder.setAutoCancel(true).setContentTitle(title).setProgress(PROGRESS_MAX, 0, true).
				setContentIntent(pt)
				.setDeleteIntent(pt)
				.setSmallIcon(R.drawable.ic_launcher);
				Notification notification = mBuilder.build();
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "请在[程序管理器]中开启[下载管理器]!", Toast.LENGTH_SHORT).show();
				AppUtils.gotoAppInfoActivity(getApplicationContext(), "com.android.providers.downloads");
				stopSelf();
			}
		} else {
			Toast.makeText(getApplicationContext(), "正在下载", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (downloadObserver != null) {
			getContentResolver().unregisterContentObserver(downloadObserver);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressLint("NewApi")
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long quest = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				mNotificationManager.cancel(NOTIFICATION_ID);
				final Uri downloadFileUri;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					// On API 11 and later the manager resolves the file from the broadcast's id;
					// older systems build the path from TEMPAPK under the public download
					// directory.
					downloadFileUri = mDownloadManager.getUriForDownloadedFile(quest);
				} else {
					downloadFileUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory("/download/") + "/" + TEMPAPK));
				}
				startUpdate(downloadFileUri);
			} else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
			}
		}
	};

	ContentObserver downloadObserver = new ContentObserver(new Handler()) {
		@SuppressLint("NewApi")
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(questId);
			Cursor cur = mDownloadManager.query(query);
			if (cur != null) {
				cur.moveToFirst();
				// A cursor already past its last row means no row exists for questId, so the
				// notification is left unchanged.
				if (!cur.isAfterLast()) {
					long current = cur.getLong(cur
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					long total = cur.getLong(cur
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					// Float division is scaled to a percentage: 2,500,000 of 10,000,000 bytes
					// gives 0.25, which becomes 25.
					int progress = (int) (((float) current / (float) total) * 100);
					mBuilder.setProgress(PROGRESS_MAX, progress, false);
					mNotificationManager.notify(NOTIFICATION_ID,
							mBuilder.build());
				}
				cur.close();
			}
		}
	};

	/**
	 * 升级下载结束
	 */
	private void startUpdate(Uri uri) {
		// NEW_TASK is required to start an activity from a Service context. stopSelf runs only if
		// startActivity succeeds; on failure the service keeps running with its receiver and
		// observer still registered.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private boolean isDownloading(Uri downloadUrl) {
		boolean isDownloading = false;
		DownloadManager.Query query = new DownloadManager.Query();
		// Only rows with STATUS_RUNNING are checked, so a pending or paused download of the same
		// URL does not block a new request.
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		Cursor cur = mDownloadManager.query(query);
		if(cur!=null){
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
				Uri uri = Uri.parse(uriString);
				// Uri.equals compares the string forms, so the URL has to match exactly.
				if(uri.equals(downloadUrl)){
					isDownloading = true;
					break;
				}
				cur.moveToNext();
			}
			cur.close();
			Log.v("DOWN", String.format("%s is downloading.return %s.", downloadUrl.toString(),String.valueOf(isDownloading)));
		}
		return isDownloading;
	}
}
