/*
 * Runs BookshelfService against the singleton DBHelper database, which setUp empties and seeds
 * with books b1–b3 so that shelf rows have names to join. The tests cover shelf order with the
 * joined download record, hiding and re-showing a book, purchase lookups, close-date warnings with
 * removal of expired books, and how unfinished downloads are reset on restart. Close dates come
 * from day(offset) and are relative to today, so books meant to be valid never expire as real time
 * passes.
 */
package com.obdera.chinaacc.ebook.shelf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookService;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.entity.BookClose;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.service.DownLoadBookService;
import com.obdera.frame.db.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookshelfServiceTest {
	/**
	 * Milliseconds in one day, declared long so that offset * DAY is done in long arithmetic and
	 * cannot overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private BookshelfService service;

	@Before
	public void setUp() {
		// The database is a process-wide singleton, so rows left by one test would leak into the
		// next without these deletes.
		DBHelper.getInstance().getDatabase().execSQL("delete from book_shelf");
		DBHelper.getInstance().getDatabase().execSQL("delete from book_download");
		DBHelper.getInstance().getDatabase().execSQL("delete from book");
		service = new BookshelfService(RuntimeEnvironment.getApplication());
		for (String id : new String[] { "b1", "b2", "b3" }) {
			Book b = new Book();
			b.setBookId(id);
			b.setBookName("书" + id);
			new BookService(RuntimeEnvironment.getApplication()).insertBook(b);
		}
	}

	/**
	 * Formats today plus offset days as yyyy-MM-dd; for example, day(3) is three days ahead and
	 * day(-1) is yesterday.
	 */
	private static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * DAY));
	}

	/** 书架：显示的书带下载记录，最近读的在前；移出后不在书架但仍算已购 */
	@Test
	public void shelfListsShownBooksWithDownloadState() {
		service.insertBookShelf(1, "u1", "b1", "2020-01-01 10:00:00", day(100));
		service.insertBookShelf(0, "u1", "b2", "2020-01-02 10:00:00", "");
		DownLoadBook d = new DownLoadBook();
		d.setBookId("b1");
		d.setBookName("书b1");
		d.setDownLoadPath("http://127.0.0.1/b1.zip");
		new DownLoadBookService(RuntimeEnvironment.getApplication()).insertDown("u1", d);

		// b2 comes first because its last-read time is later; only b1 has a download row, so b2's
		// download book is null.
		List<Book> shelf = service.selectBookShelf("u1");
		assertEquals(2, shelf.size());
		assertEquals("b2", shelf.get(0).getBookId());
		assertNull(shelf.get(0).getDownLoadBook());
		assertEquals(1, shelf.get(1).getIsBuy());
		assertEquals("http://127.0.0.1/b1.zip", shelf.get(1).getDownLoadBook().getDownLoadPath());
		// With one bought and one unbought book on the shelf, the free list holds one entry.
		assertEquals(1, service.selectBookShelfFree().size());

		// updateTime takes only a book id and reads the user from PageExtra, so the uid must be
		// set first; it moves b1 to the front.
		PageExtra.setUid("u1");
		service.updateTime("b1");
		assertEquals("b1", service.selectBookShelf("u1").get(0).getBookId());

		// Hiding b1 sets isShow to 0 and drops it from the shelf list. It still counts as bought
		// for u1, but not for u2, and the unbought b2 is not bought.
		service.changBookDownLoad("b1", "u1");
		assertEquals(1, service.selectBookShelf("u1").size());
		assertTrue(service.selectBookShop("u1", "b1"));
		assertFalse(service.selectBookShop("u1", "b2"));
		assertFalse(service.selectBookShop("u2", "b1"));
		assertEquals("b1", service.selectBookid("u1"));
		assertEquals(0, service.selectBookBuyManager("u1").get(0).getIsShow());
		// Flag 1 shows b1 on the shelf again.
		service.bookManager("u1", "b1", 1);
		assertEquals(2, service.selectBookShelf("u1").size());
		// Returns true for u1, which has shelf rows, and false for u2, which has none.
		assertTrue(service.isNollBookShelf("u1"));
		assertFalse(service.isNollBookShelf("u2"));
	}

	/** 快到期的已购书提示一次；过期的已购书从书架删除 */
	@Test
	public void closeTimeWarnsOnceAndDropsExpiredBooks() {
		// Close dates are 3, 30 and −1 days away. Only b1 is reported, with "3" days remaining; b2
		// is too far off and b3 has already passed.
		service.insertBookShelf(1, "u1", "b1", "2020-01-01 10:00:00", day(3));
		service.insertBookShelf(1, "u1", "b2", "2020-01-01 10:00:00", day(30));
		service.insertBookShelf(1, "u1", "b3", "2020-01-01 10:00:00", day(-1));

		List<BookClose> close = service.selectCloseBookTime("u1");
		assertEquals(1, close.size());
		assertEquals("b1", close.get(0).getBookid());
		assertEquals("书b1", close.get(0).getBookName());
		assertEquals("3", close.get(0).getBookClostTime());
		// Tagging records that the warning was given, so b1 is not reported a second time.
		service.insterCloseTimeTag("u1", "b1");
		assertTrue(service.selectCloseBookTime("u1").isEmpty());

		// Only the expired b3 is removed: b2 keeps its close-time row, and b3 no longer counts as
		// bought.
		service.deleteBookCloseTime("b2", "u1");
		service.deleteBookCloseTime("b3", "u1");
		assertNotNull(service.selectBookidCloseTime("b2", "u1"));
		assertNull(service.selectBookidCloseTime("b3", "u1"));
		assertFalse(service.selectBookShop("u1", "b3"));
	}

	/** 重新启动时没下完的书：下了一部分的为暂停(4)，没开始的为未下载(0) */
	@Test
	public void restartTurnsUnfinishedDownloadsIntoPausedOrNone() {
		service.insertBookShelf(1, "u1", "b1", "2020-01-01 10:00:00", day(100));
		service.insertBookShelf(1, "u1", "b2", "2020-01-01 10:00:00", day(100));
		DownLoadBookService down = new DownLoadBookService(RuntimeEnvironment.getApplication());
		for (String id : new String[] { "b1", "b2" }) {
			DownLoadBook d = new DownLoadBook();
			d.setBookId(id);
			d.setDownLoadPath("http://127.0.0.1/" + id + ".zip");
			down.insertDown("u1", d);
		}
		// Raw SQL puts b1 in state 2 with 100 bytes downloaded and b2 in state 3 with none, as if
		// the app had stopped mid-download.
		DBHelper.getInstance().getDatabase().execSQL("update book_download set loadState=2,downloadsize=100 where bookid='b1'");
		DBHelper.getInstance().getDatabase().execSQL("update book_download set loadState=3 where bookid='b2'");

		service.queryAndUpdateDownloading();
		List<Book> shelf = service.selectBookShelf("u1");
		for (Book b : shelf) {
			// b1, which had bytes downloaded, becomes paused (4); b2, which had none, falls back
			// to not downloaded (0).
			assertEquals("b1".equals(b.getBookId()) ? 4 : 0, b.getDownLoadBook().getLoadState());
		}
	}
}
