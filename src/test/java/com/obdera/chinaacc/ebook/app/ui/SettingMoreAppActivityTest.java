/*
 * Checks the app recommendation page's two sources, a server list when the database has no apps
 * and stored apps otherwise. It also checks how apps are laid out three per row, the confirmed
 * download, and how a reused row view is handled. app and withStoredApps seed four known apps.
 * serverIcon and untilServerIcon tell the server's 64 px icon apart from the 48 px default by
 * polling the main looper. fillsListFromServer also opens MainActivity to check that its menu
 * shows the same server icon.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.app.service.MoreAppService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * 应用推荐：先显示数据库里的应用（之后服务器的回复不再替换列表），没有时显示服务器的推荐列表并存下；点图标、确认下载 → 打开下载地址
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMoreAppActivityTest {

	/**
	 * The id is put into the app id, package name and link, and orderShow runs from 901 to 904, so
	 * a higher id sorts earlier.
	 */
	private static MoreAppInfo app(String id, String name) {
		MoreAppInfo app = new MoreAppInfo();
		app.setAppId("core2-" + id);
		app.setPackageName("com.example.core2.app" + id);
		app.setAppName(name);
		app.setDownloadlink("apps.example/" + id + ".apk");
		app.setAppUrl("");
		// For example, app("4", ...) gets 904, the highest value, and takes the first slot.
		app.setOrderShow(900 + Integer.parseInt(id));
		return app;
	}

	/** 图标是替代服务器 icons/app.png 的 64x64 图（默认图 48x48） */
	private static boolean serverIcon(Drawable d) {
		// Only width 64 counts; a default 48x48 icon or a drawable that is not a bitmap returns
		// false.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
	}

	/** 等到 icon() 拿到服务器的图标 */
	private static boolean untilServerIcon(Supplier<Drawable> icon) throws InterruptedException {
		// Polls for up to about 5 s because icons load asynchronously.
		for (int i = 0; i < 250 && !serverIcon(icon.get()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return serverIcon(icon.get());
	}

	/** 数据库里没有应用：列表是服务器数据里的应用（按回复的顺序），并存进数据库；列表和主界面菜单的精品推荐显示服务器上的图标 */
	@Test
	public void fillsListFromServer() throws Exception {
		StubServer.start();
		SettingMoreAppActivity activity = Robolectric.buildActivity(SettingMoreAppActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_recommend);
		MoreAppService service = new MoreAppService(activity);
		// Waits both for the list and for app "13" from the server reply to be saved.
		for (int i = 0; i < 250 && (list.getAdapter() == null || !service.isSelectApp("13")); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("做题助手", ((TextView) row.findViewById(R.id.tv_appname1)).getText().toString());
		// The first row follows the order of the server reply: its first slot is 做题助手 and its
		// third slot is 考试提醒.
		assertEquals("考试提醒", ((TextView) row.findViewById(R.id.tv_appname3)).getText().toString());
		assertTrue(service.isSelectApp("13"));
		assertTrue(untilServerIcon(() -> ((ImageView) row.findViewById(R.id.iv_appicon1)).getDrawable()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 1 of getCompoundDrawables is the top drawable of the menu entry.
		assertTrue(untilServerIcon(() -> ((TextView) main.findViewById(R.id.recommand_app_1)).getCompoundDrawables()[1]));
	}

	/** 库里存着四个推荐应用时打开的“更多应用”页 */
	private static SettingMoreAppActivity withStoredApps() {
		MoreAppService service = new MoreAppService(RuntimeEnvironment.getApplication());
		String[] names = { "会计题库", "财会资讯", "考试日历", "会计课堂" };
		for (int i = 0; i < names.length; i++) {
			// Inserts only the apps that are missing, so tests that call this repeatedly never
			// store duplicates.
			if (!service.isSelectApp("core2-" + (i + 1))) {
				service.insertApp(app(String.valueOf(i + 1), names[i]));
			}
		}
		return Robolectric.buildActivity(SettingMoreAppActivity.class).setup().get();
	}

	@Test
	public void showsStoredAppsAndOpensDownload() throws Exception {
		SettingMoreAppActivity activity = withStoredApps();
		// Idles about 1 s so a server reply, if one comes, can arrive; the stored list must still
		// be shown.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = (ListView) activity.findViewById(R.id.lv_recommend);
		// 每行3个，按 orderShow 从大到小
		assertTrue(list.getAdapter().getCount() >= 2);
		View row = list.getAdapter().getView(0, null, list);
		// Sorted by orderShow from high to low: 904 会计课堂, 903 考试日历 and 902 财会资讯 fill row 0, and
		// 901 会计题库 is alone in row 1.
		assertEquals("会计课堂", ((TextView) row.findViewById(R.id.tv_appname1)).getText().toString());
		assertEquals("财会资讯", ((TextView) row.findViewById(R.id.tv_appname3)).getText().toString());

		row.findViewById(R.id.iv_appicon1).performClick();
		// nifty_button2 confirms the download dialog opened by the icon click.
		NiftyDialogBuilder.getInstance(activity).findViewById(R.id.nifty_button2).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.example/4.apk", view.getDataString());
	}

	/** 最后一行不满三个而复用了满行的视图：空位不留别的应用的名字，点空位不提示下载 */
	@Test
	public void lastRowReusingAFullRowLeavesEmptySlotsEmpty() throws Exception {
		SettingMoreAppActivity activity = withStoredApps();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.lv_recommend);
		// Four apps at three per row make exactly two rows.
		assertEquals(2, list.getAdapter().getCount());
		// Passing row 0's full view as convertView makes row 1 reuse it, so the two trailing slots
		// must be cleared.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("会计题库", ((TextView) row.findViewById(R.id.tv_appname1)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_appname2)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_appname3)).getText().toString());
		row.findViewById(R.id.iv_appicon3).performClick();
		// Clicking an empty slot must not open the download dialog.
		assertFalse(NiftyDialogBuilder.getInstance(activity).isShowing());
	}
}
