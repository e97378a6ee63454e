/*
 * Reads a whole InputStream into a UTF-8 string and parses XML text into a DOM Document.
 */
package com.obdera.lib.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 读取流/解析xml
 */
public class XmlUtil {

	/**
	 * 按UTF-8读出整个流(保留换行)，出错时返回已读到的内容
	 */
	public static String parseInputStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		if (is == null) {
			return sb.toString();
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			char[] buffer = new char[4096];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the wrapped stream. When the reader was never built,
			// the stream is closed directly, so the caller's stream ends up closed on every path.
			try {
				if (reader != null) {
					reader.close();
				} else {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike parseInputStream, parse errors are thrown to the caller instead of being printed.
	 */
	public static Document parseString(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}
}
