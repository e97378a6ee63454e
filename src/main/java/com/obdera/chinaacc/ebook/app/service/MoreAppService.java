/*
 * Reads and writes rows of the moreapp table through the database handle that DBHelper supplies.
 * Before running its one SQL statement, each method swaps in a fresh handle from DBHelper if the
 * held one has been closed. hasApp and isSelectApp report whether the table has any row, or a row
 * with a given appId. insertApp and updateApp write all nine columns of a MoreAppInfo. selectThree
 * and selectApps read rows back ordered by orderShow, highest first. A failed query is printed and
 * becomes false or null instead of being thrown.
 */
package com.obdera.chinaacc.ebook.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.app.entity.MoreAppInfo;
import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用一览的Servcie
 * 
 */
public class MoreAppService {

	/**
	 * Held handle; a method replaces it with a new one from DBHelper when it finds it closed.
	 */
	private SQLiteDatabase db;

	/**
	 * The context is neither stored nor used; the handle comes from the DBHelper singleton.
	 */
	public MoreAppService(Context context) {
		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * 判断表中是否还有app
	 * 
	 * @return
	 */
	public boolean hasApp() {
		boolean result = false;
		Cursor c = null;
		String sql = "select * from moreapp";
		try {
			// Reopening here keeps the service working after the held handle has been closed.
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		// Any row count above zero means at least one app is stored; the cursor is closed once it
		// has been counted.
		if (c != null) {
			if (c.getCount() > 0) {
				result = true;
			}
			c.close();
		}
		return result;
	}

	/**
	 * 查找是否有重复数据
	 * 
	 * @return
	 */
	public boolean isSelectApp(String appId) {
		boolean result = false;
		Cursor c = null;
		String[] arg = { appId };
		// appId is bound as a parameter; true when at least one row has that id, which
		// MoreAppThread uses to choose between update and insert.
		String sql = "select * from moreapp where appId=?";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (c != null) {
			if (c.getCount() > 0) {
				result = true;
			}
			c.close();
		}
		return result;
	}

	/**
	 * Binds the nine fields in the column order of the insert; an SQL error is printed and not
	 * passed on, so the caller cannot tell whether the row was written.
	 */
	public void insertApp(MoreAppInfo app) {
		try {
			String sql = "insert into moreapp(appId,packageName,appName,appNameRecommend,platForm,siteName,downloadLink,appUrl,orderShow) values (?,?,?,?,?,?,?,?,?)";
			Object[] args = { app.getAppId(), app.getPackageName(),
					app.getAppName(), app.getAppNameRecommend(),
					app.getPlatform(), app.getSiteName(),
					app.getDownloadlink(), app.getAppUrl(), app.getOrderShow() };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateApp(MoreAppInfo app) {
		try {
			// Rewrites every column of the rows whose appId equals the app's id; appId is bound
			// twice, as the new value and in the where clause, so the id itself stays the same.
			String sql = "update moreapp set appId=?,packageName=?,appName=?,appNameRecommend=?,platForm=?,siteName=?,downloadLink=?,appUrl=?,orderShow=? where appId=?";

			Object[] args = { app.getAppId(), app.getPackageName(),
					app.getAppName(), app.getAppNameRecommend(),
					app.getPlatform(), app.getSiteName(),
					app.getDownloadlink(), app.getAppUrl(), app.getOrderShow(),
					app.getAppId() };

			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择三条应用
	 * 
	 * @return
	 */
	public List<MoreAppInfo> selectThree() {
		List<MoreAppInfo> result = null;
		Cursor c = null;
		// Returns at most three apps with the largest orderShow; for stored values 5, 9, 2 and 7
		// the list holds the apps with 9, 7 and 5.
		String sql = "select * from moreapp order by orderShow desc limit 3";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		// The list is created only when a row exists, so an empty table gives null rather than an
		// empty list.
		if (c.getCount() > 0 && c.moveToFirst()) {
			result = new ArrayList<MoreAppInfo>();
			do {
				MoreAppInfo app = new MoreAppInfo();
				app.setAppId(c.getString(c.getColumnIndex("appId")));
				app.setPackageName(c.getString(c
						.getColumnIndex("packageName")));
				app.setAppName(c.getString(c.getColumnIndex("appName")));
				app.setAppNameRecommend(c.getString(c
						.getColumnIndex("appNameRecommend")));
				app.setPlatform(c.getString(c.getColumnIndex("platForm")));
				app.setSiteName(c.getString(c.getColumnIndex("siteName")));
				app.setDownloadlink(c.getString(c
						.getColumnIndex("downloadLink")));
				app.setAppUrl(c.getString(c.getColumnIndex("appUrl")));
				// orderShow is read as an int and the other columns as strings, each looked up by
				// column name.
				app.setOrderShow(c.getInt(c.getColumnIndex("orderShow")));
				result.add(app);
			} while (c.moveToNext());
		}
		c.close();
		return result;
	}

	/**
	 * 选择多条应用
	 * 
	 * @return
	 */
	public List<MoreAppInfo> selectApps() {
		List<MoreAppInfo> result = null;
		Cursor c = null;
		// Same mapping as selectThree but with no limit: every row in descending orderShow, or
		// null when there are none.
		String sql = "select * from moreapp order by orderShow desc";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (c.getCount() > 0 && c.moveToFirst()) {
			result = new ArrayList<MoreAppInfo>();
			do {
				MoreAppInfo app = new MoreAppInfo();
				app.setAppId(c.getString(c.getColumnIndex("appId")));
				app.setPackageName(c.getString(c
						.getColumnIndex("packageName")));
				app.setAppName(c.getString(c.getColumnIndex("appName")));
				app.setAppNameRecommend(c.getString(c
						.getColumnIndex("appNameRecommend")));
				app.setPlatform(c.getString(c.getColumnIndex("platForm")));
				app.setSiteName(c.getString(c.getColumnIndex("siteName")));
				app.setDownloadlink(c.getString(c
						.getColumnIndex("downloadLink")));
				app.setAppUrl(c.getString(c.getColumnIndex("appUrl")));
				app.setOrderShow(c.getInt(c.getColumnIndex("orderShow")));
				result.add(app);
			} while (c.moveToNext());
		}
		c.close();
		return result;
	}

}
