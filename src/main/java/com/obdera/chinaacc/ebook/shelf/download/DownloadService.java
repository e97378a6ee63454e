/*
 * Records per-user download progress for books in the book_download table, using the shared
 * database from DBHelper. Every update method follows the same pattern. It takes the database and
 * goes on only if it is open and writable. It then asks selectBook whether a row exists for the
 * book and the current PageExtra uid, and only then runs a parameterized UPDATE. None of the
 * methods adds a row, so a row must already exist for any write to take effect; any exception is
 * printed and swallowed, leaving the row as it was.
 */
package com.obdera.chinaacc.ebook.shelf.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.frame.db.DBHelper;

/**
 * 下载service实现
 */
public class DownloadService extends DownloadBaseService {

	public DownloadService(Context context) {
		super(context);
	}

	@Override
	public void updateSize(String bookid, int fileSize) {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB != null && !mDB.isReadOnly()) {
			try {
				// Without a matching row for this uid the update is skipped silently, and the
				// caller gets no signal.
				if (selectBook(bookid, PageExtra.getUid())) {
					String sql = "update book_download set loadState=?,fileSize=?  where uid= ? and bookid=?";
					// Sets loadState to 2, the same value Downloader.startDownload writes,
					// together with the total size; for example, updateSize("b1", 1024) leaves
					// that row at loadState 2 and fileSize 1024.
					Object[] args = { 2, fileSize,
							PageExtra.getUid(), bookid };
					mDB.execSQL(sql, args);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void updateDownloadFinished(String bookId) {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB != null && !mDB.isReadOnly()) {
			try {
				if (selectBook(bookId, PageExtra.getUid())) {
					String sql = "update book_download set loadState=? where uid= ? and bookid=?";
					Object[] args = { 1, PageExtra.getUid(),
							bookId };
					mDB.execSQL(sql, args);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void updateDownloadedSize(String bookid, int downloadedSize) {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB != null && !mDB.isReadOnly()) {
			try {
				if (selectBook(bookid, PageExtra.getUid())) {    
					// Only downloadsize changes here; loadState keeps whatever value it had.
					String sql = "update book_download set downloadsize=?  where uid= ? and bookid=?";
					Object[] args = { downloadedSize, PageExtra.getUid(),
							bookid };
					mDB.execSQL(sql, args);  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void delete(String bookid) {
	}

	@Override
	public void insert(String bookid) {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB != null && !mDB.isReadOnly()) {
			try {
			if (selectBook(bookid, PageExtra.getUid())) {
				// Only loadState changes, to 3, on an existing row; when selectBook finds no row,
				// nothing is written.
				String sql = "update book_download set loadState=?  where uid= ? and bookid=?";
				Object[] args = { 3, PageExtra.getUid(),
						bookid };
				mDB.execSQL(sql, args);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the database is open and writable and the query finds at least one
	 * row for this bookid and uid. A closed or read-only database, or any exception, yields false,
	 * which every update method treats as no row.
	 */
	public boolean selectBook(String bookid, String uid) {
		boolean flag = false;
		String[] arg = { bookid, uid };
		String sql = "select * from book_download where bookid=? and uid=?";

		try {
			SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
			if (mDB != null && !mDB.isReadOnly()) {
				Cursor cursor = mDB.rawQuery(sql, arg);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						flag = true;
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	@Override
	public void updateLoadState(String bookid, int state) {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB != null && !mDB.isReadOnly()) {
			try {
				if (selectBook(bookid, PageExtra.getUid())) {
					String sql = "update book_download set loadState=?  where uid= ? and bookid=?";
					Object[] args = { state, PageExtra.getUid(), bookid };
					mDB.execSQL(sql, args);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void updatePause(String bookid, int state, int downloadedSize) {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB != null && !mDB.isReadOnly()) {
			try {
				if (selectBook(bookid, PageExtra.getUid())) {
					// Writes state and downloaded size in one statement, so both change together
					// or not at all.
					String sql = "update book_download set loadState=?,downloadsize=?  where uid= ? and bookid=?";
					Object[] args = { state, downloadedSize,
							PageExtra.getUid(), bookid };
					mDB.execSQL(sql, args);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
