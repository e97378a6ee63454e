/*
 * Wraps the private app_preference SharedPreferences with typed readers and writers for a few
 * fixed keys plus free string keys; subclasses reuse the same file through mSP. Every writer
 * commits synchronously, so the value is on disk when the call returns.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 应用配置。子类共用同一个SharedPreferences文件和同样的键
 */
public class AppPreference {
	public static final String PREFERENCE_NAME = "app_preference";

	private static final String LAST_UID = "uid";
	private static final String APP_START_TIME = "app_start_time";
	private static final String IS_UPDATE_LEVEL = "is_update_level";
	private static final String BACKGROUND_COLOR = "background_color";

	private static AppPreference instance;

	protected SharedPreferences mSP;

	private final BaseApplication app;

	public AppPreference() {
		app = BaseApplication.getInstance();
		mSP = app.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static AppPreference getInstance() {
		// A new wrapper is built when the current BaseApplication is not the object this one was
		// created with, so it never keeps a context from an earlier Application.
		if (instance == null || instance.app != BaseApplication.getInstance()) {
			instance = new AppPreference();
		}
		return instance;
	}

	public String readLastUID() {
		// Returns an empty string when no user was saved.
		return mSP.getString(LAST_UID, "");
	}

	public void writeLastUID(String uid) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(LAST_UID, uid);
		editor.commit();
	}

	public long readAppStartTime() {
		return mSP.getLong(APP_START_TIME, 0L);
	}

	public void writeAppStartTime(long time) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putLong(APP_START_TIME, time);
		editor.commit();
	}

	public boolean readIsUpdateLevel() {
		return mSP.getBoolean(IS_UPDATE_LEVEL, false);
	}

	public void writeIsUpdateLevel(boolean isUpdate) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(IS_UPDATE_LEVEL, isUpdate);
		editor.commit();
	}

	public String getBackgroundColor() {
		return mSP.getString(BACKGROUND_COLOR, "#ffffff");
	}

	/**
	 * Generic keys share one namespace with the fixed ones, so write("uid", x) overwrites the
	 * value that readLastUID returns.
	 */
	public String read(String key) {
		return mSP.getString(key, "");
	}

	public void write(String key, String value) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
