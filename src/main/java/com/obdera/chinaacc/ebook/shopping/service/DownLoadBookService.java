/*
 * Reads and writes per-user download records in the book_download table, plus progress rows in
 * book_download_problem, through one SQLiteDatabase handle taken from the DBHelper singleton.
 * Before each statement a method fetches the handle again from DBHelper if it has been closed, so
 * callers need no open or close order. Insert and full update first check for an existing (uid,
 * bookid) row with selectBook, so insertDown only adds new pairs and updateDownLoad only changes
 * existing ones. SQLite errors are printed and swallowed: writes then do nothing, and queries
 * return false or null.
 */
package com.obdera.chinaacc.ebook.shopping.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadBookService {
	/**
	 * Shared by every method, and replaced with a fresh handle from DBHelper whenever a method
	 * finds it closed.
	 */
	private SQLiteDatabase db;

	public DownLoadBookService(Context context) {
		this.db = DBHelper.getInstance().getDatabase();
	}

	/****
	 * 插入已下载数据
	 * 
	 * @param downloadBook
	 */
	public void insertDown(String uid, DownLoadBook downloadBook) {
		// An existing (uid, bookid) row means nothing is written, and the stored row is not
		// updated here either.
		boolean hasBook = selectBook(downloadBook.getBookId(), uid);
		if (!hasBook) {
			try {
				String sql = "insert into book_download(uid,bookname,bookid,downloadurl,isdownload,loadState,fileSize,downloadsize) values (?,?,?,?,?,?,?,?)";
				// loadState, fileSize and downloadsize always start at 0 on insert; of the flags,
				// only isdownload comes from the entity.
				Object[] obj = new Object[] { uid, downloadBook.getBookName(),
						downloadBook.getBookId(),
						downloadBook.getDownLoadPath(),
						downloadBook.getIsDownLoad(), 0, 0, 0 };
				// Every method repeats this check, so a handle closed elsewhere is replaced before
				// use.
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites every column except uid and bookid for an existing row; a missing row stays
	 * missing, so new books must go through insertDown first.
	 */
	public void updateDownLoad(String uid, DownLoadBook downloadBook) {
		try {
			boolean hasBook = selectBook(downloadBook.getBookId(), uid);
			if (hasBook) {
				String sql = "update book_download set bookname=?,downloadurl=?,isdownload=?,loadState=?,fileSize=?,downloadsize=?  where uid= ? and bookid=?";
				Object[] args = new Object[] { downloadBook.getBookName(),
						downloadBook.getDownLoadPath(),
						downloadBook.getIsDownLoad(),
						downloadBook.getLoadState(),
						downloadBook.getFileSize(),
						downloadBook.getDownLoadSize(), uid,
						downloadBook.getBookId() };
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 更新是否下载完成
	 */
	public void updateDown(String uid, String bookid, int isdownload) {
		// Changes only the isdownload flag; if no row matches the pair, the statement changes
		// nothing.
		try {
			String sql = "update book_download set isdownload=? where uid= ? and bookid=?";
			Object[] args = new Object[] { isdownload, uid, bookid };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询是否下载完成了
	 * 
	 * @param bookid
	 * @return
	 */
	public boolean selectIsDownLoad(String uid, String bookid) {
		boolean has = false;
		String[] arg = null;
		Cursor cursor = null;
		arg = new String[] { bookid, uid };
		String sql = "select isdownload from book_download where bookid=? and uid=?";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return has;
		}
		// The result is true only when the stored isdownload is exactly 1; 0, any other value, no
		// row or a query error all give false.
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				int cur = cursor.getInt(cursor.getColumnIndex("isdownload"));
				if (1 == cur) {
					has = true;
				}
			}
		}
		cursor.close();
		return has;
	}

	/**
	 * 查询那些书需要请求下载地址
	 * 
	 * @param uid
	 * @return
	 */
	public List<DownLoadBook> selectDownTapy(String uid) {
		ArrayList<DownLoadBook> hasSelects = null;
		Cursor cursor = null;
		String[] arg = new String[] { uid };
		String sql = "select * from book_download where  uid=? and isdownload='0' ";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return hasSelects;
		}
		// Gives null, not an empty list, when the user has no rows with isdownload 0, so callers
		// must check for null. Each item carries only bookid, bookname and downloadurl.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				hasSelects = new ArrayList<DownLoadBook>();
				do {
					DownLoadBook hasSelect = new DownLoadBook();
					hasSelect.setBookId(cursor.getString(cursor
							.getColumnIndex("bookid")));
					hasSelect.setBookName(cursor.getString(cursor
							.getColumnIndex("bookname")));
					hasSelect.setDownLoadPath(cursor.getString(cursor
							.getColumnIndex("downloadurl")));
					hasSelects.add(hasSelect);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return hasSelects;
	}

	/**
	 * 查询书籍是否存在于数据库里
	 * 
	 * @param bookid
	 * @return
	 */
	public boolean selectBook(String bookid, String uid) {
		boolean has = false;
		String[] arg = null;
		Cursor cursor = null;
		arg = new String[] { bookid, uid };
		// Any matching row counts, whatever its columns hold; insertDown and updateDownLoad use
		// this as their existence guard.
		String sql = "select * from book_download where bookid=? and uid=?";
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
	 * 根据bookid查询书的内容
	 * 
	 * @param bookid
	 * @return
	 */
	public DownLoadBook selectDownLoadBook(String uid, String bookid) {
		DownLoadBook book = null;
		String[] arg = new String[] { uid, bookid };
		String sql = "select * from book_download where  uid=? and bookid=?";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return book;
		}
		// Only the first matching row is read, and loadState, fileSize and downloadsize are not
		// copied into the entity.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			book = new DownLoadBook();
			book.setBookId(cursor.getString(cursor.getColumnIndex("bookid")));
			book.setBookName(cursor.getString(cursor
					.getColumnIndex("bookname")));
			book.setDownLoadPath(cursor.getString(cursor
					.getColumnIndex("downloadurl")));
			book.setIsDownLoad(cursor.getInt(cursor
					.getColumnIndex("isdownload")));
		}
		cursor.close();
		return book;
	}

	/**
	 * 查询本地书籍
	 * 
	 * @return
	 */
	public ArrayList<DownLoadBook> selectDownLoadBooks(String uid) {
		ArrayList<DownLoadBook> list = null;
		Cursor cursor = null;
		String[] arg = new String[] { uid };
		String sql = "select * from book_download where  uid=?";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		// As in selectDownTapy, a user with no rows gets null rather than an empty list.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				list = new ArrayList<DownLoadBook>();
				do {
					DownLoadBook hasSelect = new DownLoadBook();
					hasSelect.setBookId(cursor.getString(cursor
							.getColumnIndex("bookid")));
					hasSelect.setBookName(cursor.getString(cursor
							.getColumnIndex("bookname")));
					hasSelect.setDownLoadPath(cursor.getString(cursor
							.getColumnIndex("downloadurl")));
					hasSelect.setIsDownLoad(cursor.getInt(cursor
							.getColumnIndex("isdownload")));
					list.add(hasSelect);
				} while (cursor.moveToNext());
			}

		}
		cursor.close();
		return list;
	}

	/**
	 * 删除已下载书籍
	 * 
	 * @param bookid
	 * @return
	 */
	public boolean deleteDownLoadBook(String bookid) {
		// The statement has no uid condition, so it removes the book for every user. The result is
		// false only when StringUtil.isNotNull rejects bookid; an exception from the delete is
		// printed and still leaves true.
		boolean success = true;
		if (StringUtil.isNotNull(bookid)) {
			try {
				String sql = "delete from book_download where bookid = ?";
				String[] arg = new String[] { bookid };
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Adds a book_download_problem row holding endIndex and the flag without any existence check,
	 * so repeated calls for one pair are not filtered here.
	 */
	public void insertProblemDown(String uid, String bookid, String endIndex,
			int isdownload) {
		try {
			String sql = "insert into book_download_problem(uid,bookid,bookid,endindex,isdownload) values (?,?,?,?,?)";
			Object[] obj = new Object[] { uid, bookid, bookid, endIndex,
					isdownload };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets endindex and isdownload on an existing problem row; nothing is inserted if the pair has
	 * no row.
	 */
	public void updateProblemDown(String uid, String bookid, String endIndex,
			int isdownload) {
		try {
			String sql = "update book_download_problem set endindex=?,isdownload=? where uid= ? and bookid=?";
			Object[] args = new Object[] { endIndex, isdownload, uid, bookid };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only the two size columns, so progress updates leave the name, url and flags as they
	 * are.
	 */
	public void updateDownLoadSize(String uid, DownLoadBook downloadBook) {
		try {
			String sql = "update book_download set downloadsize=?, fileSize=?  where uid= ? and bookid=?";
			Object[] args = new Object[] { downloadBook.getDownLoadSize(),
					downloadBook.getFileSize(), uid, downloadBook.getBookId() };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
