/*
 * A Volley request whose result is the whole response body wrapped in an in-memory stream:
 * parseNetworkResponse wraps the downloaded bytes with the parsed cache headers, and
 * deliverResponse passes the stream to the listener when one was given.
 */
package com.android.volley.toolbox;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * 返回响应内容流的请求
 */
public class InputStreamRequest extends Request<InputStream> {

	private final Listener<InputStream> mListener;

	public InputStreamRequest(int method, String url, Listener<InputStream> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	public InputStreamRequest(String url, Listener<InputStream> listener,
			ErrorListener errorListener) {
		// Defaults the method to GET.
		this(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		// The stream reads from bytes already held in memory, so the listener can read it after
		// the connection has ended.
		return Response.success(new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(InputStream response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
