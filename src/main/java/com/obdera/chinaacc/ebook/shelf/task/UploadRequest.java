/*
 * Sends a Volley GET to the given URL and hands the whole response body, decoded with the charset
 * from the response headers and trimmed, to the success listener. Failures go to the error
 * listener that the Request base class holds.
 */
package com.obdera.chinaacc.ebook.shelf.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 更新用户头像地址，返回服务端的原文（"1"为成功）
 */
public class UploadRequest extends Request<String> {
	private Response.Listener<String> successListener;

	public UploadRequest(String url, Response.Listener<String> successListener,
			Response.ErrorListener listener) {
		super(Request.Method.GET, url, listener);
		this.successListener = successListener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Stays null if the charset is not supported, and that null is still delivered as a
		// success.
		String result = null;
		try {
			// trim() strips surrounding whitespace or newlines, so a reply such as "1\n" compares
			// equal to "1".
			result = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers)).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(result,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
