/*
 * A StringRequest that defaults to POST and sends form parameters from a map it owns. Callers fill
 * the map returned by getParams before the request is queued, and the response text goes to the
 * listener.
 */
package com.android.volley.toolbox;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * 以表单提交参数的字符串请求：调用方取 getParams() 返回的Map填入参数
 */
public class StringRequestWithBody extends StringRequest {

	private final Listener<String> mListener;
	private final Map<String, String> mParams = new HashMap<String, String>();

	public StringRequestWithBody(int method, String url, Listener<String> listener,
			ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		mListener = listener;
	}

	/** POST请求 */
	public StringRequestWithBody(String url, Listener<String> listener,
			ErrorListener errorListener) {
		this(Method.POST, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Returns the live map rather than a new one, so entries put into it become the request's
		// parameters.
		return mParams;
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
