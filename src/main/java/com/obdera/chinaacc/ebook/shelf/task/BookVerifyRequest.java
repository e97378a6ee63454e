/*
 * A Volley GET request that parses a JSON reply into a map. When "code" is "1" it holds code,
 * cardMoney and recharegeMoney; otherwise it holds code and msg. The map goes to successListener
 * on delivery.
 */
package com.obdera.chinaacc.ebook.shelf.task;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookVerifyRequest extends Request<Map<String,Object>>{
	private Response.Listener<Map<String, Object>> successListener;
	public BookVerifyRequest(String url,Response.Listener<Map<String, Object>> successListener,	Response.ErrorListener listener) {
		super(Request.Method.GET, url, listener);
		this.successListener = successListener;
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
		Map<String, Object> books = null;
		try {
			String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			if (!TextUtils.isEmpty(jsonStr)) {
				books = parseBook(jsonStr);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// books is null only when the body is empty or the charset is unsupported.
		return Response.success(books, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	protected void deliverResponse(Map<String, Object> response) {
		if (successListener != null){
			successListener.onResponse(response);
		}
	}
	
	/**
	 * Never returns null. Any exception leaves only the keys already put. Every read happens
	 * before the puts in each branch, so a missing "code", "cardMoney", "recharegeMoney" or "msg"
	 * yields an empty map.
	 */
	private Map<String, Object> parseBook(String jsonStr) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String retCode = jsonObj.getString("code");
			if(retCode!=null && retCode.equals("1")){
				
				retCode = jsonObj.getString("code");
				String cardMoney = jsonObj.getString("cardMoney");
				String recharegeMoney = jsonObj.getString("recharegeMoney");
				map.put("code", retCode);
				map.put("cardMoney", cardMoney);
				map.put("recharegeMoney", recharegeMoney);
				
			}else{
				String msg = jsonObj.getString("msg");
				map.put("code", retCode);
				map.put("msg", msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
