package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.MajorService;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.frame.cache.ApiCache;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动页的跳转：新版本首次启动 → 引导页；书架有书 → 主界面；否则 → 选专业
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// 没有保存的用户：不自动登录
		PageExtra.setUid("splash-" + System.nanoTime());
		Preference.getInstance_2().writeVersion(1);
	}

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
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("splash did not leave", next);
		return next.getComponent().getClassName();
	}

	@Test
	public void routesByVersionThenShelf() {
		storeMajorsFresh();

		Preference.getInstance_2().writeVersion(0);
		assertEquals(GuideActivity.class.getName(), nextScreen());
		// the version is now stored: no guide again
		assertEquals(1, Preference.getInstance_2().readVersion());

		assertEquals(LeadMajorActivity.class.getName(), nextScreen());

		new BookshelfService(context).insertBookShelf(1, PageExtra.getUid(), "b1",
				"2024-01-01 10:00:00", "");
		assertEquals(MainActivity.class.getName(), nextScreen());
	}

	/** 没有网络又没有专业数据时不会停在启动页 */
	@Test
	public void leavesWithoutNetworkAndMajors() {
		new MajorService(context).deleteAllMajor();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		assertEquals(LeadMajorActivity.class.getName(), nextScreen());
	}
}
