/*
 * Builds a multipart/form-data body by hand and posts it in one blocking call. Each text field
 * becomes its own part, the file follows as the last part under the name file, and a closing
 * boundary ends the body before the response is read.
 */
package com.obdera.chinaacc.ebook.app.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传：multipart/form-data POST，文本字段取自params，图片放在字段"file"里
 */
public class UploadUtil {

	private static final int TIME_OUT = 20 * 1000;

	/**
	 * 同步上传，返回服务器回复的文本（UTF-8）；文件不存在、连接失败或HTTP状态不是200时返回null
	 */
	public static String postImage(String url, Map<String, String> params, String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		// A random UUID boundary makes a clash with field or file content unlikely.
		String boundary = UUID.randomUUID().toString();
		String end = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(end);
					// Keys and values are written as given and encoded as UTF-8, with no escaping
					// of quotes or line breaks.
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(end);
					sb.append(end);
					sb.append(entry.getValue()).append(end);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append(end);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(end);
			head.append("Content-Type: application/octet-stream").append(end);
			head.append(end);
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The leading CRLF ends the file data, and the trailing -- after the boundary marks
			// the end of the multipart body.
			out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			out.flush();
			out.close();
			// The status is read only after the full body has been written and the stream closed;
			// any status other than 200 returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reuses the upload buffer to collect the reply.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			return baos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
