/*
 * Adds a fresh random number to request parameters so that two identical requests give different
 * URLs.
 */
package com.obdera.chinaacc.ebook.shopping.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 请求参数加随机数，防止缓存
 */
public class RandomUtil {

	/**
	 * 在参数中加入"random"，map为null时新建
	 */
	public static Map<String, String> putRandom(Map<String, String> map) {
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// A new "random" entry replaces any old one, and the same map, now changed, is returned.
		map.put("random", String.valueOf(new Random().nextLong()));
		return map;
	}
}
