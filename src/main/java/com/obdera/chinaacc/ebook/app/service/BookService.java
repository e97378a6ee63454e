/*
 * Reads and writes rows of the book table, keyed by bookid, on the database handle supplied by
 * DBHelper. Every method fetches a new handle if the cached one is closed. Every method also
 * catches and prints exceptions instead of throwing, so callers notice failures only through
 * selectBook returning false, or not at all. BookThread pairs selectBook with insertBook or
 * updateBook to upsert each downloaded book.
 */
package com.obdera.chinaacc.ebook.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

public class BookService {

	private SQLiteDatabase db = null;

	public BookService(Context context) {

		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * insert book to database
	 * 
	 * @param book
	 */
	public void insertBook(Book book) {
		try {
			// The 18 columns, the 18 placeholders and the args order must line up one to one.
			String sql = "insert into book(bookid,bookmajorid,booktopicid,bookmajorname,bookname,bookurl,bookauthor,bookintroauthor,bookpublisher,"
					+ "bookpublishdate,bookpage,bookcontent,bookinitprice,bookprice,bookrecommend,bookcanusecard,bookoos,bookisbn)"
					+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Object[] args = { book.getBookId(), book.getBookMajorId(), book.getBookTopicId(), book.getBookMajorName(), book.getBookName(),
					book.getBookUrl(), book.getBookAuthor(), book.getBookIntroAuthor(), book.getBookPublisher(), book.getBookPublishDate(),
					book.getBookPage(), book.getBookContent(), book.getBookInitPrice(), book.getBookPrice(), book.getBookRecommend(),
					book.getBookCanUseCard(), book.getBookOos(), book.getBookIsbn() };

			// If the handle cached by the constructor has been closed, a new one is fetched from
			// DBHelper before the statement runs.
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Determine whether the database contains the data
	 * 
	 * @param bookid
	 * 
	 * @return true if contains;false if not contains
	 */
	public boolean selectBook(String bookid) {
		// A presence check only: any row count above zero means true. A failed query also yields
		// false, which leads BookThread to attempt an insert.
		boolean has = false;
		String[] arg = { bookid };
		String sql = "select * from book where bookid=?";
		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return has;
		}
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				has = true;
			}
			cursor.close();
		}
		return has;
	}

	/**
	 * update
	 * 
	 * @param book
	 */
	public void updateBook(Book book) {
		try {
			String sql = "update book set bookmajorid=?,booktopicid=?,bookmajorname=?,bookname=?,bookurl=?,bookauthor=?,bookintroauthor=?,"
					+ "bookpublisher=?,bookpublishdate=?,bookpage=?,bookcontent=?,bookinitprice=?,bookprice=?,bookrecommend=?,bookcanusecard=?,"
					+ "bookoos=?,bookisbn=? where bookid=?";
			// Holds the same values as insertBook, but bookid moves to the end because the
			// placeholder in the where clause is the final ?.
			Object[] args = { book.getBookMajorId(), book.getBookTopicId(), book.getBookMajorName(), book.getBookName(), book.getBookUrl(),
					book.getBookAuthor(), book.getBookIntroAuthor(), book.getBookPublisher(), book.getBookPublishDate(), book.getBookPage(),
					book.getBookContent(), book.getBookInitPrice(), book.getBookPrice(), book.getBookRecommend(), book.getBookCanUseCard(),
					book.getBookOos(), book.getBookIsbn(), book.getBookId() };

			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean delete(String bookid) {
		boolean b = false;
		// Returns true whenever StringUtil.isNotNull accepts bookid, even if the delete throws or
		// matches no row; otherwise no statement runs and the result is false.
		if (StringUtil.isNotNull(bookid)) {
			b = true;
			try {
				String[] arg = { bookid };
				String sql = "delete from book where bookid = ?";
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return b;
	}
}
