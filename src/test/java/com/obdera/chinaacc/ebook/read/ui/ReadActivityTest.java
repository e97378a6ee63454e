/*
 * Exercises the reader end to end on a fixed screen: opening trial and bought books, swipe page
 * turns, bookmarks, settings, search, catalog navigation, purchase prompts, video and image
 * labels, and text marks with notes and questions. Books come from the stub server, from files
 * laid out under external storage as a download leaves them, or, for bought copies, with htm
 * encrypted by the device key. Gestures are built as MotionEvents and sent to ReadView, and the
 * main looper is idled so posted work runs. Most checks read static state on ReadView, PageBitmap
 * and BookCatalog.
 */
package com.obdera.chinaacc.ebook.read.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.Bookmark;
import com.obdera.chinaacc.ebook.read.entity.PageBitmap;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.view.ReadView;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.ui.Buyer;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Sign;
import com.obdera.chinaacc.ebook.read.entity.WordRect;
import com.obdera.chinaacc.ebook.read.util.DesUtil;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.KeyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real bitmaps, so rendered pages and backgroundBitmap pixels can be
 * compared. The qualifiers fix the 360x640 mdpi screen that layout and page breaks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReadActivityTest {

	/**
	 * Writes s as UTF-8, creating parent directories first and overwriting any existing file.
	 */
	private static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}

	/** 试读书按下载后的样子放在 trybook/<id>/ 下：list.xml 和 htm/ */
	private static void layOutBook(String bookId) throws Exception {
		// Lays the book out in the trybook folder under external storage, which is where a
		// non-bought book id is looked up.
		File dir = new File(Environment.getExternalStorageDirectory(), "chinaacc_ebook/trybook/" + bookId);
		write(new File(dir, "list.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<book name=\"测试书\" audition=\"5\"><volume id=\"v1\" name=\"\">"
				+ "<chapter id=\"c1\" name=\"第一章\" link=\"http://h/b/htm/c1.htm\">"
				+ "<section id=\"s1\" link=\"http://h/b/htm/s1.htm\">第一节</section>"
				+ "<section id=\"s2\" link=\"http://h/b/htm/s2.htm\">第二节</section>"
				+ "</chapter></volume></book>");
		StringBuilder body = new StringBuilder("<html><body><h1>第一节 概述</h1>");
		// Thirty paragraphs make section s1 longer than one page, so paging inside a section can
		// be exercised. Each paragraph ends with its index, so 第29段 appears only in the last one.
		for (int i = 0; i < 30; i++) {
			body.append("<p>会计是以货币为主要计量单位，反映和监督一个单位经济活动的一种经济管理工作。第" + i + "段。</p>");
		}
		write(new File(dir, "htm/s1.htm"), body.append("</body></html>").toString());
		write(new File(dir, "htm/s2.htm"), "<html><body><p>第二节 内容</p></body></html>");
	}

	/**
	 * Builds a single-pointer event with the shared down time, sends it straight to ReadView and
	 * recycles it.
	 */
	private static void touch(ReadView v, int action, float x, float y, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 试读服务器上的书 1001：第一节长于一页，在节内翻到第二页；书签 */
	@Test
	public void opensBookOnFirstPageTurnsPageAndStoresBookmark() throws Exception {
		StubServer.start();
		PageExtra.setUid("read2-turn");
		// Turn mode 1 is stored before the activity opens; every swipe-based test sets it the same
		// way.
		Preference.getInstance().writeModelOfTurnPage(1);
		ReadActivity activity = open("1001", false);
		ReadView readView = readView(activity);
		// The stub server's book 1001 flattens to six entries. The wait covers both the catalog
		// and the page bitmap, so no touch lands on a page still being drawn.
		assertTrue(waitFor(() -> BookCatalog.getInstance().getAllSection().size() == 6 && pageReady()));

		// 第一页
		assertEquals(0, ReadView.getHtmlIndex());
		assertEquals(0, ReadView.getPageIndex());
		assertEquals(PageBitmap.STATE_OF_BITMAP_READY, PageBitmap.getInstance(2).stateOfBitmap);
		// At least two pages in section 0 is what keeps the swipe below inside the section.
		assertTrue(BookCatalog.getInstance().getAllSection().get(0).pageReads.size() >= 2);

		// 向左滑动翻到下一页
		long down = SystemClock.uptimeMillis();
		// The width may still be 0 if layout has not run; 360 matches the configured screen width.
		float w = readView.getWidth() > 0 ? readView.getWidth() : 360;
		// The drag starts at 80% of the width and moves through 50% to 20%, a right-to-left drag
		// of 60% that turns forward one page.
		touch(readView, MotionEvent.ACTION_DOWN, w * 0.8f, 300, down);
		touch(readView, MotionEvent.ACTION_MOVE, w * 0.5f, 300, down);
		touch(readView, MotionEvent.ACTION_MOVE, w * 0.2f, 300, down);
		touch(readView, MotionEvent.ACTION_UP, w * 0.2f, 300, down);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ReadView.getHtmlIndex());
		assertEquals(1, ReadView.getPageIndex());

		// 书签：标题栏按钮加在当前页，书签列表里有这一条
		activity.findViewById(R.id.addmark).performClick();
		// The bookmark is stored for user read2-turn and book 1001, in section 0, the current one.
		List<Bookmark> marks = new ReadDBHelper().selectBookmark("read2-turn", "1001");
		assertEquals(1, marks.size());
		assertEquals(0, marks.get(0).getSectionIndex());
		assertTrue(readView.hasBookMark());

		// 书签列表：回到第一页后从列表跳到书签所在的第二页
		activity.onBackToBefor();
		Intent back = new Intent().putExtra("position", 0).putExtra("pageIndex", 0);
		// Moving the reader back to page 0 first means a return to page 1 can only come from the
		// bookmark result.
		readView.setPageIndex(0);
		activity.findViewById(R.id.bookmark).performClick();
		Intent toMarks = shadowOf(activity).getNextStartedActivity();
		BookmarkActivity markList = Robolectric.buildActivity(BookmarkActivity.class, toMarks).setup().get();
		ListView lv = (ListView) markList.findViewById(R.id.mark_list);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Results are not passed between separately built activities, so the list's result code
		// and intent are fed back to the reader by hand.
		shadowOf(activity).receiveResult(toMarks, shadowOf(markList).getResultCode(), shadowOf(markList).getResultIntent());
		assertEquals(1, ReadView.getPageIndex());
	}

	/** 设置：字号变大后页数变多；夜间模式换背景 */
	@Test
	public void settingsChangeTextSizeAndNightMode() throws Exception {
		PageExtra.setUid("read2-set");
		// Starting at size 18 leaves room for the max-size button to give a strictly larger font
		// and so more pages.
		Preference.getInstance().writeReadTextSize(18);
		layOutBook("b102");
		ReadActivity activity = open("b102", false);
		// The page count and the background's corner pixel are captured before any setting
		// changes.
		int pages = BookCatalog.getInstance().getAllSection().get(0).pageReads.size();
		int background = ReadActivity.backgroundBitmap.getPixel(0, 0);
		activity.findViewById(R.id.setting).performClick();
		// The settings panel is a PopupWindow, and the shadow application returns the latest one
		// shown.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.max_size).performClick();
		popup.getContentView().findViewById(R.id.night).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With the larger font the same section must now need more pages than the count taken at
		// size 18.
		assertTrue(BookCatalog.getInstance().getAllSection().get(0).getPageReads(activity).size() > pages);
		assertTrue(ReadActivity.backgroundBitmap.getPixel(0, 0) != background);
	}

	/** 服务器上的书 1001 第二节的视频链接：听课应用没装时提示下载并打开下载地址；装了（版本≥7）就把课件、视频和知识点交给它 */
	@Test
	public void videoLinkOpensCourseAppOrOffersInstall() throws Exception {
		StubServer.start();
		PageExtra.setUid("read2-video");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
		// The pageIndex extra of 1 with position 0 opens the reader at section 1, which waitFor
		// confirms as html index 1.
		intent.putExtra("bookId", "1001").putExtra("isBuy", false).putExtra("pageIndex", 1).putExtra("position", 0);
		ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		ReadView readView = readView(activity);
		assertTrue(waitFor(() -> ReadView.getHtmlIndex() == 1 && pageReady()));
		com.obdera.chinaacc.ebook.read.label.VideoLabel video = null;
		// Keeps the last VideoLabel found in section 1; its rect supplies the tap point.
		for (Object label : BookCatalog.getInstance().getAllSection().get(1).cruLabels) {
			if (label instanceof com.obdera.chinaacc.ebook.read.label.VideoLabel) {
				video = (com.obdera.chinaacc.ebook.read.label.VideoLabel) label;
			}
		}
		assertNotNull(video.rect);
		tap(readView, video.rect.centerX(), video.rect.centerY());
		// The test expects this activity's dialog to be showing. Its second button must lead to an
		// ACTION_VIEW of the download address.
		com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder dialog = com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder.getInstance(activity);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.nifty_button2).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("http://downloads.example/android/course-app.apk", install.getDataString());

		// Installs the course app package with versionCode 7, so the same tap now hands off to it
		// instead of offering an install.
		android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
		app.packageName = "com.obdera.chinaacc.mobileClass.phone";
		app.versionCode = 7;
		app.applicationInfo = new android.content.pm.ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		tap(readView, video.rect.centerX(), video.rect.centerY());
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.chinaacc.ebook.phone", play.getAction());
		// The handoff uses the app's own action and passes an exact three-value string array that
		// starts with the book id.
		assertArrayEquals(new String[] { "1001", "10121", "1" }, play.getStringArrayExtra("extra_string_array"));
	}

	/** 最后一页再翻弹出分享，微信没装 */
	@Test
	public void lastPageOffersShare() throws Exception {
		PageExtra.setUid("read2-share");
		Preference.getInstance().writeModelOfTurnPage(1);
		layOutBook("b103");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
		// Opens at section 1 of b103, whose single short paragraph fits on one page, so one
		// forward swipe goes past the book's last page.
		intent.putExtra("bookId", "b103").putExtra("isBuy", false).putExtra("pageIndex", 1).putExtra("position", 0);
		ReadView readView = readView(Robolectric.buildActivity(ReadActivity.class, intent).setup().get());
		swipeLeft(readView);
		// idleFor lets 500 ms of posted work run before the latest popup is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof com.obdera.chinaacc.ebook.read.view.SharePopupWindow);
		share.getContentView().findViewById(R.id.weixin_share).performClick();
		// The share target app is not installed, so its button only shows a toast.
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("未安装微信"));
	}

	/** 搜索：标题栏搜索按钮打开搜索页，搜第一节最后一段的字，点结果回到阅读页那一节的最后一页 */
	@Test
	public void searchFindsWordAndReturnsToItsPage() throws Exception {
		PageExtra.setUid("read2-search");
		Preference.getInstance().writeModelOfTurnPage(1);
		layOutBook("b104");
		ReadActivity activity = open("b104", false);
		activity.findViewById(R.id.seach).performClick();
		Intent toSearch = shadowOf(activity).getNextStartedActivity();
		assertEquals(SeachActivity.class.getName(), toSearch.getComponent().getClassName());
		SeachActivity search = Robolectric.buildActivity(SeachActivity.class, toSearch).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.seach_edit);
		// 输入框取得焦点；Robolectric 的 getCurrentFocus 只认 ShadowActivity 记下的焦点，不看窗口
		edit.requestFocus();
		shadowOf(search).setCurrentFocus(edit);
		// 第29段 occurs only in the last paragraph of section s1. Exactly one result is expected,
		// and it lies on that section's last page.
		edit.setText("第29段");
		search.findViewById(R.id.seach).performClick();
		ListView lv = (ListView) search.findViewById(R.id.result);
		// 头和脚之外只有一条结果
		assertTrue(waitFor(() -> search.findViewById(R.id.wait).getVisibility() != android.view.View.VISIBLE));
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertTrue(((com.obdera.chinaacc.ebook.read.entity.SearchResult) lv.getAdapter().getItem(lv.getHeaderViewsCount())).html.contains("第29段"));
		// Item positions include headers, so the first result sits at getHeaderViewsCount().
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		assertTrue(search.isFinishing());
		shadowOf(activity).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ReadView.getHtmlIndex());
		// last > 0 confirms the section really has several pages, so landing on it cannot be
		// mistaken for a default page 0.
		int last = BookCatalog.getInstance().getAllSection().get(0).pageReads.size() - 1;
		assertTrue(last > 0);
		assertEquals(last, ReadView.getPageIndex());
	}

	/**
	 * Polls up to 400 times 20 ms, about eight seconds, idling the main looper each round, and
	 * returns the final check.
	 */
	private static boolean waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	private static ReadActivity open(String bookId, boolean isBuy) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("isBuy", isBuy);
		intent.putExtra("bookName", "会计基础");
		return Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
	}

	private static ReadView readView(Activity activity) {
		// ReadView is taken as the first child of the layout root under the content frame; any
		// other layout fails the cast.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (ReadView) root.getChildAt(0);
	}

	private static boolean pageReady() {
		// A page counts as ready when PageBitmap instance 2 reports STATE_OF_BITMAP_READY.
		return PageBitmap.getInstance(2).stateOfBitmap == PageBitmap.STATE_OF_BITMAP_READY;
	}

	private static void deleteDir(File f) {
		// Depth-first delete. listFiles returns null for plain files and missing paths, which ends
		// the recursion.
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			deleteDir(list[i]);
		}
		f.delete();
	}

	/** 向左滑一页 */
	private static void swipeLeft(ReadView v) {
		long down = SystemClock.uptimeMillis();
		// Fixed coordinates from x 290 to 70 at y 300 fit the 360-wide screen, giving a 220-pixel
		// leftward drag.
		touch(v, MotionEvent.ACTION_DOWN, 290, 300, down);
		touch(v, MotionEvent.ACTION_MOVE, 180, 300, down);
		touch(v, MotionEvent.ACTION_MOVE, 70, 300, down);
		touch(v, MotionEvent.ACTION_UP, 70, 300, down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 两指在 v 的中心水平张开：间距 40 → 240 */
	private static void pinch(View v) {
		long down = SystemClock.uptimeMillis();
		// The pointer index goes in the action's high bits. 1 shifted by
		// ACTION_POINTER_INDEX_SHIFT addresses the second finger for POINTER_DOWN and POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		fingers(v, MotionEvent.ACTION_DOWN, 1, 20, down);
		fingers(v, MotionEvent.ACTION_POINTER_DOWN | second, 2, 20, down);
		// half runs 40, 60, 80, 100, 120, so finger spacing grows from the starting 40 (half 20)
		// up to 240.
		for (int half = 40; half <= 120; half += 20) {
			fingers(v, MotionEvent.ACTION_MOVE, 2, half, down);
		}
		// Releases in reverse: the second pointer with POINTER_UP while two are down, then the
		// remaining one with UP.
		fingers(v, MotionEvent.ACTION_POINTER_UP | second, 2, 120, down);
		fingers(v, MotionEvent.ACTION_UP, 1, 120, down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** count 个手指，第 i 个在中心左（偶数）或右（奇数）half 处 */
	private static void fingers(View v, int action, int count, float half, long down) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Even indexes go left of centre and odd ones right, so two fingers sit 2 times half
			// apart. For example, half 120 on a 360-wide view puts them at 60 and 300.
			coords[i].x = v.getWidth() / 2 + (i % 2 == 0 ? -half : half);
			coords[i].y = v.getHeight() / 2;
		}
		// The multi-pointer form of obtain is needed for two fingers; the touchscreen source marks
		// the event as finger input.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 单击 */
	private static void tap(ReadView v, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, down);
		touch(v, MotionEvent.ACTION_UP, x, y, down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在当前页第n个字所在的行上长按，弹出选择菜单 */
	private static void longPressLine(ReadView v, int n) {
		// Takes the rectangle of word n on the current page from PageWordRect, and the press lands
		// on its centre.
		WordRect w = PageWordRect.getInstance().get(n);
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, w.rect.centerX(), w.rect.centerY(), down);
		// Advancing the clock 800 ms while the finger is down makes the press a long press before
		// the up event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(v, MotionEvent.ACTION_UP, w.rect.centerX(), w.rect.centerY(), down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 试读：书的目录和正文都不在本机，从服务器取目录和第一节（含图片）；第一章之后的节要先购买 */
	@Test
	public void tryReadFetchesFreePageFromServerAndSendsPaidSectionToPurchase() throws Exception {
		StubServer.start();
		PageExtra.setUid("read2-try");
		Preference.getInstance().writeModelOfTurnPage(1);
		// Deleting the trial folder forces the catalog and text to come from the stub server
		// rather than from a previous run's files.
		File dir = new File(Environment.getExternalStorageDirectory(), PathUtil.getPathTryBook() + "/1001");
		deleteDir(dir);
		ReadActivity activity = open("1001", false);
		ReadView readView = readView(activity);

		assertTrue(waitFor(() -> BookCatalog.getInstance().getAllSection().size() == 6 && pageReady()));
		assertEquals(0, ReadView.getHtmlIndex());
		assertTrue(new File(dir, "list.xml").exists());
		// The catalog and the first section's htm are saved into the trial folder.
		assertTrue(new File(dir, "htm/1011.htm").exists());
		// 正文里的图片从目录链接所在的目录取回
		assertTrue(waitFor(() -> new File(dir, "Images/pic1.png").length() > 0));
		// Section 1 is still in chapter one and free; section 2 begins chapter two and is not.
		assertTrue(BookCatalog.getInstance().getAllSection().get(1).isFree);
		assertFalse(BookCatalog.getInstance().getAllSection().get(2).isFree);

		// 单击页面中间显示标题栏和底部栏，再点一次隐藏
		tap(readView, 180, 320);
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.catalog).getVisibility());
		assertTrue(activity.findViewById(R.id.catalog).isShown());
		// 目录：第二章的节锁着，要先购买；第一章第二节跳过去
		activity.findViewById(R.id.catalog).performClick();
		Intent toCatalog = shadowOf(activity).getNextStartedActivity();
		assertEquals(CatalogActivity2.class.getName(), toCatalog.getComponent().getClassName());
		CatalogActivity2 catalog = Robolectric.buildActivity(CatalogActivity2.class, toCatalog).setup().get();
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) catalog.findViewById(R.id.catalog_list);
		// 分组：卷、第一章（两节）、第二章、第三章
		list.expandGroup(1);
		list.expandGroup(2);
		list.performItemClick(null, 5, 0);
		// A locked item starts the purchase screen and leaves the catalog open, while a free item
		// finishes it with a result.
		assertEquals(ReadBuyActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
		assertFalse(catalog.isFinishing());
		list.performItemClick(null, 3, 0);
		assertTrue(catalog.isFinishing());
		shadowOf(activity).receiveResult(toCatalog, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
		// A second centre tap hides the bars again.
		tap(readView, 180, 320);
		assertFalse(activity.findViewById(R.id.catalog).isShown());

		// 第一章最后一节的最后一页再往后翻：提示购买，不进入第二章
		assertTrue(waitFor(() -> ReadView.getHtmlIndex() == 1 && pageReady()));
		// Swipes until the last page of section 1, the end of chapter one. Clearing recorded
		// starts afterwards isolates the intent produced by the next swipe.
		while (ReadView.getPageIndex() < BookCatalog.getInstance().getAllSection().get(1).pageReads.size() - 1) {
			swipeLeft(readView);
		}
		shadowOf(activity).clearNextStartedActivities();
		swipeLeft(readView);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadBuyActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1001", started.getStringExtra("bookid"));
		// The reader stays in section 1 instead of moving into the paid chapter.
		assertEquals(1, ReadView.getHtmlIndex());
	}

	/** 把服务器上的书按下载后的样子放到本机：htm 用设备 key 加密（同 BookFileDownloader） */
	private static void layOutBoughtBook(String bookId) throws Exception {
		// Constants.ANDROID_ID is set from the device key before encrypting, so the files are
		// encrypted with the value held there.
		Constants.ANDROID_ID = KeyUtil.getKeyAndroidId(RuntimeEnvironment.getApplication());
		// The source is the stub server's book data, resolved against the working directory.
		File src = new File("stubs/server/data/books/" + bookId);
		File dir = new File(Environment.getExternalStorageDirectory(), PathUtil.getPathBook() + "/" + bookId);
		deleteDir(dir);
		new File(dir, "Images").mkdirs();
		Files.copy(new File(src, "list.xml").toPath(), new File(dir, "list.xml").toPath());
		Files.copy(new File(src, "Images/pic1.png").toPath(), new File(dir, "Images/pic1.png").toPath());
		// Each htm is read as UTF-8 and rewritten through DesUtil.encrypt; list.xml and the
		// picture are copied unchanged.
		for (File f : new File(src, "htm").listFiles()) {
			String html = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			write(new File(dir, "htm/" + f.getName()), DesUtil.encrypt(html, Constants.ANDROID_ID));
		}
	}

	/** 用户 name 用图书卡买下 1001（应用的购买路径），书按下载后的样子放到本机，按书架记下的购买状态打开 */
	private static ReadActivity openBought(String name) throws Exception {
		// Buyer.logIn with a book id buys 1001 and returns the uid. The purchase state the
		// bookshelf stored for that uid becomes the isBuy extra.
		String uid = Buyer.logIn(name, "1001");
		layOutBoughtBook("1001");
		return open("1001", new BookshelfService(RuntimeEnvironment.getApplication()).selectBookShop(uid, "1001"));
	}

	private static int count(String sql, String... args) {
		// Runs a single-value count query on the app's database and closes the cursor before
		// returning.
		Cursor c = DBHelper.getInstance().getDatabase().rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** 已购书：本机加密的正文解密后分页；长按选中一行，加重点、波浪线、笔记、提问；标注列表和笔记列表列出它们 */
	@Test
	public void boughtBookReadsAndMarksHighlightWaveNoteAndAsk() throws Exception {
		ReadActivity activity = openBought("read2buyer");
		String uid = PageExtra.getUid();
		ReadView readView = readView(activity);
		// isBuy is static on ReadActivity and must be true once the bought copy is open.
		assertTrue(ReadActivity.isBuy);
		assertTrue(pageReady());
		Section first = BookCatalog.getInstance().getAllSection().get(0);
		StringBuilder text = new StringBuilder();
		// Concatenates section 0's text labels to show the encrypted text was decrypted and
		// parsed.
		for (int i = 0; i < first.cruLabels.size(); i++) {
			if (first.cruLabels.get(i) instanceof com.obdera.chinaacc.ebook.read.label.TextLabel) {
				text.append(((com.obdera.chinaacc.ebook.read.label.TextLabel) first.cruLabels.get(i)).content);
			}
		}
		assertTrue(text.toString().contains("会计的概念"));

		// 重点
		longPressLine(readView, 0);
		assertTrue(PageWordRect.getInstance().DropIsShowing());
		activity.findViewById(R.id.high_btn).performClick();
		// 波浪线
		longPressLine(readView, 30);
		activity.findViewById(R.id.line_btn).performClick();
		List<Sign> highlights = new ReadDBHelper().selectHighlightInBook(uid, "1001");
		List<Sign> waves = new ReadDBHelper().selectWavyLineInBook(uid, "1001");
		assertEquals(1, highlights.size());
		assertEquals(1, waves.size());

		// 笔记：NoteEditView 保存
		longPressLine(readView, 60);
		activity.findViewById(R.id.note_btn).performClick();
		((EditText) activity.findViewById(R.id.content_edit)).setText("资产负债要记牢");
		// The edit button saves the note, and the count query looks up its user_note row by book
		// and content.
		activity.findViewById(R.id.edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("select count(*) from user_note where book_id=? and note_content=?", "1001", "资产负债要记牢"));

		// 提问：提问框发送到服务器，问题存入 user_faq 并记下服务器的编号
		longPressLine(readView, 90);
		activity.findViewById(R.id.ask_btn).performClick();
		((EditText) activity.findViewById(R.id.content_ask)).setText("会计的概念怎么理解？");
		activity.findViewById(R.id.send_ask).performClick();
		// The question is sent asynchronously. Its row counts only once it has a faq_id and
		// is_draft '0'.
		assertTrue(waitFor(() -> count("select count(*) from user_faq where book_id=? and faq_content=? and faq_id is not null and is_draft='0'",
				"1001", "会计的概念怎么理解？") == 1));

		// 底部栏：笔记列表、标注列表（重点）
		tap(readView, 180, 320);
		activity.findViewById(R.id.note).performClick();
		Intent notes = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoteListActivity.class.getName(), notes.getComponent().getClassName());
		NoteListActivity noteList = Robolectric.buildActivity(NoteListActivity.class, notes).setup().get();
		assertEquals(1, ((ListView) noteList.findViewById(R.id.chapter_list)).getAdapter().getCount());
		activity.findViewById(R.id.sign).performClick();
		Intent signs = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignListActivity.class.getName(), signs.getComponent().getClassName());
		SignListActivity signList = Robolectric.buildActivity(SignListActivity.class, signs).setup().get();
		assertEquals(1, ((ListView) signList.findViewById(R.id.chapter_list)).getAdapter().getCount());
	}

	/** 已购书第一节的图片：单击后放大显示，放大、缩小按钮改变大小，关闭后回到正文 */
	@Test
	public void tappedPictureOpensZoomsAndCloses() throws Exception {
		ReadActivity activity = openBought("read2image");
		com.obdera.chinaacc.ebook.read.label.ImgLabel img = null;
		for (Object label : BookCatalog.getInstance().getAllSection().get(0).cruLabels) {
			if (label instanceof com.obdera.chinaacc.ebook.read.label.ImgLabel) {
				img = (com.obdera.chinaacc.ebook.read.label.ImgLabel) label;
			}
		}
		// A tap on the image label's centre opens the enlarged view.
		tap(readView(activity), img.rect.centerX(), img.rect.centerY());
		android.view.View image = activity.findViewById(R.id.show_image);
		assertTrue(image.isShown());
		int height = image.getLayoutParams().height;
		activity.findViewById(R.id.enlarge_image_btn).performClick();
		// Enlarge multiplies the height by 3 and divides by 2 in integers, for example 200 becomes
		// 300. Narrow must bring it back exactly to the start.
		assertEquals(height * 3 / 2, image.getLayoutParams().height);
		activity.findViewById(R.id.narrow_image_btn).performClick();
		assertEquals(height, image.getLayoutParams().height);
		// 两指张开放大图片，下面的正文不翻页
		pinch(activity.getWindow().getDecorView());
		assertTrue(image.getLayoutParams().height > height);
		// Page index still 0 shows the pinch never reached page turning.
		assertEquals(0, ReadView.getPageIndex());
		activity.findViewById(R.id.close_image_btn).performClick();
		// After closing, show_image is gone from the view tree, not just hidden.
		assertNull(activity.findViewById(R.id.show_image));
	}

	/** 同一处记两条笔记（合成一个标注），在笔记列表删去一条：标注没了，两个页签都不再列出这两条 */
	@Test
	public void deletingOneNoteOfATwoNoteMarkListsNeither() throws Exception {
		ReadActivity activity = openBought("read2notes");
		ReadView readView = readView(activity);
		// Both notes start from word 60, the same spot, so they join a single mark.
		for (String note : new String[] { "第一条笔记", "第二条笔记" }) {
			longPressLine(readView, 60);
			activity.findViewById(R.id.note_btn).performClick();
			((EditText) activity.findViewById(R.id.content_edit)).setText(note);
			activity.findViewById(R.id.edit).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		tap(readView, 180, 320);
		activity.findViewById(R.id.note).performClick();
		NoteListActivity noteList = Robolectric.buildActivity(NoteListActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView chapter = (ListView) noteList.findViewById(R.id.chapter_list);
		assertEquals(2, chapter.getAdapter().getCount());
		noteList.findViewById(R.id.right).performClick();
		// getView builds a fresh row view bound to item 0, and clicking its delete view acts on
		// that item.
		chapter.getAdapter().getView(0, null, chapter).findViewById(R.id.delete).performClick();
		assertEquals(0, chapter.getAdapter().getCount());
		noteList.findViewById(R.id.all).performClick();
		assertEquals(0, ((ListView) noteList.findViewById(R.id.all_list)).getAdapter().getCount());
	}

	/** 书签列表里的一条书签（位置值按库里存的写） */
	private static BookmarkActivity markList(String uid, String pidAndOffset) {
		// Sets the user and current book and loads the stub book's list.xml straight into
		// BookCatalog, so the bookmark list has a catalog without any reader being opened.
		PageExtra.setUid(uid);
		ReadActivity.cruBookId = "1001";
		BookCatalog.getInstance().setData(new File("stubs/server/data/books/1001/list.xml").getAbsolutePath(), "1001");
		Bookmark mark = new Bookmark();
		mark.setUid(uid);
		mark.setBookId("1001");
		mark.setSectionIndex(1);
		// The position value is stored exactly as given; tests use "p3" with no offset and "p3:0"
		// with one.
		mark.setPidAndOffset(pidAndOffset);
		mark.setContent("会计的职能");
		mark.setDate("2024-03-01 10:00");
		new ReadDBHelper().insertBookMark(mark);
		// visible() attaches the window so the list lays out real row views.
		return Robolectric.buildActivity(BookmarkActivity.class).setup().visible().get();
	}

	/** 位置值里没有偏移的书签：点它回到书签所在节的开头 */
	@Test
	public void bookmarkWithoutOffsetOpensItsSection() throws Exception {
		BookmarkActivity marks = markList("read2-markpid", "p3");
		ListView lv = (ListView) marks.findViewById(R.id.mark_list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(marks.isFinishing());
		Intent result = shadowOf(marks).getResultIntent();
		// pageIndex carries section index 1, and no pid extra is sent when the stored value has no
		// offset.
		assertEquals(1, result.getIntExtra("pageIndex", -1));
		assertFalse(result.hasExtra("pid"));
	}

	/** 长按书签只露出删除按钮，松手后不跳到书签 */
	@Test
	public void longPressOnBookmarkShowsDeleteAndStays() throws Exception {
		BookmarkActivity marks = markList("read2-marklong", "p3:0");
		ListView lv = (ListView) marks.findViewById(R.id.mark_list);
		// getChildAt returns a row only because visible() laid the list out.
		View row = lv.getChildAt(0);
		long down = SystemClock.uptimeMillis();
		// The same event is sent again as ACTION_UP after 800 ms of clock, making a long press at
		// the row's centre.
		MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0);
		lv.dispatchTouchEvent(e);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		e.setAction(MotionEvent.ACTION_UP);
		lv.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		assertFalse(marks.isFinishing());
	}
}
