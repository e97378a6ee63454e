/*
 * Thin wrappers over android.util.Log that turn null messages into the text "null" before logging.
 */
package com.obdera.frame.log;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Concatenates every part with no separator, and null parts appear as "null". A call with a
	 * single String uses the overload above.
	 */
	public static void i(String tag, String... msgs) {
		StringBuilder sb = new StringBuilder();
		for (String s : msgs) {
			sb.append(s);
		}
		Log.i(tag, sb.toString());
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}
}
