/*
 * Returns one identifier per device: the system ANDROID_ID when non-empty, otherwise a random
 * 32-hex-character UUID that is stored in private preferences on first use and returned unchanged
 * afterwards.
 */
package com.obdera.lib.utils;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * 设备密钥：ANDROID_ID，取不到时生成一个并保存，之后一直使用同一个
 */
public class KeyUtil {

	private static final String PREF_NAME = "key_util";
	private static final String KEY_ID = "device_key";

	public static String getKeyAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (StringUtil.isNotNull(id)) {
			return id;
		}
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The class lock makes the read-check-write step atomic, so two threads cannot each
		// generate and store a different id. commit writes synchronously before the lock is
		// released.
		synchronized (KeyUtil.class) {
			id = sp.getString(KEY_ID, null);
			if (StringUtil.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_ID, id).commit();
			}
		}
		return id;
	}

	public static String getKeyDeviceId(Context context) {
		return getKeyAndroidId(context);
	}
}
