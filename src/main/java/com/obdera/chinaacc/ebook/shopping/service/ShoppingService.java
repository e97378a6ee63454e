/*
 * Offers two read-only lookups on the shared DBHelper database: majors ordered by majorseqence,
 * and whether a (bookId, uid) pair is present in book_user_book. Each lookup fetches the handle
 * again when it is closed, and treats a query error as no result: null from selectMajor, false
 * from isMyBook.
 */
package com.obdera.chinaacc.ebook.shopping.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ShoppingService {
	private SQLiteDatabase db;

	public ShoppingService(Context context) {
		this.db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * 查询专业名字
	 * 
	 * @return
	 */
	public List<LeadMajor> selectMajor() {
		List<LeadMajor> majors = null;
		String sql = "select * from major ORDER BY majorseqence ASC";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return majors;
		}
		// The list is created only after a successful query, so no rows gives an empty list, while
		// only a query error gives null.
		majors = new ArrayList<LeadMajor>();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					LeadMajor major = new LeadMajor();
					major.setMajorId(cursor.getString(cursor
							.getColumnIndex("majorid")));
					major.setMajorName(cursor.getString(cursor
							.getColumnIndex("majorname")));
					major.setMajorSeqence(cursor.getInt(cursor
							.getColumnIndex("majorseqence")));
					majors.add(major);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return majors;
	}

	/******
	 * 是否是自己拥有的书
	 * 
	 * @param bookId
	 * @return
	 */
	public boolean isMyBook(String bookId, String uid) {
		String sql = "select * from book_user_book where bookId = ? and uid = ?";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, new String[] { bookId, uid });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Any matching row counts as ownership, whatever its columns hold; the cursor is closed on
		// both branches before returning.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}

	}
}
