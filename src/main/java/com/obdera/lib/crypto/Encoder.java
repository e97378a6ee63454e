/*
 * Converts strings to and from the percent format of JavaScript escape, with %XX for chars below
 * 256 and %uXXXX above.
 */
package com.obdera.lib.crypto;

/**
 * 与JavaScript的escape/unescape相同的编码
 */
public class Encoder {

	/**
	 * Together with ASCII letters and digits, these characters are copied through unencoded.
	 */
	private static final String UNRESERVED = "@*_+-./";

	public static String escape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length() * 6);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || UNRESERVED.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append("%u").append(String.format("%04X", (int) c));
			}
		}
		return sb.toString();
	}

	public static String unescape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			// The %u form is checked first, so "%u4E2D" decodes as one char rather than as "%u"
			// followed by text.
			if (c == '%' && i + 1 < src.length() && src.charAt(i + 1) == 'u'
					&& isHex(src, i + 2, 4)) {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && isHex(src, i + 1, 2)) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start, int count) {
		if (start + count > s.length()) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
