/*
 * Formats a Date as full date-time or date-only text and parses the full form back. Every call
 * builds its own SimpleDateFormat with the China locale.
 */
package com.obdera.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，格式 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	public static String getString(Date date) {
		// A fresh formatter per call means the static methods can be called from several threads
		// at once, because a SimpleDateFormat instance holds mutable state.
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(date);
	}

	public static String getDateString(Date date) {
		return getString(date);
	}

	public static String getDateNoTime(Date date) {
		return new SimpleDateFormat(DATE, Locale.CHINA).format(date);
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss，解析失败返回当前时间
	 */
	public static Date getDate(String s) {
		if (s != null) {
			try {
				return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(s);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// A null input and an unparseable string both end here, so the caller cannot tell either
		// of them apart from a real "now".
		return new Date();
	}
}
