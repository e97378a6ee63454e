package com.obdera.chinaacc.ebook.shelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.obdera.chinaacc.ebook.jpush.MsgActivity;
import com.obdera.chinaacc.ebook.shelf.download.DownloadQueueManager;
import com.obdera.chinaacc.ebook.shelf.download.DownloadService;
import com.obdera.chinaacc.ebook.shelf.download.Downloader;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.service.DownLoadBookService;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.frame.jpush.update.DownLoadDailog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * 设置：各入口、自动收集错题开关、检查更新（对照服务器的版本）、登录注册、退出登录（清书架和下载，回到选专业）
 */
@RunWith(RobolectricTestRunner.class)
public class NewSettingActTest {

	private static String started(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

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

		boolean auto = Preference.getInstance_2().readIsAutoCollectMistake();
		a.findViewById(R.id.is_auto_collect_misq_rl).performClick();
		assertEquals(!auto, Preference.getInstance_2().readIsAutoCollectMistake());
		a.findViewById(R.id.is_auto_collect_misq).performClick();
		assertEquals(auto, Preference.getInstance_2().readIsAutoCollectMistake());

		// 服务器的版本和本机相同：提示已是最新
		a.findViewById(R.id.check_update_rl).performClick();
		awaitToastOrStart(a, "已是最新版本");
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// 服务器有新版本：弹出下载对话框
		server.publishVersion(2, "2.0", "http://127.0.0.1:18080/member/app/ebook.apk", "新版本");
		try {
			a.findViewById(R.id.check_update_rl).performClick();
			awaitToastOrStart(a, "");
			Intent dialog = shadowOf(a).getNextStartedActivity();
			assertEquals(DownLoadDailog.class.getName(), dialog.getComponent().getClassName());
			assertEquals("http://127.0.0.1:18080/member/app/ebook.apk", dialog.getStringExtra("NOTIFICATION_URI"));
		} finally {
			server.publishVersion(1, "1.0", "", "");
		}
	}

	@Test
	public void logoutClearsShelfCancelsDownloadsAndLeaves() {
		PageExtra.setLogin(true);
		PageExtra.setUid("set-u1");
		PageExtra.setUserName("setter");
		BookshelfService shelf = new BookshelfService(org.robolectric.RuntimeEnvironment.getApplication());
		shelf.insertBookShelf(1, "set-u1", "1002", "2020-01-01 10:00:00", "2099-01-01");
		DownLoadBook book = new DownLoadBook();
		book.setBookId("1002");
		book.setDownLoadPath("http://127.0.0.1:18080/member/download/x/1002.zip");
		new DownLoadBookService(org.robolectric.RuntimeEnvironment.getApplication()).insertDown("set-u1", book);
		Activity a = Robolectric.buildActivity(NewSettingAct.class).setup().get();
		Downloader.getInstance(a, new DownloadService(a)).startDownload("", book, 0);
		assertFalse(DownloadQueueManager.getDownloadQueue().isEmpty());

		a.findViewById(R.id.login_state).performClick();
		NiftyDialogBuilder confirm = NiftyDialogBuilder.getInstance(a);
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.nifty_button2).performClick();

		assertFalse(PageExtra.isLogin());
		assertTrue(DownloadQueueManager.getDownloadQueue().isEmpty());
		assertTrue(shelf.selectBookShelf("set-u1").isEmpty());
		boolean clean = false;
		for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
			clean |= "cleanFileDownloader".equals(i.getAction());
		}
		assertTrue(clean);
		assertEquals(LeadMajorActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
