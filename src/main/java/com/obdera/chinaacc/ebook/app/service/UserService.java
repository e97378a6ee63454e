/*
 * Reads and writes the local user table through the shared database from DBHelper, fetching it
 * again when the handle is closed. Reads map rows through readCursor, which relies on the select
 * column order uid, name, psw. Writes print and swallow any exception, so callers get no signal of
 * failure. Login order comes from logintime, which insertUser leaves unset, so a new user is
 * ranked by time only after updateUserLastLoginTime is called.
 */
package com.obdera.chinaacc.ebook.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.app.entity.User;
import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的用户（表user：uid, name, psw, logintime），密码由调用者AES加密后存入
 */
public class UserService {
	private SQLiteDatabase db = null;

	public UserService(Context context) {
		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * Fetches the database again when the cached handle is null or has been closed, so every query
	 * runs on an open handle.
	 */
	private SQLiteDatabase getDB() {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		return db;
	}

	/**
	 * 读取用户，没有时返回null
	 */
	public User readUser(String uid) {
		User user = null;
		// A null uid returns null without querying, which also makes hasUser(null) false.
		if (uid == null) {
			return user;
		}
		Cursor cursor = null;
		try {
			cursor = getDB().rawQuery("select uid,name,psw from user where uid = ?", new String[] { uid });
			if (cursor.moveToFirst()) {
				user = readCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * 最后登录的用户ID，没有用户时返回null
	 */
	public String selectUserId() {
		String uid = null;
		Cursor cursor = null;
		try {
			cursor = getDB().rawQuery("select uid from user order by logintime desc limit 1", null);
			if (cursor.moveToFirst()) {
				uid = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uid;
	}

	/**
	 * 所有用户，没有用户时返回null
	 */
	public List<User> readUsers() {
		List<User> users = null;
		Cursor cursor = null;
		try {
			cursor = getDB().rawQuery("select uid,name,psw from user order by logintime desc", null);
			if (cursor.moveToFirst()) {
				users = new ArrayList<User>();
				do {
					users.add(readCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return users;
	}

	public boolean hasUser(String uid) {
		// Runs a full row read; returns true whenever a row with this uid exists.
		return readUser(uid) != null;
	}

	/**
	 * 更新密码
	 */
	public void updateUser(String uid, String psw) {
		try {
			// An update for a uid with no row changes nothing and raises no error.
			getDB().execSQL("update user set psw = ? where uid = ?", new Object[] { psw, uid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertUser(String uid, String name, String psw) {
		try {
			getDB().execSQL("insert into user(uid,name,psw) values (?,?,?)", new Object[] { uid, name, psw });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateUserLastLoginTime(String uid, String time) {
		try {
			getDB().execSQL("update user set logintime = ? where uid = ?", new Object[] { time, uid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indexes 0, 1 and 2 match the select lists in readUser and readUsers; changing the column
	 * order of either query breaks this mapping.
	 */
	private User readCursor(Cursor cursor) {
		User user = new User();
		user.setUid(cursor.getString(0));
		user.setName(cursor.getString(1));
		user.setPsw(cursor.getString(2));
		return user;
	}
}
