/*
 * Converts between date strings and Date objects using four fixed SimpleDateFormat patterns held
 * as shared static fields. getDate3 parses server-style text with or without seconds, and
 * getFormatDateStr and getFormatDateStr2 pass that result to the two display formatters. Parse
 * failures are caught and yield null, which the formatters turn into an empty string.
 */
package com.obdera.chinaacc.ebook.faq.util;

import com.obdera.lib.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/****************** 时间格式转换开始 ******************/
	public static final SimpleDateFormat dateFormater_hms = new SimpleDateFormat(
			"d/M HH:mm");
	public static final SimpleDateFormat dateFormater_hms2 = new SimpleDateFormat(
			"yyyy.M.d HH:mm");
	private static final SimpleDateFormat dateFormater_hms3 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat dateFormater_hms4 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * 取得日期与字符串的转换（时分）
	 */
	public static String getDateStr1(Date date) {
		return date != null ? dateFormater_hms.format(date) : "";
	}

	/**
	 * 取得日期与字符串的转换（时分）
	 */
	public static String getDateStr2(Date date) {
		return date != null ? dateFormater_hms2.format(date) : "";
	}

	/**
	 * The "d/M HH:mm" pattern carries no year, so the parsed Date takes SimpleDateFormat's default
	 * epoch year. Empty input or a mismatch returns null.
	 */
	public static Date getDate1(String time) {
		Date date = null;
		if (StringUtil.isNotNull(time)) {
			try {
				date = dateFormater_hms.parse(time);
			} catch (ParseException e) {
				try {
					date = dateFormater_hms.parse(time);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}

		return date;
	}
	
	/**
	 * Parses the "yyyy.M.d HH:mm" display form back into a Date and returns null for empty or
	 * non-matching text.
	 */
	public static Date getDate2(String time) {
		Date date = null;
		if (StringUtil.isNotNull(time)) {
			try {
				date = dateFormater_hms2.parse(time);
			} catch (ParseException e) {
				try {
					date = dateFormater_hms2.parse(time);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}

		return date;
	}

	/**
	 * 时间格式转换由 yyyy-mm-dd HH:mm:ss 转换成 d/M HH:mm
	 */
	public static String getFormatDateStr(String time) {
		// Empty or unparseable input gives null here, and getDateStr1 then returns "" instead of
		// failing; for example, day 7, month 3 at 14:05:09 becomes "7/3 14:05".
		Date d = getDate3(time);
		return DateUtils.getDateStr1(d);
	}
	
	public static String getFormatDateStr2(String time) {
		Date d = getDate3(time);
		return DateUtils.getDateStr2(d);
	}
	
	/**
	 * Tries the pattern with seconds first and then the one without, so a value ending in "14:05"
	 * fails the first and is parsed by the second. Returns null when StringUtil.isNotNull rejects
	 * the text or neither pattern matches.
	 */
	public static Date getDate3(String time) {
		Date date = null;
		if (StringUtil.isNotNull(time)) {
			try {
				date = dateFormater_hms3.parse(time);
			} catch (ParseException e) {
				try {
					date = dateFormater_hms4.parse(time);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}

		return date;
	}
	/****************** 时间格式转换结束 ******************/
}
