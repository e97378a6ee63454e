/*
 * Volley POST request whose reply is a JSON object with a code and, on success, a msg. parseResult
 * copies these into a map, and parseNetworkResponse turns any code other than "1" into a
 * VolleyError, so only code 1 reaches the success listener. An empty body yields a null map and a
 * body that is not JSON yields an empty map; both are delivered as successes, because the code
 * check needs the code key to be present.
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

public class ExamKillQuesRequest extends Request<Map<String, Object>>{

	private Map<String,String> map = null;
	private Response.Listener<Map<String, Object>> successListener = null;
	
	public ExamKillQuesRequest(String url,Response.Listener<Map<String, Object>> successListener, Response.ErrorListener errorListener) {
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
			Logger.i("ExamKillQuesRequest", result);
			if(!TextUtils.isEmpty(result)){
				resultMap = parseResult(result);
				// optString returns "" for a missing code, so {} fails here as "code ";
				// {"code":"0"} fails as "code 0", while {"code":1,"msg":"ok"} passes because
				// optString turns the number into "1".
				if(resultMap.containsKey("code") && !"1".equals(resultMap.get("code"))){
					return Response.error(new VolleyError("code " + resultMap.get("code")));
				}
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
			// optString never returns null, so this test always passes once the JSON has parsed.
			if(code!=null){
				if("1".equals(code)){
					String msg = jsonObject.optString("msg");
					map.put("msg", msg);
				}else{
					// Any code other than 1 is delivered as an error by parseNetworkResponse.
				}
			}
		} catch (Exception e) {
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
		return map;
	}
}
