/*
 * Runs as a Runnable that saves a list of MoreAppInfo into the moreapp table. Rows whose appId is
 * already stored are updated and the rest are inserted, all inside one database transaction.
 */
package com.obdera.chinaacc.ebook.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.app.entity.MoreAppInfo;
import com.obdera.frame.db.DBHelper;

import java.util.List;

public class MoreAppThread implements Runnable {

	private Context context;
	private MoreAppService appService;
	private SQLiteDatabase db;
	private List<MoreAppInfo> apps;

	public MoreAppThread(Context _context, List<MoreAppInfo> _apps) {
		context = _context;
		apps = _apps;
		db = DBHelper.getInstance().getDatabase();
		appService = new MoreAppService(context);
	}

	@Override
	public void run() {
		if (apps != null && apps.size() > 0) {
			// One transaction commits all writes together; insertApp and updateApp catch their own
			// errors, so the transaction is still marked successful when a single write fails.
			db.beginTransaction();
			// 遍历应用集合进行插入或更新
			for (int i = 0; i < apps.size(); i++) {
				MoreAppInfo app = apps.get(i);
				// Null entries in the list are skipped.
				if (app != null) {
					if (appService.isSelectApp(app.getAppId())) {// 查询到数据库中有重复数据则更新
						appService.updateApp(app);
					} else {// 查询不到数据库中无重复数据则插入
						appService.insertApp(app);
					}
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

}
