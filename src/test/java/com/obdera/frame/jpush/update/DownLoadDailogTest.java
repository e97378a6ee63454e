/*
 * Drives the upgrade-reminder activity under Robolectric and follows one download from the dialog
 * to the installer. It opens the activity twice from the same intent (URL, title, HTML message):
 * the first time cancel must start no service, and the second time the download button must hand
 * the URL to UpdateDownAppService. The test then runs that service by hand, so the shadowed
 * DownloadManager records a Wi-Fi-only request and a notification appears. A faked completion
 * broadcast with a failed status must then remove that notification and start an install intent
 * that has no data. The Downloads shadow, registered through @Config, is what lets the service
 * walk the query cursor.
 */
package com.obdera.frame.jpush.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;
import android.widget.TextView;

import com.obdera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownLoadDailogTest.Downloads.class)
public class DownLoadDailogTest {

	/** Robolectric 的下载查询结果没有 isAfterLast，服务要用它 */
	@Implements(DownloadManager.class)
	public static class Downloads extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// Wraps whatever cursor the stock shadow returns, so every other call still goes to it
			// and only the end test changes.
			return new CursorWrapper(super.query(query)) {
				@Override
				public boolean isAfterLast() {
					// With one queued request getCount() is 1: row 0 is in range, and after one
					// moveToNext the position is 1, which reads as past the end.
					return getPosition() >= getCount();
				}
			};
		}
	}

	/** 替代服务器不提供安装包：这个地址下载失败 */
	private static final String APK = "http://127.0.0.1:18080/member/download/ebook.apk";

	private DownLoadDailog open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadDailog.class)
				.putExtra("NOTIFICATION_URI", APK).putExtra("NOTIFICATION_TITLE", "新版")
				.putExtra("NOTIFICATION_MESSAGE", " <b>修正了若干问题</b> ");
		// setup() takes the activity through create, start and resume, so the views looked up
		// below are already inflated.
		return Robolectric.buildActivity(DownLoadDailog.class, intent).setup().get();
	}

	/** 升级提醒：取消只关闭；下载交给升级服务，它只在 Wi-Fi 下排队下载并显示进度通知；下载结束（失败）时收起通知、转给安装程序 */
	@Test
	public void downloadIsQueuedWithProgressAndEndsInTheInstaller() {
		Application app = RuntimeEnvironment.getApplication();
		DownLoadDailog cancel = open();
		cancel.findViewById(R.id.activity_dailog_cancel).performClick();
		assertTrue(cancel.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());

		DownLoadDailog dialog = open();
		String label = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
		assertEquals(label + " 升级提醒", ((TextView) dialog.findViewById(R.id.activity_dailog_title)).getText().toString());
		// The extra is padded with spaces and wrapped in <b>, but the view must show only the
		// bare, trimmed text.
		assertEquals("修正了若干问题", ((TextView) dialog.findViewById(R.id.activity_dailog_msg)).getText().toString());
		dialog.findViewById(R.id.activity_dailog_download).performClick();
		assertTrue(dialog.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateDownAppService.class.getName(), start.getComponent().getClassName());
		assertEquals(APK, start.getStringExtra(UpdateDownAppService.URL));

		// Only this startCommand enqueues the download; building the service from the captured
		// intent passes it the URL extra checked above.
		Robolectric.buildService(UpdateDownAppService.class, start).create().startCommand(0, 1);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = Shadow.extract(dm);
		assertEquals(1, downloads.getRequestCount());
		// An empty Query matches every download; with exactly one request, row 0 carries the id
		// that getRequest needs.
		Cursor all = dm.query(new DownloadManager.Query());
		all.moveToFirst();
		long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = downloads.getRequest(id);
		ShadowDownloadManager.ShadowRequest queued = Shadow.extract(request);
		assertEquals(APK, queued.getUri().toString());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, queued.getAllowedNetworkTypes());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same id is checked again after the completion broadcast, where it must be gone.
		assertNotNull(shadowOf(nm).getNotification(123123120));

		// The status must be set before the broadcast, because the service reads it when the
		// broadcast arrives.
		queued.setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// The broadcast is delivered on the main looper, so nothing runs until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(123123120));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A failed download leaves no file, so the install intent carries only the package-archive
		// type and no URI.
		assertNull(install.getData());
	}
}
