/*
 * Converts colon-separated time to seconds, base 60 per part, e.g. "01:02:03" gives 3723.
 */
package com.obdera.lib.utils;

/**
 * 时间点工具
 */
public class TimeUtil {

	/**
	 * "HH:mm:ss"(或 "mm:ss"、秒数) 转为秒
	 */
	public static int getSecond(String time) {
		int second = 0;
		if (time == null) {
			return second;
		}
		String[] parts = time.trim().split(":");
		for (String part : parts) {
			second = second * 60 + (int) Double.parseDouble(part.trim());
		}
		return second;
	}
}
