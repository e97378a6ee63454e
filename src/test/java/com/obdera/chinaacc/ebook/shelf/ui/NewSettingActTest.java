/*
 * Tests the settings screen against the stub server. Each entry row starts its own page, and the
 * auto-collect-mistakes switch flips a Preference value from both its row and its checkbox. The
 * update check either shows a toast or starts the download dialog, depending on the version the
 * server publishes. Logout empties the user's shelf, the download queue and the downloaded files,
 * then goes to the major choice page. Helpers click a view and read the next started activity, or
 * poll the main looper until a toast text or a started activity appears, because the update check
 * answers asynchronously.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AboutActivity;
import com.obdera.chinaacc.ebook.app.ui.FeedbackActivity;
import com.obdera.chinaacc.ebook.app.ui.LeadMajorActivity;
import com.obdera.chinaacc.ebook.app.ui.LoginActivity;
import com.obdera.chinaacc.ebook.app.ui.RegisterActivity;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.jpush.MsgActivity;
import com.obdera.chinaacc.ebook.shelf.download.DownloadQueueManager;
import com.obdera.chinaacc.ebook.shelf.download.DownloadService;
import com.obdera.chinaacc.ebook.shelf.download.Downloader;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.ui.Buyer;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.frame.jpush.update.DownLoadDailog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * 设置：各入口、自动收集错题开关、检查更新（对照服务器的版本）、登录注册、退出登录（清书架、下载和已下载的书，回到选专业）
 */
@RunWith(RobolectricTestRunner.class)
public class NewSettingActTest {

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls each read the
	 * activity started by their own click.
	 */
	private static String started(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Polls up to 500 rounds of 20 ms (about 10 s), stopping once the toast text matches or any
	 * activity has started; it never fails by itself, and peek leaves the intent queued for the
	 * caller to take.
	 */
	private static void awaitToastOrStart(Activity a, String toast) throws InterruptedException {
		for (int i = 0; i < 500 && !toast.equals(ShadowToast.getTextOfLatestToast())
				&& shadowOf(a).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void entriesSwitchAndUpdateCheck() throws Exception {
		StubServer server = StubServer.start();
		PageExtra.setLogin(false);
		Activity a = Robolectric.buildActivity(NewSettingAct.class).setup().get();
		assertEquals(MsgActivity.class.getName(), started(a, R.id.msg_rl));
		assertEquals(FeedbackActivity.class.getName(), started(a, R.id.feedback_rl));
		assertEquals(AboutActivity.class.getName(), started(a, R.id.about_app_rl));
		assertEquals(LoginActivity.class.getName(), started(a, R.id.login_state));
		assertEquals(RegisterActivity.class.getName(), started(a, R.id.register_account));

		// The test starts from whatever value is stored and only checks that each click toggles
		// it; the row click and then the checkbox click bring it back to the starting value.
		boolean auto = Preference.getInstance().readIsAutoCollectMistake();
		a.findViewById(R.id.is_auto_collect_misq_rl).performClick();
		assertEquals(!auto, Preference.getInstance().readIsAutoCollectMistake());
		a.findViewById(R.id.is_auto_collect_misq).performClick();
		assertEquals(auto, Preference.getInstance().readIsAutoCollectMistake());

		// 服务器的版本和本机相同：提示已是最新
		a.findViewById(R.id.check_update_rl).performClick();
		awaitToastOrStart(a, "已是最新版本");
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// 服务器有新版本：弹出下载对话框
		server.publishVersion(2, "2.0", "http://127.0.0.1:18080/member/app/ebook.apk", "新版本");
		try {
			a.findViewById(R.id.check_update_rl).performClick();
			// With an empty text the wait ends only when an activity starts, because the earlier
			// toast stays the latest toast and never equals "".
			awaitToastOrStart(a, "");
			Intent dialog = shadowOf(a).getNextStartedActivity();
			assertEquals(DownLoadDailog.class.getName(), dialog.getComponent().getClassName());
			// The download dialog is an activity, and its NOTIFICATION_URI extra carries the APK
			// URL from the published version.
			assertEquals("http://127.0.0.1:18080/member/app/ebook.apk", dialog.getStringExtra("NOTIFICATION_URI"));
		} finally {
			// Version 1 is published again in finally, so later tests see it even when an
			// assertion above fails.
			server.publishVersion(1, "1.0", "", "");
		}
	}

	/** 退出登录：清书架、取消下载、删除SD卡上已下载的书，回到选专业 */
	@Test
	public void logoutClearsShelfCancelsDownloadsAndLeaves() throws Exception {
		// logIn returns the uid, and the first bought-book entry for that uid supplies the
		// DownLoadBook queued below.
		String uid = Buyer.logIn("setlogout", "1002");
		BookshelfService shelf = new BookshelfService(org.robolectric.RuntimeEnvironment.getApplication());
		DownLoadBook book = shelf.selectBookBuyManager(uid).get(0).getDownLoadBook();
		// 已下载解压的书
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File downloaded = new File(Environment.getExternalStorageDirectory(), PathUtil.getPathBook() + "/1002");
		new File(downloaded, "htm").mkdirs();
		Activity a = Robolectric.buildActivity(NewSettingAct.class).setup().get();
		// Starting a download puts an entry in the static queue, which logout must empty.
		Downloader.getInstance(a, new DownloadService(a)).startDownload("", book, 0);
		assertFalse(DownloadQueueManager.getDownloadQueue().isEmpty());

		a.findViewById(R.id.login_state).performClick();
		NiftyDialogBuilder confirm = NiftyDialogBuilder.getInstance(a);
		assertTrue(confirm.isShowing());
		// nifty_button2 confirms logout; every check that follows runs right after the click, with
		// no waiting.
		confirm.findViewById(R.id.nifty_button2).performClick();

		assertFalse(PageExtra.isLogin());
		assertTrue(DownloadQueueManager.getDownloadQueue().isEmpty());
		assertTrue(shelf.selectBookShelf(uid).isEmpty());
		assertFalse(downloaded.exists());
		boolean clean = false;
		// Any broadcast with the cleanFileDownloader action satisfies the check.
		for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
			clean |= "cleanFileDownloader".equals(i.getAction());
		}
		assertTrue(clean);
		assertEquals(LeadMajorActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Logout leaves by starting the major choice page and finishing the settings activity.
		assertTrue(a.isFinishing());
	}
}
