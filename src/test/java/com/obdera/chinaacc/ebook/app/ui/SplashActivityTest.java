/*
 * Robolectric tests that run the splash activity end to end. Each test prepares preferences, the
 * majors table, the bookshelf or the network state, launches the activity, and checks which
 * activity it started. Tests that need a server call StubServer.start. The login test also records
 * the URL of every finished request in the application's Volley queue. setUp gives each test a
 * fresh uid with no stored user and writes version 1, so the guide appears only where a test
 * writes 0.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.app.entity.LeadMajorList;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.MajorService;
import com.obdera.chinaacc.ebook.app.service.UserService;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cache.ApiCache;
import com.obdera.lib.crypto.AES;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * 启动页：新版本首次启动 → 引导页；书架有书 → 主界面；否则 → 选专业。取专业存库，上次的用户自动登录
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// 没有保存的用户：不自动登录
		PageExtra.setUid("splash-" + System.nanoTime());
		Preference.getInstance().writeVersion(1);
	}

	/**
	 * Leaves exactly one major in the table and marks the majors API cache as current, so routing
	 * depends only on version and shelf.
	 */
	private void storeMajorsFresh() {
		LeadMajor major = new LeadMajor();
		major.setMajorId("1");
		major.setMajorName("会计从业");
		major.setMajorColor("#3D9BE9");
		major.setMajorSeqence(1);
		MajorService majorService = new MajorService(context);
		majorService.deleteAllMajor();
		majorService.insertMajor(major);
		ApiCache.setNowCacheFlag("/mobile/bookshop/getClassType.shtm");
	}

	private String nextScreen() {
		// setup() runs create through resume. The started intent is then polled up to 150 times,
		// each round a real 20 ms sleep plus 100 ms of main-looper time, so background threads get
		// real time and their posts run. Returns the first started activity's class name.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 150 && next == null; i++) {
			sleep();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("splash did not leave", next);
		return next.getComponent().getClassName();
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** 专业数据过期或没有时从服务器取专业、存入数据库，再跳转 */
	@Test
	public void fetchesMajorsIntoDatabase() {
		StubServer.start();
		new MajorService(context).deleteAllMajor();

		assertEquals(LeadMajorActivity.class.getName(), nextScreen());
		// selectMajor returns rows of two majors each, so the second row starts with the third
		// major.
		List<LeadMajorList> majors = new MajorService(context).selectMajor();
		// 3个专业，每行两个
		assertEquals(2, majors.size());
		assertEquals("会计从业", majors.get(0).getMajor0().getMajorName());
		assertEquals("中级职称", majors.get(1).getMajor0().getMajorName());
	}

	/** 上次登录的用户：联网时经服务器登录，离线时直接当作已登录 */
	@Test
	public void logsInLastStoredUser() throws Exception {
		StubServer.start();
		storeMajorsFresh();
		String uid = LoginActivityTest.register("core2_splash", "secret1");
		// The stored password is AES-encrypted with Constants.ANDROID_ID as the key.
		new UserService(context).insertUser(uid, "core2_splash", AES.encrypt(Constants.ANDROID_ID, "secret1"));
		PageExtra.setUid(uid);
		PageExtra.setLogin(false);
		PageExtra.setSid(null);
		List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<String>();
		// A copy-on-write list, because the finished-request listener may run on another thread
		// than the test.
		BaseApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));

		nextScreen();
		assertTrue(PageExtra.isLogin());
		assertEquals(uid, PageExtra.getUid());
		assertNotNull(PageExtra.getSid());
		// 密码在请求体里，登录地址不带它
		assertTrue(urls.toString().contains("login.php"));
		assertFalse(urls.toString().contains("secret1"));

		// Second launch: login state cleared and network removed. The stored user is still marked
		// logged in, but without a request, so no sid is set.
		PageExtra.setLogin(false);
		PageExtra.setSid(null);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		nextScreen();
		assertTrue(PageExtra.isLogin());
		assertEquals("core2_splash", PageExtra.getUserName());
		assertNull(PageExtra.getSid());
	}

	@Test
	public void routesByVersionThenShelf() {
		storeMajorsFresh();

		// A stored version of 0 sends the splash to the guide.
		Preference.getInstance().writeVersion(0);
		assertEquals(GuideActivity.class.getName(), nextScreen());
		// the version is now stored: no guide again
		assertEquals(1, Preference.getInstance().readVersion());

		// With the version stored and an empty shelf, the next launch goes to major choice.
		assertEquals(LeadMajorActivity.class.getName(), nextScreen());

		// A shelf entry for the current uid switches the route to the main screen.
		new BookshelfService(context).insertBookShelf(0, PageExtra.getUid(), "b1",
				"2024-01-01 10:00:00", "");
		assertEquals(MainActivity.class.getName(), nextScreen());
	}

	/** 没有网络又没有专业数据时不会停在启动页 */
	@Test
	public void leavesWithoutNetworkAndMajors() {
		new MajorService(context).deleteAllMajor();
		// StubServer is not started here; the network is also removed, so the majors cannot be
		// fetched.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		assertEquals(LeadMajorActivity.class.getName(), nextScreen());
	}
}
