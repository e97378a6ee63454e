/*
 * String helpers for null-or-empty tests, trimming video ids, building GET URLs with UTF-8-encoded
 * values, replacing a URL's host with an IP, and validating user names.
 */
package com.obdera.lib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 用户名：2-20位字母、数字、下划线或汉字 */
	private static final Pattern NAME_PATTERN = Pattern
			.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]{2,20}$");

	public static boolean isNotNull(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 视频id用于路径和请求参数：去掉首尾空白，null为""
	 */
	public static String formatVid(String vid) {
		return vid == null ? "" : vid.trim();
	}

	/**
	 * 拼接GET请求地址，参数值按UTF-8编码，空值为""
	 */
	public static String getRequestUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params == null || params.isEmpty()) {
			return sb.toString();
		}
		// Uses & when the base already has a query. For example, "a?x=1" plus y -> "b c" gives
		// "a?x=1&y=b+c". Keys are appended as given, without encoding.
		sb.append(url.contains("?") ? "&" : "?");
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append("&");
			}
			first = false;
			sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so returning the raw value here is not
			// expected in practice.
			return value;
		}
	}

	/**
	 * 把地址中的域名换成ip
	 */
	public static String getIPUrlByDomain(String url, String ip) {
		try {
			String host = new URI(url).getHost();
			if (host != null && isNotNull(ip)) {
				return url.replaceFirst(Pattern.quote(host), ip);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 检查用户名格式
	 */
	public static boolean checkName(String userName) {
		return userName != null && NAME_PATTERN.matcher(userName).matches();
	}
}
