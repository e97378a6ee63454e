/*
 * Volley POST request that decodes the reply with the header charset, logs it, and delivers a map
 * of code and msg to the success listener. Unlike ExamKillQuesRequest, no code value is treated as
 * a failure here, so the listener must check code itself.
 */
package com.obdera.chinaacc.ebook.exam.task;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST request for uploading questions; the result map carries code and msg.
 */
public class ExamQuesUploadRequest extends Request<Map<String, Object>>{

	private Map<String,String> map = null;
	private Response.Listener<Map<String, Object>> successListener = null;
	
	public ExamQuesUploadRequest(String url,Response.Listener<Map<String, Object>> successListener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.successListener = successListener;
		this.map = new HashMap<String, String>();
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(
			NetworkResponse response) {
		Map<String, Object> resultMap = null;
		try {
			String result = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
			Logger.i("ExamQuesUploadRequest", result);
			if(!TextUtils.isEmpty(result)){
				// An empty body leaves resultMap null, and the null is still delivered as a
				// success below.
				resultMap = parseResult(result);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(resultMap, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	/**
	 * 目的：解析返回的字符串
	 */
	private Map<String, Object> parseResult(String result) {
		Map<String, Object> map = new HashMap<String,Object>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			map.put("code", code);
			// Always true, since optString yields "" rather than null; a reply
			// {"code":"0","msg":"x"} becomes {code=0, msg=x}, and missing keys become empty
			// strings.
			if(code!=null){
				String msg = jsonObject.optString("msg");
				map.put("msg", msg);
			}
		} catch (Exception e) {
			// Invalid JSON is only printed, leaving the map empty.
			e.printStackTrace();
		}
		return map;
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		if(successListener!=null){
			successListener.onResponse(response);
		}
	}
	
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Starts empty; Volley posts it as form fields.
		return map;
	}
}
