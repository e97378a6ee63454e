/*
 * Volley POST request that fetches favourite-question status. The response body is decoded with
 * the charset named in its headers, logged, and turned into a map whose single key
 * favQuesStatusList holds what MyQuesUtil.parseMyFav returns; that map then goes to the success
 * listener. Parsing errors are printed and swallowed, so the listener can receive a null map
 * (empty body) or an empty map (parseMyFav threw), and parsing never produces an error.
 */
package com.obdera.chinaacc.ebook.exam.task;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.exam.util.MyQuesUtil;
import com.obdera.frame.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ExamGetFavRequest extends Request<Map<String, Object>>{

	private Map<String,String> map = null;
	private Response.Listener<Map<String, Object>> successListener = null;
	
	public ExamGetFavRequest(String url,Response.Listener<Map<String, Object>> successListener, Response.ErrorListener errorListener) {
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
			Logger.i("uploadMyQues", result);
			if(!TextUtils.isEmpty(result)){
				resultMap = parseResult(result);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after every decode, including the null-map and caught-exception cases; cache
		// headers come from the response.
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
		if(result!=null){
			try {
				map.put("favQuesStatusList", MyQuesUtil.parseMyFav(result));
			} catch (Exception e) {
				e.printStackTrace();
			}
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
		// Volley sends these as the form-encoded POST body; the map starts empty in the
		// constructor.
		return map;
	}

}
