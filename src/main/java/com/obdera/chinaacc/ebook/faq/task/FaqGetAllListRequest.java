/*
 * Volley POST that fetches the user's question list and maps each JSON item onto a Faq. It renames
 * server keys to local fields and marks every item as not a draft. parseNetworkResponse decodes
 * the body and hands it to parseResult, deliverResponse passes the list to the success listener,
 * and getParams supplies the form fields sent with the POST.
 */
package com.obdera.chinaacc.ebook.faq.task;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取用户的提问列表。
 * <p>
 * POST memberapi + /mobile/bookshop/faq/getQueListByUid.shtm<br>
 * 参数（调用者放进 getParams()）：pkey = MD5(uid + time + personal_key)，time，uid，productID（可选，只取这本书），
 * startIndex、endIndex（从 1 开始，含两端，按提问时间从新到旧）。
 * <p>
 * 返回（JSON，UTF-8）：
 * <pre>
 * {"code":"1","msg":"",
 *  "faqList":[{"faqID":"","topicID":"","isTopic":"1","content":"","createTime":"yyyy-MM-dd HH:mm:ss",
 *              "answer":"(HTML)","answerTime":"yyyy-MM-dd HH:mm:ss","answerer":"","isAnswer":"1",
 *              "isRead":"0","productID":"","productName":"","chapterID":"","chapterName":"",
 *              "selectionID":"","selectionName":"","pointContext":"","questionID":"","faqFlag":"1",
 *              "oid":"","pieceID":"","pieceName":"","startPtag":"","startPosition":"",
 *              "endPtag":"","endPosition":""}]}
 * </pre>
 * isTopic "1" 主题问题、"0" 追问；isAnswer "1" 已回答；isRead "0" 已回答未读、"1" 已读；faqFlag "1" 习题、"2" 原文。
 * code 不为 "1" 时监听器得到 null，没有数据时得到空列表。
 */
public class FaqGetAllListRequest extends Request<List<Faq>> {

	/**
	 * Form fields returned by getParams; created empty in the constructor, and the same instance
	 * is returned on every call.
	 */
	private Map<String, String> map = null;
	private Response.Listener<List<Faq>> successListener = null;

	public FaqGetAllListRequest(String url, Response.Listener<List<Faq>> successListener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.successListener = successListener;
		this.map = new HashMap<String, String>();
	}

	@Override
	protected Response<List<Faq>> parseNetworkResponse(NetworkResponse response) {
		List<Faq> list = null;
		try {
			// Falls back to UTF-8 when the response names no charset.
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			Logger.i("FaqGetAllListRequest", result);
			list = parseResult(result);
		} catch (Exception e) {
			// On any exception list stays null and is still delivered as success, so malformed
			// bodies reach the success listener as null.
			e.printStackTrace();
		}
		return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * 解析返回的字符串
	 */
	private List<Faq> parseResult(String result) throws Exception {
		// A body that is not a JSON object throws here and is caught by parseNetworkResponse.
		JSONObject jsonObject = new JSONObject(result);
		if (!"1".equals(jsonObject.optString("code"))) {
			return null;
		}
		List<Faq> list = new ArrayList<Faq>();
		JSONArray array = jsonObject.optJSONArray("faqList");
		// A successful reply without faqList gives an empty list, distinct from the null returned
		// for a failed code.
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Faq faq = new Faq();
			// optString gives an empty string for absent keys, so no field is left null. Several
			// names differ from the Faq fields, e.g. selectionID to sectionId, pointContext to
			// quoteContent, faqFlag to faqType, createTime to submitDate and productID to bookId.
			faq.setFaqId(obj.optString("faqID"));
			faq.setTopicId(obj.optString("topicID"));
			faq.setIsTopic(obj.optString("isTopic"));
			faq.setFaqContent(obj.optString("content"));
			faq.setSubmitDate(obj.optString("createTime"));
			faq.setAnswerContent(obj.optString("answer"));
			faq.setAnswerDate(obj.optString("answerTime"));
			faq.setAnswerer(obj.optString("answerer"));
			faq.setIsAnswer(obj.optString("isAnswer"));
			// Stored as the server sends it; a local "2" is restored later by the saving thread.
			faq.setIsRead(obj.optString("isRead"));
			faq.setBookId(obj.optString("productID"));
			faq.setBookName(obj.optString("productName"));
			faq.setChapterId(obj.optString("chapterID"));
			faq.setChapterName(obj.optString("chapterName"));
			faq.setSectionId(obj.optString("selectionID"));
			faq.setSectionName(obj.optString("selectionName"));
			faq.setQuoteContent(obj.optString("pointContext"));
			faq.setQuestionId(obj.optString("questionID"));
			faq.setFaqType(obj.optString("faqFlag"));
			faq.setOid(obj.optString("oid"));
			faq.setPieceId(obj.optString("pieceID"));
			faq.setPieceName(obj.optString("pieceName"));
			faq.setStartPtag(obj.optString("startPtag"));
			faq.setStartPosition(obj.optString("startPosition"));
			faq.setEndPtag(obj.optString("endPtag"));
			faq.setEndPosition(obj.optString("endPosition"));
			// 服务器上的问题都不是草稿
			faq.setIsDraft("0");
			list.add(faq);
		}
		return list;
	}

	@Override
	protected void deliverResponse(List<Faq> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes this map as the POST body; with no entries, no body is sent.
		return map;
	}
}
