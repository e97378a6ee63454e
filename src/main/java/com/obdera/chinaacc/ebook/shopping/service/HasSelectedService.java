/*
 * Keeps the shopping cart as rows of the shopp_cart table, keyed by bookid alone with no user
 * column. insertHas consults selectBook so that each bookid is stored once. selectBookid joins the
 * stored ids into a comma-separated string, and disposeBookid splits such a string and removes,
 * through deleteHas, each id missing from a server-supplied list. Every method fetches the
 * DBHelper database again if its handle is closed, and prints and swallows SQLite errors.
 */
package com.obdera.chinaacc.ebook.shopping.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.shopping.entity.HasBookSelected;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HasSelectedService {

	private SQLiteDatabase db;

	public HasSelectedService(Context context) {
		this.db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * Never returns null: a query error and an empty cart both give an empty list.
	 */
	public List<HasBookSelected> selectHas() {
		List<HasBookSelected> hasSelects = new ArrayList<HasBookSelected>();
		String sql = "select * from shopp_cart";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return hasSelects;
		}
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				hasSelects = new ArrayList<HasBookSelected>();
				do {
					HasBookSelected hasSelect = new HasBookSelected();
					hasSelect.setBookShopId(cursor.getString(cursor
							.getColumnIndex("bookid")));
					hasSelect.setBookShopName(cursor.getString(cursor
							.getColumnIndex("bookname")));
					hasSelect.setBookShopPrice(cursor.getString(cursor
							.getColumnIndex("bookprice")));
					hasSelect.setBookoldprice(cursor.getString(cursor
							.getColumnIndex("bookoldprice")));
					// The bookimage column fills the bookurl field of the entity.
					hasSelect.setBookurl(cursor.getString(cursor
							.getColumnIndex("bookimage")));
					hasSelects.add(hasSelect);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return hasSelects;
	}

	public void insertHas(String bookid, String bookName, String bookPrice,
			String bookoldPrice, String bookurl) {
		// A bookid already in the cart makes the call do nothing, so the earlier name and prices
		// are kept.
		boolean hasBook = selectBook(bookid);
		if (!hasBook) {
			try {
				String sql = "insert into shopp_cart(bookid,bookname,bookprice,bookoldprice,bookimage) values (?,?,?,?,?)";
				Object[] obj = new Object[] { bookid, bookName, bookPrice,
						bookoldPrice, bookurl };
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 如果bookid相同则不插入
	public boolean selectBook(String bookid) {
		boolean has = false;
		String[] arg = null;
		Cursor cursor = null;
		arg = new String[] { bookid };
		String sql = "select * from shopp_cart where bookid=?";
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
	 * 根据id删除已选书籍
	 */
	public boolean deleteHas(String bookid) {
		// The result is false only when StringUtil.isNotNull rejects bookid; a failed delete is
		// printed and still reports true.
		boolean success = true;
		if (StringUtil.isNotNull(bookid)) {
			try {
				String sql = "delete from shopp_cart where bookid = ?";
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

	// 删除全部
	public void deleteHasSelect() {
		try {
			// Clears the whole cart; the empty argument array binds nothing.
			String sql = "delete from shopp_cart";
			String[] arg = new String[] {};
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取已选书籍id集合
	 * 
	 * @return
	 */
	public String selectBookid() {
		// Example: rows with ids 12 and 34 build "12,34,", and the trim below makes it "12,34". An
		// empty cart or a query error gives the empty string.
		String selectBooid = "";
		String sql = "select bookid from shopp_cart";
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return selectBooid;
		}
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					selectBooid += cursor.getString(cursor
							.getColumnIndex("bookid")) + ",";
				} while (cursor.moveToNext());
			}
		}
		if (selectBooid.length() > 0 && selectBooid.endsWith(",")) {
			selectBooid = selectBooid.substring(0, selectBooid.length() - 1);
		}
		cursor.close();
		return selectBooid;
	}

	/**
	 * 判断购物车中已选书籍是否与服务器上匹配
	 * 
	 * @param netIds
	 * @param selectIds
	 */
	public void disposeBookid(List<String> netIds, String selectIds) {
		// A null netIds, or a null or empty selectIds, skips all deletes. Example: netIds ["12"]
		// with selectIds "12,34" deletes only 34. Matching uses exact List.contains equality,
		// unlike the substring test in isHave.
		if (netIds != null) {
			if (StringUtil.isNotNull(selectIds)) {
				try {
					String[] selectids = selectIds.split(",");
					for (int i = 0; i < selectids.length; i++) {
						if (!netIds.contains(selectids[i])) {
							deleteHas(selectids[i]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断一个字符串列表中是否存在包含某个字符串的元素
	 * 
	 * @param strs
	 * @param s
	 * @return flag
	 */
	public static boolean isHave(List<String> strs, String s) {
		// True when any element contains s as a substring, so s "1" matches "12"; an empty list
		// gives false.
		boolean flag = false;
		for (int i = 0; i < strs.size(); i++) {
			if (strs.get(i).indexOf(s) != -1) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
