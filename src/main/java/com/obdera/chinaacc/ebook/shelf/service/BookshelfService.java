/*
 * Reads and writes the local bookshelf tables: book_shelf holds one row per user and book, joined
 * to book for details and left-joined to book_download for download progress. Every call goes
 * through getDb(), which reopens the shared DBHelper database if it was closed. Reads share
 * queryShelf and readBook, which map rows by column name, so any query that selects the book
 * columns can reuse them. Expiry logic turns closetime into a day count with daysLeft;
 * Integer.MIN_VALUE marks a date that is missing or cannot be parsed. Every method catches and
 * prints its own exceptions, so callers get an empty list, null, false or no change.
 */
package com.obdera.chinaacc.ebook.shelf.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.entity.BookClose;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 书架数据：表book_shelf（用户的书架和已购图书、到期时间），关联book和book_download
 */
public class BookshelfService {

	/** 离到期不超过这些天时提示用户 */
	private static final int CLOSE_TIP_DAYS = 7;

	/**
	 * One day in milliseconds, 86,400,000, used by daysLeft to turn a time difference into days.
	 */
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/** 书架上的书：图书信息加书架和下载状态 */
	private static final String SHELF_SQL = "select b.*,s.isbuy,s.isshow,s.closetime,"
			+ "d.bookid as d_bookid,d.bookname as d_bookname,d.downloadurl,d.isdownload,d.loadState,d.fileSize,d.downloadsize"
			+ " from book_shelf s join book b on b.bookid=s.bookid"
			+ " left join book_download d on d.bookid=s.bookid and d.uid=s.uid";

	/**
	 * Kept between calls and replaced by getDb() when it is null or no longer open.
	 */
	private SQLiteDatabase db;

	public BookshelfService(Context context) {
		db = DBHelper.getInstance().getDatabase();
	}

	private SQLiteDatabase getDb() {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		return db;
	}

	/**
	 * 用户书架上的书，最近阅读的在前
	 */
	public List<Book> selectBookShelf(String uid) {
		// Sorting by time descending puts the book last passed to updateTime or
		// saveBookShelf(show=true) first; _id descending breaks ties so newer rows come first.
		return queryShelf(SHELF_SQL + " where s.uid=? and s.isshow=1 order by s.time desc,s._id desc",
				new String[] { uid });
	}

	/**
	 * 书架上的免费（未购买）图书，不分用户
	 */
	public List<Book> selectBookShelfFree() {
		// This query selects no d_ columns, so queryShelf attaches no DownLoadBook to these books;
		// grouping by bookid keeps one row per book when several users have it.
		return queryShelf("select b.*,s.isbuy,s.isshow,s.closetime from book_shelf s join book b on b.bookid=s.bookid"
				+ " where s.isbuy=0 and s.isshow=1 group by s.bookid order by max(s.time) desc", null);
	}

	/**
	 * 用户已购买的图书（含已移出书架的）
	 */
	public List<Book> selectBookBuyManager(String uid) {
		return queryShelf(SHELF_SQL + " where s.uid=? and s.isbuy=1 order by s.time desc,s._id desc",
				new String[] { uid });
	}

	/**
	 * Runs any shelf query whose rows carry the book columns plus isbuy, isshow and closetime. On
	 * an error the rows read so far are returned, and the cursor is always closed.
	 */
	private List<Book> queryShelf(String sql, String[] args) {
		List<Book> list = new ArrayList<Book>();
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Book book = readBook(cursor);
				book.setIsBuy(cursor.getInt(cursor.getColumnIndex("isbuy")));
				book.setIsShow(cursor.getInt(cursor.getColumnIndex("isshow")));
				book.setCloseTime(cursor.getString(cursor.getColumnIndex("closetime")));
				// getColumnIndex returns -1 when the query has no d_bookid column, as in
				// selectBookShelfFree. A null value means the left join found no book_download row
				// for this user and book. In both cases the book gets no DownLoadBook.
				int d = cursor.getColumnIndex("d_bookid");
				if (d >= 0 && !cursor.isNull(d)) {
					DownLoadBook down = new DownLoadBook();
					down.setBookId(cursor.getString(d));
					down.setBookName(cursor.getString(cursor.getColumnIndex("d_bookname")));
					down.setDownLoadPath(cursor.getString(cursor.getColumnIndex("downloadurl")));
					down.setIsDownLoad(cursor.getInt(cursor.getColumnIndex("isdownload")));
					down.setLoadState(cursor.getInt(cursor.getColumnIndex("loadState")));
					down.setFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
					down.setDownLoadSize(cursor.getInt(cursor.getColumnIndex("downloadsize")));
					book.setDownLoadBook(down);
				}
				list.add(book);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** 从book表的一行读出图书信息 */
	private Book readBook(Cursor cursor) {
		Book book = new Book();
		book.setBookId(cursor.getString(cursor.getColumnIndex("bookid")));
		book.setBookMajorId(cursor.getString(cursor.getColumnIndex("bookmajorid")));
		book.setBookTopicId(cursor.getString(cursor.getColumnIndex("booktopicid")));
		book.setBookMajorName(cursor.getString(cursor.getColumnIndex("bookmajorname")));
		book.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));
		book.setBookUrl(cursor.getString(cursor.getColumnIndex("bookurl")));
		book.setBookAuthor(cursor.getString(cursor.getColumnIndex("bookauthor")));
		book.setBookIntroAuthor(cursor.getString(cursor.getColumnIndex("bookintroauthor")));
		book.setBookPublisher(cursor.getString(cursor.getColumnIndex("bookpublisher")));
		book.setBookPublishDate(cursor.getString(cursor.getColumnIndex("bookpublishdate")));
		book.setBookPage(cursor.getString(cursor.getColumnIndex("bookpage")));
		book.setBookContent(cursor.getString(cursor.getColumnIndex("bookcontent")));
		book.setBookInitPrice(cursor.getString(cursor.getColumnIndex("bookinitprice")));
		book.setBookPrice(cursor.getString(cursor.getColumnIndex("bookprice")));
		book.setBookRecommend(cursor.getString(cursor.getColumnIndex("bookrecommend")));
		book.setBookCanUseCard(cursor.getInt(cursor.getColumnIndex("bookcanusecard")));
		book.setBookOos(cursor.getInt(cursor.getColumnIndex("bookoos")));
		book.setBookIsbn(cursor.getString(cursor.getColumnIndex("bookisbn")));
		return book;
	}

	/**
	 * 按id查图书信息，没有时返回null
	 */
	public Book selectreadBook(String bookid) {
		Book book = null;
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery("select * from book where bookid=?", new String[] { bookid });
			if (cursor.moveToFirst()) {
				book = readBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return book;
	}

	/**
	 * 保存用户书架上的书：已有时只更新购买状态和到期时间
	 */
	public void insertBookShelf(int isBuy, String uid, String bookid, String time, String closeTime) {
		saveBookShelf(isBuy, uid, bookid, time, closeTime, false);
	}

	/**
	 * 选专业后保存用户的书：已有时还放回书架并排到前面
	 */
	public void insertBookShelf_Major(int isBuy, String uid, String bookid, String time, String closeTime) {
		saveBookShelf(isBuy, uid, bookid, time, closeTime, true);
	}

	/**
	 * Keeps at most one book_shelf row per uid and bookid by checking first and then updating or
	 * inserting. With show true an existing row is also put back on the shelf and given the new
	 * time, so it sorts first. A new row always starts shown, with closetag 0, so
	 * selectCloseBookTime can still warn about it.
	 */
	private void saveBookShelf(int isBuy, String uid, String bookid, String time, String closeTime,
			boolean show) {
		try {
			if (hasRow("select _id from book_shelf where uid=? and bookid=?", new String[] { uid, bookid })) {
				if (show) {
					getDb().execSQL("update book_shelf set isbuy=?,closetime=?,isshow=1,time=? where uid=? and bookid=?",
							new Object[] { isBuy, closeTime, time, uid, bookid });
				} else {
					getDb().execSQL("update book_shelf set isbuy=?,closetime=? where uid=? and bookid=?",
							new Object[] { isBuy, closeTime, uid, bookid });
				}
			} else {
				getDb().execSQL("insert into book_shelf(uid,bookid,isbuy,isshow,time,closetime,closetag) values (?,?,?,1,?,?,0)",
						new Object[] { uid, bookid, isBuy, time, closeTime });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the row count matters. On a query error it returns false, so callers treat the row as
	 * absent.
	 */
	private boolean hasRow(String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, args);
			return cursor.getCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 已购图书过了到期日，从书架删除
	 */
	public void deleteBookCloseTime(String bookid, String uid) {
		// A missing or unparsable close time yields Integer.MIN_VALUE, which the check below
		// excludes, so such rows are never deleted. A close date of today gives 0 and is kept;
		// only dates already past are removed.
		String closeTime = selectBookidCloseTime(bookid, uid);
		int days = daysLeft(closeTime);
		if (days < 0 && days != Integer.MIN_VALUE) {
			try {
				// isbuy=1 limits the delete to bought copies, so a free book with the same id
				// stays on the shelf.
				getDb().execSQL("delete from book_shelf where uid=? and bookid=? and isbuy=1",
						new Object[] { uid, bookid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 已购图书的到期时间，没有时返回null
	 */
	public String selectBookidCloseTime(String bookid, String uid) {
		// Returns the first matching row; saveBookShelf keeps at most one row per uid and bookid.
		String time = null;
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery("select closetime from book_shelf where bookid=? and uid=?",
					new String[] { bookid, uid });
			if (cursor.moveToFirst()) {
				time = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return time;
	}

	/**
	 * 快到期（不超过CLOSE_TIP_DAYS天）且还没提示过的已购图书
	 */
	public List<BookClose> selectCloseBookTime(String uid) {
		List<BookClose> list = new ArrayList<BookClose>();
		Cursor cursor = null;
		try {
			// The left join keeps a bought book even if it has no row in book, in which case its
			// name is null. closetag=0 skips books already marked by insterCloseTimeTag, so each
			// book is reported once if that method is called after the warning.
			cursor = getDb().rawQuery("select s.bookid,s.closetime,b.bookname from book_shelf s left join book b on b.bookid=s.bookid"
					+ " where s.uid=? and s.isbuy=1 and s.closetag=0", new String[] { uid });
			while (cursor.moveToNext()) {
				int days = daysLeft(cursor.getString(1));
				// The range 0 to 7 keeps books expiring today through a week from now and leaves
				// out expired books and unparsable dates (Integer.MIN_VALUE). For example, a close
				// date 3 days ahead gives 3 and is listed; 8 days ahead is not.
				if (days >= 0 && days <= CLOSE_TIP_DAYS) {
					BookClose close = new BookClose();
					close.setBookid(cursor.getString(0));
					close.setBookName(cursor.getString(2));
					close.setBookClostTime(String.valueOf(days));
					list.add(close);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 记下已提示过到期
	 */
	public void insterCloseTimeTag(String uid, String bookid) {
		try {
			// Sets closetag for this user and book only, which removes it from later
			// selectCloseBookTime results until a new row is inserted.
			getDb().execSQL("update book_shelf set closetag=1 where uid=? and bookid=?", new Object[] { uid, bookid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 到期日（yyyy-MM-dd开头）距今天的天数，无法解析时返回Integer.MIN_VALUE
	 */
	private int daysLeft(String closeTime) {
		// Fewer than 10 characters cannot hold the yyyy-MM-dd prefix that is parsed, so it is
		// treated as unparsable.
		if (StringUtil.isEmpty(closeTime) || closeTime.length() < 10) {
			return Integer.MIN_VALUE;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date close = sdf.parse(closeTime.substring(0, 10));
			// Formatting and re-parsing the current date drops the time of day, so both values are
			// local midnights.
			Date today = sdf.parse(sdf.format(new Date()));
			// Rounding absorbs a 23- or 25-hour day around a clock change. For example, a 71-hour
			// gap is 2.96 days and rounds to 3, while a 24-hour gap gives 1 and the same date
			// gives 0; a past date gives a negative number.
			return (int) Math.round((close.getTime() - today.getTime()) / (double) ONE_DAY);
		} catch (ParseException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * 记下阅读时间，书架按它排序
	 */
	public void updateTime(String bookid) {
		try {
			// Applies to the current user from PageExtra, not to a uid argument, and
			// selectBookShelf sorts on this column descending, so the book moves to the top.
			getDb().execSQL("update book_shelf set time=? where uid=? and bookid=?",
					new Object[] { DateUtil.getString(new Date()), PageExtra.getUid(), bookid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从书架删除（只是不再显示，已购记录还在）
	 */
	public void changBookDownLoad(String bookid, String uid) {
		// Only isshow changes, so a bought book still appears in selectBookBuyManager, which
		// filters on isbuy alone.
		bookManager(uid, bookid, 0);
	}

	/**
	 * 移出（0）或放回（1）书架
	 */
	public void bookManager(String uid, String bookid, int isShow) {
		try {
			getDb().execSQL("update book_shelf set isshow=? where uid=? and bookid=?", new Object[] { isShow, uid, bookid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户书架上的书全部移出
	 */
	public void updateBookShelfCancel(String uid) {
		try {
			getDb().execSQL("update book_shelf set isshow=0 where uid=?", new Object[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载状态清零（未下载）
	 */
	public void resetBookDownLoadState(String bookid) {
		try {
			// Resets every book_download row for the book, for all users, since the filter is only
			// bookid.
			getDb().execSQL("update book_download set loadState=0,downloadsize=0,fileSize=0 where bookid=?",
					new Object[] { bookid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 程序重新启动时，上次没下完的书改为暂停（已下了一部分）或未下载
	 */
	public void queryAndUpdateDownloading() {
		try {
			// The order matters: rows that had started (downloadsize above 0) are first set to
			// paused (4), and the next statement sets the remaining downloading or waiting rows to
			// not downloaded (0). With the statements swapped, every row would end at 0.
			getDb().execSQL("update book_download set loadState=4 where loadState in (2,3) and downloadsize>0");
			getDb().execSQL("update book_download set loadState=0 where loadState in (2,3)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空书架和下载表，并删除SD卡上已下载图书的文件夹（注销时）
	 */
	public void deleteBookShelfAndBookDownload() {
		try {
			// Folders are removed before the rows are deleted, because their ids come from
			// book_download; distinct removes each folder once even if several users downloaded
			// the book.
			Cursor cursor = getDb().rawQuery("select distinct bookid from book_download", null);
			while (cursor.moveToNext()) {
				Book book = new Book();
				book.setBookId(cursor.getString(0));
				AppUtil.delFolder(book);
			}
			cursor.close();
			getDb().execSQL("delete from book_shelf");
			getDb().execSQL("delete from book_download");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否已购买
	 */
	public boolean selectBookShop(String uid, String bookid) {
		return hasRow("select _id from book_shelf where uid=? and bookid=? and isbuy=1", new String[] { uid, bookid });
	}

	/**
	 * 书架上是否有书
	 */
	public boolean isNollBookShelf(String uid) {
		return hasRow("select _id from book_shelf where uid=? and isshow=1", new String[] { uid });
	}

	/**
	 * 已购图书的id，逗号分隔
	 */
	public String selectBookid(String uid) {
		// Builds a list such as "12,34" with no trailing comma; it is an empty string when the
		// user has bought nothing or the query fails.
		StringBuilder ids = new StringBuilder();
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery("select distinct bookid from book_shelf where uid=? and isbuy=1", new String[] { uid });
			while (cursor.moveToNext()) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids.toString();
	}
}
