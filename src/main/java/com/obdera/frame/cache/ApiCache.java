/*
 * Stores, per API key, the time that API's data was last cached, in the private api_cache
 * preferences, and reports when that mark has expired.
 */
package com.obdera.frame.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 接口数据的缓存时间标记
 */
public class ApiCache {
	private static final String PREF_NAME = "api_cache";

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static SharedPreferences getSP() {
		return BaseApplication.getInstance().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 是否需要更新：从未标记过或已超过days天
	 */
	public static boolean isUpdateCache(int days, String apiKey) {
		long last = getSP().getLong(apiKey, 0L);
		if (last <= 0L) {
			return true;
		}
		// days is widened to long before multiplying, so there is no int overflow; days = 1
		// expires after more than 86,400,000 ms, and days = 0 after any elapsed time.
		return System.currentTimeMillis() - last > days * DAY;
	}

	/** 记录当前时间为该接口的缓存时间 */
	public static void setNowCacheFlag(String apiKey) {
		SharedPreferences.Editor editor = getSP().edit();
		editor.putLong(apiKey, System.currentTimeMillis());
		editor.commit();
	}
}
