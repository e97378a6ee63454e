/*
 * A Runnable that replaces every stored major with the given list in one transaction, then sends
 * MAJOR_SAVE_SUCCESS to the Handler. A null or empty list leaves the table untouched and sends no
 * message at all.
 */
package com.obdera.chinaacc.ebook.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.frame.db.DBHelper;

import java.util.List;

/**
 * 首页存储专业
 */
public class MajorThread implements Runnable {

	private List<LeadMajor> majors;

	private MajorService majorService;

	private Handler handler;

	private SQLiteDatabase db;

	private Context context;

	public MajorThread(Context _context, Handler _handler, List<LeadMajor> _majors) {
		this.context = _context;
		this.handler = _handler;
		this.majors = _majors;

		db = DBHelper.getInstance().getDatabase();
		majorService = new MajorService(context);
	}

	@Override
	public void run() {
		if (majors != null && majors.size() > 0) {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.beginTransaction(); // 开始事务

			// Deleting first makes this a full replacement, so majors missing from the new list
			// disappear. Null entries in the list are skipped.
			majorService.deleteAllMajor();

			for (int i = 0; i < majors.size(); i++) {
				LeadMajor major = majors.get(i);
				if (major != null) {
					majorService.insertMajor(major);
				}
			}
			// 事务结束
			db.setTransactionSuccessful();
			db.endTransaction();

			handler.sendEmptyMessage(Config.MAJOR_SAVE_SUCCESS); // 插入专业完成提示
		}
	}
}
