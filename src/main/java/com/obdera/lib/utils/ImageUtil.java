/*
 * Downloads a URL into a local file with HttpURLConnection. The URL is first percent-encoded for
 * spaces, control and non-ASCII characters, only a 200 reply is saved, and any exception removes
 * the partly written file.
 */
package com.obdera.lib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载
 */
public class ImageUtil {

	/**
	 * 下载到savePath(自动创建上级目录)，成功返回true
	 */
	public static boolean download(String url, String savePath) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File file = new File(savePath);
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 reply returns before parent folders or the file are created, so nothing is
			// left on disk.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes whatever was partly written, so no truncated file remains at savePath.
			file.delete();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 地址中的空格和非ASCII字符按UTF-8编码 */
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Steps by code point so that a surrogate pair is encoded as one character. '%' itself is
		// not encoded, so an already-encoded URL passes through unchanged.
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			if (c <= 0x20 || c >= 0x7f) {
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					// b & 0xff turns the signed byte into 0-255 so that %02X prints two digits,
					// e.g. byte -28 becomes E4 and a space becomes %20.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
