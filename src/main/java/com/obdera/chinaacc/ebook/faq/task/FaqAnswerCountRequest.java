/*
 * Volley request that fetches the unread-answer count per book and turns the JSON body into a list
 * of FaqAnswer items for a single success listener. parseNetworkResponse does the decoding and
 * parsing, and deliverResponse passes the result on.
 */
package com.obdera.chinaacc.ebook.faq.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.faq.entity.FaqAnswer;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询每本书已回答但未读的问题数。
 * <p>
 * GET memberapi + /mobile/bookshop/faq/getFaqCnt.shtm?uid=&amp;pkey=&amp;time=（调用者拼好 URL），
 * pkey = MD5(uid + time + personal_key)。
 * <p>
 * 返回（JSON，UTF-8）：
 * <pre>
 * {"code":"1","msg":"","faqCntList":[{"productID":"12","faqCnt":"2"}]}
 * </pre>
 * 只列出数目大于 0 的书。code 不为 "1" 时监听器得到 null，没有数据时得到空列表。
 */
public class FaqAnswerCountRequest extends Request<List<FaqAnswer>> {

	private Response.Listener<List<FaqAnswer>> successListener = null;

	public FaqAnswerCountRequest(String url, Response.Listener<List<FaqAnswer>> successListener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
	}

	@Override
	protected Response<List<FaqAnswer>> parseNetworkResponse(NetworkResponse response) {
		List<FaqAnswer> list = null;
		try {
			// The charset comes from the response headers; Volley applies its own default when
			// none is given.
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Logger.i("FaqAnswerCountRequest", result);
			JSONObject jsonObject = new JSONObject(result);
			if ("1".equals(jsonObject.optString("code"))) {
				list = new ArrayList<FaqAnswer>();
				JSONArray array = jsonObject.optJSONArray("faqCntList");
				// The array check sits in the loop test, so a missing faqCntList still yields an
				// empty list rather than null.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					FaqAnswer answer = new FaqAnswer();
					// productID maps to bookId; a missing key becomes an empty string through
					// optString.
					answer.setBookId(obj.optString("productID"));
					answer.setFaqCnt(obj.optString("faqCnt", "0"));
					list.add(answer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure is still reported as success with a null list, so malformed bodies
			// reach the success listener rather than the error listener.
			list = null;
		}
		return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<FaqAnswer> response) {
		// When no listener was given, the result is dropped.
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
