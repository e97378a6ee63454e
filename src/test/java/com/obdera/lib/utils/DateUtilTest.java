/*
 * Checks DateUtil on a fixed local time: both string forms give "yyyy-MM-dd HH:mm:ss",
 * getDateNoTime gives the date alone, getDate parses getString's output back to an equal Date, and
 * unparseable text still gives a Date rather than null.
 */
package com.obdera.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	/** 服务器和数据库用的时间格式，MsgPushAdapter 用 getDate 读回；坏字符串给出当前时间而不是null */
	@Test
	public void formatRoundTrip() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 7, 8, 9);
		Date date = c.getTime();
		assertEquals("2024-03-05 07:08:09", DateUtil.getString(date));
		assertEquals("2024-03-05 07:08:09", DateUtil.getDateString(date));
		assertEquals("2024-03-05", DateUtil.getDateNoTime(date));
		assertEquals(date, DateUtil.getDate(DateUtil.getString(date)));
		assertNotNull(DateUtil.getDate("not a date"));
	}
}
