/*
 * Checks that StringUtil.getRequestUrl builds a GET URL from the map in iteration order. Values
 * are encoded as UTF-8 form data (the space becomes +, and the colon, ampersand and Chinese
 * characters become %XX), a null value becomes empty, and & joins onto a base that already has a
 * query.
 */
package com.obdera.lib.utils;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class StringUtilTest {

	/** GET地址：值按UTF-8编码(time里有空格)，空值为""，地址已有"?"时用"&" */
	@Test
	public void requestUrlEncodesValues() {
		// A LinkedHashMap keeps insertion order, which the expected string depends on.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("time", "2024-03-05 07:08:09");
		map.put("name", "中文&x");
		map.put("uid", null);
		assertEquals("http://h/a.shtm?time=2024-03-05+07%3A08%3A09&name=%E4%B8%AD%E6%96%87%26x&uid=",
				StringUtil.getRequestUrl("http://h/a.shtm", map));
		map.clear();
		map.put("b", "2");
		assertEquals("http://h/a.php?a=1&b=2", StringUtil.getRequestUrl("http://h/a.php?a=1", map));
	}
}
