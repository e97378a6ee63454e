/*
 * Stores majors and major-topic links in the major and major_topic tables, and reads majors back
 * for the home menu. Every method fetches a new DBHelper handle when the cached one is closed, and
 * prints exceptions instead of throwing. selectMajor loads majors ordered by majorseqence and
 * pairs them into LeadMajorList rows of two through parseMajorList. It returns null rather than an
 * empty list when nothing is stored or the query fails.
 */
package com.obdera.chinaacc.ebook.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.app.entity.LeadMajorList;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MajorService {
	private SQLiteDatabase db = null;

	public MajorService(Context context) {

		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * delete all major
	 */
	public void deleteAllMajor() {
		try {

			String sql = "delete from major";
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * insert major
	 * 
	 * @param major
	 */
	public void insertMajor(LeadMajor major) {
		try {

			// The majorpic column stores the major's colour value, and selectMajor reads it back
			// into setMajorColor.
			String sql = "insert into major(majorid,majorname,majorpic,majorseqence) values (?,?,?,?)";
			Object[] args = { major.getMajorId(), major.getMajorName(), major.getMajorColor(), major.getMajorSeqence() };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete LeadMajor_Topic
	 * 
	 * @param majorid
	 * 
	 */
	public void deleteMajorTopic(String majorid) {
		// No statement runs for an id that StringUtil.isNotNull rejects.
		if (StringUtil.isNotNull(majorid)) {
			try {
				String[] arg = { majorid };
				String sql = "delete from major_topic where majorid = ?";
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * insert major_topic
	 * 
	 * @param majorid
	 * @param topicid
	 */
	public void insertMajor_Topic(String majorid, String topicid) {
		try {
			String sql = "insert into major_topic(majorid,topicid) values (?,?)";
			Object[] args = { majorid, topicid };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * select major
	 * 
	 * @return
	 */
	public List<LeadMajorList> selectMajor() {
		List<LeadMajorList> lists = null;
		List<LeadMajor> list = null;
		String sql = "select * from major ORDER BY majorseqence ASC";
		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return lists;
		}
		// An empty table leaves lists null, so callers must check for null rather than for an
		// empty list.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				list = new ArrayList<LeadMajor>();
				do {
					LeadMajor major = new LeadMajor();
					// Columns are looked up by name, so the column order of the table does not
					// matter here.
					major.setMajorId(cursor.getString(cursor.getColumnIndex("majorid")));
					major.setMajorName(cursor.getString(cursor.getColumnIndex("majorname")));
					major.setMajorSeqence(cursor.getInt(cursor.getColumnIndex("majorseqence")));
					major.setMajorColor(cursor.getString(cursor.getColumnIndex("majorpic")));

					list.add(major);
				} while (cursor.moveToNext());

				// 将数据格式化
				lists = parseMajorList(list);
			}
		}
		cursor.close();

		return lists;
	}

	/**
	 * to parse majors
	 * 
	 * @param majors
	 * @return
	 */
	private List<LeadMajorList> parseMajorList(List<LeadMajor> majors) {
		// Pairs majors in order: indices 0 and 1 fill the first row, 2 and 3 the second, and so
		// on. For example, five majors give three rows, and the last row has only major0 set.
		List<LeadMajorList> lists = null;
		LeadMajorList majorList = null;
		int count = majors.size();
		if (count > 0) {
			lists = new ArrayList<LeadMajorList>();
			for (int i = 0; i < count; i++) {
				LeadMajor major = majors.get(i);
				switch (i % 2) {
				case 0: // 每一组数据i%2=0
					majorList = new LeadMajorList();
					lists.add(majorList);
					majorList.setMajor0(major);
					break;
				case 1: // 每一组数据i%2=1
					// majorList always holds the row created at the preceding even index, so it is
					// not null here.
					majorList.setMajor1(major);
					break;
				default:
					break;
				}
			}
		}
		return lists;
	}

	/**
	 * 判断是否存在专业数据
	 * 
	 * @return
	 */
	public boolean HasMajor() {
		// True when the major table has at least one row; a failed query returns false. Unlike the
		// other methods, it also fetches a handle when db is null.
		boolean has = false;
		String sql = "select * from major";
		Cursor cursor;
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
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
}
