/*
 * Sends a Volley POST and turns the JSON reply into a map of five string fields for the success
 * listener. parseNetworkResponse runs off the UI thread and always reports success. A reply that
 * fails to decode or parse therefore reaches the success listener as an empty map and never
 * reaches the error listener.
 */
package com.obdera.chinaacc.ebook.faq.task;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交一个问题（新问题或追问）。
 * <p>
 * POST memberapi + /mobile/bookshop/faq/saveEbookFaq.shtm，参数见 FaqUpDownLoadUtil.uploadFaq：
 * pkey = MD5(uid + time + personal_key)，time，uid，userName，productID，platformSource，content，title，
 * productName，chapterID，chapterName，selectionName，pointContext，faqFlag；追问加 topicID；有节ID加 selectionID；
 * 习题提问（faqFlag 1）加 questionID，原文提问加 startPtag、startPosition、endPtag、endPosition、pieceID、pieceName。
 * <p>
 * 返回（JSON，UTF-8）：
 * <pre>
 * {"code":"1","msg":"","createTime":"yyyy-MM-dd HH:mm:ss","topicID":"","faqID":""}
 * </pre>
 * code "1" 成功（新问题的 topicID 是它自己的主题ID，追问的 topicID 是原主题ID）；"2" 该目录不接受提问；其他为失败。
 * 监听器总是得到一个非 null 的 map（code、msg、createTime、topicID、faqID），解析失败时为空 map。
 */
public class FaqSubmitRequest extends Request<Map<String, Object>> {

	private Map<String, String> map = null;
	private Response.Listener<Map<String, Object>> successListener = null;

	public FaqSubmitRequest(String url, Response.Listener<Map<String, Object>> successListener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.successListener = successListener;
		this.map = new HashMap<String, String>();
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
		// The map is created before the try so that a charset or JSON failure still returns a
		// non-null, empty map.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// The charset comes from the Content-Type header, and falls back to UTF-8 when that
			// header names none.
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			Logger.i("FaqSubmitRequest", result);
			JSONObject jsonObject = new JSONObject(result);
			// optString gives "" for a missing key, so once the body parses as a JSON object all
			// five keys are always present.
			resultMap.put("code", jsonObject.optString("code"));
			resultMap.put("msg", jsonObject.optString("msg"));
			resultMap.put("createTime", jsonObject.optString("createTime"));
			resultMap.put("topicID", jsonObject.optString("topicID"));
			resultMap.put("faqID", jsonObject.optString("faqID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Volley caches the result according to the server's cache headers.
		return Response.success(resultMap, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		// With a null listener the parsed map is dropped silently.
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

	/**
	 * Volley form-encodes the map returned here as the POST body.
	 */
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return map;
	}
}
