/*
 * Drives the bookshelf in MainActivity end to end. A user who owns book 1002 is logged in, and the
 * activity syncs the bought and recommended books onto the shelf. The tests then click and
 * long-press covers. Syncing, downloading and deleting run off the test thread, so each step polls
 * with await, which idles the main looper between sleeps. Shelf state is read back from the
 * database through shelfBook, not from views. cover maps a book's position in the shelf list to
 * its view using the row tag and the column id.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.shelf.download.BookDownloadService;
import com.obdera.chinaacc.ebook.shelf.download.DownloadService;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.ui.Buyer;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.shopping.ui.BookDetailsActivity;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * 书架：登录用户同步已购图书（getUserOrderBook → BookThread → getdownEbookURL → DownLoadBookThrad），
 * 点书下载（暂停、继续、下载服务解压），读书，长按对话框（详情、购买、删除）
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfActivityTest {

	/**
	 * Polls up to 500 times with 20 ms sleeps, about ten seconds in all, and idles the main looper
	 * each round so posted callbacks run; it fails if the condition is still false at the end.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** 注册一个用户，在应用的图书卡验证页开通一本书，登录 */
	private static String userOwning(String name, String bookId) throws InterruptedException {
		// The user data flag and the major id are written before the activity is built, because
		// the activity reads them during setup.
		String uid = Buyer.logIn(name, bookId);
		PageExtra.setUserData(true);
		Preference.getInstance().writeMajorid("1");
		return uid;
	}

	/** 书架上第 index 本书的封面 */
	private static View cover(MainActivity main, String bookId) {
		// The shelf list must contain the book: if the id is missing, the while loop runs past the
		// end and get throws.
		List<Book> shelf = new BookshelfService(main).selectBookShelf(PageExtra.getUid());
		int index = 0;
		while (!shelf.get(index).getBookId().equals(bookId)) {
			index++;
		}
		ViewGroup list = (ViewGroup) main.findViewById(R.id.bookshelf_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Two books share a row: an even index uses book_0 and an odd one book_1, in the row
			// whose cover tag is index/2. For example, index 3 is the book_1 view in the row
			// tagged 1.
			View v = list.getChildAt(i).findViewById(index % 2 == 0 ? R.id.book_0 : R.id.book_1);
			if (v != null && Integer.valueOf(index / 2).equals(v.getTag())) {
				return v;
			}
		}
		throw new AssertionError("no cover for " + bookId);
	}

	/**
	 * Returns null when the book is not on the user's shelf; the sync waits and the deletion check
	 * depend on that.
	 */
	private static Book shelfBook(String uid, String bookId) {
		for (Book b : new BookshelfService(RuntimeEnvironment.getApplication()).selectBookShelf(uid)) {
			if (bookId.equals(b.getBookId())) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void syncDownloadAndReadABoughtBook() throws Exception {
		String uid = userOwning("shelfreader", "1002");
		// setup() creates, starts and resumes the activity, and that starts the sync the next
		// await waits for.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 同步：已购的书带下载地址，推荐的书（未购）也上书架
		await(() -> shelfBook(uid, "1002") != null && shelfBook(uid, "1002").getDownLoadBook() != null
				&& main.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
		// After the sync, the owned 1002 is bought and the recommended 1001 is not; 1002 has a
		// download row in state 0.
		assertEquals(1, shelfBook(uid, "1002").getIsBuy());
		assertEquals(0, shelfBook(uid, "1001").getIsBuy());
		assertEquals(0, shelfBook(uid, "1002").getDownLoadBook().getLoadState());

		// 点击开始下载，再点暂停，再点继续
		Application app = RuntimeEnvironment.getApplication();
		// Each click moves the state: 0 to 2 (and starts BookDownloadService), 2 to 4 on pause, 4
		// back to 2 on resume.
		cover(main, "1002").performClick();
		assertEquals(2, shelfBook(uid, "1002").getDownLoadBook().getLoadState());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BookDownloadService.class.getName(), service.getComponent().getClassName());
		cover(main, "1002").performClick();
		assertEquals(4, shelfBook(uid, "1002").getDownLoadBook().getLoadState());
		cover(main, "1002").performClick();
		assertEquals(2, shelfBook(uid, "1002").getDownLoadBook().getLoadState());

		// 下载服务取队列下载（默认只在Wi-Fi下载，要有存储卡和空间）、解压，书架收到完成广播
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The mounted state and the registered StatFs block counts for the download path give the
		// service storage with room to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(new File(Environment.getExternalStorageDirectory(), PathUtil.getPathBookDownload()),
				100000, 100000, 100000);
		// The service is built from the intent the click started, and onStartCommand is called
		// directly; state 1 marks the end of the download and unpacking.
		Robolectric.buildService(BookDownloadService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		await(() -> shelfBook(uid, "1002").getDownLoadBook().getLoadState() == 1);
		File bookDir = new File(Environment.getExternalStorageDirectory(), PathUtil.getPathBook() + "/1002");
		assertTrue(new File(bookDir, "list.xml").isFile());
		assertTrue(new File(bookDir, "htm").list().length > 0);

		// 已下载的书点击阅读
		shadowOf(Looper.getMainLooper()).idle();
		// A book in state 1 opens ReadActivity, passing its id and isBuy true instead of starting
		// a download.
		cover(main, "1002").performClick();
		Intent read = shadowOf(main).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("1002", read.getStringExtra("bookId"));
		assertTrue(read.getBooleanExtra("isBuy", false));
	}

	@Test
	public void longPressDialogShowsDetailBuysAndDeletes() throws Exception {
		String uid = userOwning("shelfkeeper", "1002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> shelfBook(uid, "1002") != null && shelfBook(uid, "1002").getDownLoadBook() != null
				&& main.findViewById(R.id.ll_progress).getVisibility() == View.GONE);

		// 详情
		assertTrue(cover(main, "1001").performLongClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.bookdetail).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", ((Book) detail.getSerializableExtra("book")).getBookId());
		// 未购的书：加入购物车去购买
		cover(main, "1001").performLongClick();
		// For the unbought 1001, buy opens ReadBuyActivity and adds the book to the
		// HasSelectedService selection.
		ShadowDialog.getLatestDialog().findViewById(R.id.bookbuy).performClick();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(ReadBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1001", buy.getStringExtra("bookid"));
		assertTrue(new HasSelectedService(main).selectHas().stream().anyMatch(h -> "1001".equals(h.getBookShopId())));
		// 已购的书：只提示已购买
		cover(main, "1002").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bookbuy).performClick();
		// For the bought 1002, buy starts no activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// 删除：确认后不在书架上
		cover(main, "1002").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bookdelete).performClick();
		// The delete confirmation comes from NiftyDialogBuilder.getInstance for the same activity;
		// it must be showing before nifty_button2 confirms it.
		NiftyDialogBuilder confirm = NiftyDialogBuilder.getInstance(main);
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.nifty_button2).performClick();
		// The removal finishes in the background, so the check polls until shelfBook returns null
		// and only then expects the dialog to be closed.
		await(() -> shelfBook(uid, "1002") == null);
		assertFalse(confirm.isShowing());
	}

	/** 大书（60 MB）下载到一半时回到书架：显示 45%（进度只占 0–90） */
	@Test
	public void halfOfABigDownloadShowsItsProgress() throws Exception {
		String uid = userOwning("shelfbig", "1002");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		await(() -> shelfBook(uid, "1002") != null && shelfBook(uid, "1002").getDownLoadBook() != null
				&& main.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
		// 下载服务记下的总长和已下载长度
		DownloadService sizes = new DownloadService(main);
		// Half of a 60,000,000-byte total is downloaded. Pausing and resuming rebuilds the shelf,
		// and 0.5 of the 0–90 progress range gives 45%.
		sizes.updateSize("1002", 60000000);
		sizes.updateDownloadedSize("1002", 30000000);
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Climbs from the cover to the first ancestor that contains download_textpro_0, which is
		// the row. The text view is then picked by the cover's column: book_0 uses
		// download_textpro_0 and book_1 uses download_textpro_1.
		View row = (View) cover(main, "1002").getParent();
		while (row.findViewById(R.id.download_textpro_0) == null) {
			row = (View) row.getParent();
		}
		TextView text = (TextView) row.findViewById(
				cover(main, "1002").getId() == R.id.book_0 ? R.id.download_textpro_0 : R.id.download_textpro_1);
		assertEquals("45%", text.getText().toString());
	}
}
