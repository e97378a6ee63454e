/*
 * Stores received push message titles in the msg_push SQLite table and reads them back for the
 * message screen. Each new row starts with message "0", meaning unread; updatePushHistory sets
 * every row returned by selectPushMsgs to 1, and selectPushMsgsCount counts the rows still at 0.
 * Before each query, every method reopens the shared database from DBHelper if the held handle has
 * been closed.
 */
package com.obdera.chinaacc.ebook.push.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.push.entity.PushMsg;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class MsgService {
	private SQLiteDatabase db;

	public MsgService(Context context) {
		db = DBHelper.getInstance().getDatabase();
	}

	public void insertPushMsg(String title) {
		String table = "msg_push";
		ContentValues c = new ContentValues();
		Date date = new Date();
		// The same updateTime text is what selectPushMsgs sorts on and what updatePushHistory
		// matches on, so both depend on the format DateUtil.getString produces.
		c.put("updateTime", DateUtil.getString(date));
		c.put("title", title);
		c.put("message", "0");
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.insert(table, null, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePushHistory() throws Exception {
		ArrayList<PushMsg> pushMsgs = selectPushMsgs();
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			Object[] arg = null;
			String sql = null;
			for (int i = 0; i < pushMsgs.size(); i++) {
				// Rows are matched by title plus updateTime because _id is not read back, so two
				// rows with the same title and time are marked together.
				arg = new Object[] { pushMsgs.get(i).getTitle(), pushMsgs.get(i).getUpdateTime() };
				sql = "update msg_push set message = 1 where title=? and updateTime=?";
				db.execSQL(sql, arg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int selectPushMsgsCount() {
		String sql = "select _id from msg_push where message=0";
		Cursor cursor = null;
		int count = 0;

		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query leaves the count at 0.
			return count;
		}
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	public ArrayList<PushMsg> selectPushMsgs() {
		String sql = "select title,message,updateTime from msg_push order by updateTime desc";
		ArrayList<PushMsg> pushMsgs = null;
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			// Null comes back both on a failed query and, through the check below, when the table
			// has no rows; an empty list is never returned.
			return pushMsgs;
		}
		// Columns are read by position in the select order: title, message, updateTime.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			pushMsgs = new ArrayList<PushMsg>();
			PushMsg pushMsg = null;
			do {
				pushMsg = new PushMsg();
				pushMsg.setTitle(cursor.getString(0));
				pushMsg.setMessage(cursor.getString(1));
				pushMsg.setUpdateTime(cursor.getString(2));
				pushMsgs.add(pushMsg);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return pushMsgs;
	}
}
