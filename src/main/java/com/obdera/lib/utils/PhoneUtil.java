/*
 * Gathers app and device facts: manifest meta-data with fallback defaults, version name, brand and
 * model, OS release, screen size in pixels, and SIM operator. It also supplies a phone-number
 * format check. Every device-identifier method returns the single KeyUtil key.
 */
package com.obdera.lib.utils;

import java.util.regex.Pattern;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 手机信息
 */
public class PhoneUtil {

	/**
	 * Anchored whole-string match of a leading 1 plus ten more digits. For example, "12345678901"
	 * passes, while a 10-digit string or one with a leading "+" fails.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	/** 应用标识：manifest meta-data APP_KEY，没有时用包名 */
	public static String getAppKey(Context context) {
		return readMetaData(context, "APP_KEY", context.getPackageName());
	}

	/** 联盟ID：manifest meta-data UNION_ID，可为空 */
	public static String getUnionID(Context context) {
		return readMetaData(context, "UNION_ID", "");
	}

	/** 渠道ID：manifest meta-data CHANNEL_ID，可为空 */
	public static String getChannelID(Context context) {
		return readMetaData(context, "CHANNEL_ID", "");
	}

	private static String readMetaData(Context context, String name, String def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A key that is missing, or present with a null value, falls back to def.
			// String.valueOf also returns text for values the manifest parser stores as numbers,
			// e.g. a numeric CHANNEL_ID.
			if (info.metaData != null && info.metaData.get(name) != null) {
				return String.valueOf(info.metaData.get(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}

	/** 设备唯一标识 */
	public static String getDeviceUniqueID(Context context) {
		// getDeviceUniqueID, getDeviceID and getAndroidID all resolve to this same KeyUtil value.
		return KeyUtil.getKeyAndroidId(context);
	}

	public static String getDeviceID(Context context) {
		return getDeviceUniqueID(context);
	}

	public static String getAndroidID(Context context) {
		return KeyUtil.getKeyAndroidId(context);
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getBrandModel(Context context) {
		return Build.BRAND + " " + Build.MODEL;
	}

	public static String getPhoneVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/** 分辨率 宽x高 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** 运营商 */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Both an absent telephony service and a null operator name end as an empty string.
		String name = tm == null ? null : tm.getSimOperatorName();
		return name == null ? "" : name;
	}

	/** 手机号：1开头的11位数字 */
	public static boolean checkPhoneNumber(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	public static boolean isKitkat() {
		// True on API level 19 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
