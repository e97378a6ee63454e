/*
 * Fixes the method to GET and otherwise behaves as StringRequest, decoding and delivering the body
 * the same way.
 */
package com.obdera.chinaacc.ebook.app.task;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * 只需发出的GET请求（loginDisposApi.shtm、/statistics/setMobileKey），返回的文本原样交给监听者，调用者不解析。
 */
public class SetMobileKeyRequest extends StringRequest {

	public SetMobileKeyRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, listener, errorListener);
	}
}
