/*
 * MD5 digests of a string's UTF-8 bytes as lowercase hex: the full 32 characters, or the middle
 * 16.
 */
package com.obdera.lib.crypto;

import java.security.MessageDigest;

/**
 * MD5摘要：UTF-8字节的32位小写十六进制
 */
public class MD5 {

	public static String getMD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Both the algorithm and the charset are standard, so this only wraps checked
			// exceptions as unchecked ones.
			throw new RuntimeException(e);
		}
	}

	/** 与getMD5相同的摘要 */
	public static String getMD5Asp(String s) {
		return getMD5(s);
	}

	/**
	 * 16位MD5(32位结果的第8到24位)
	 */
	public static String md54Picture(String s, int len) {
		String md5 = getMD5(s);
		// Only a len of exactly 16 shortens the result, to characters 8 to 23; any other value
		// returns all 32 characters.
		if (len == 16) {
			return md5.substring(8, 24);
		}
		return md5;
	}
}
