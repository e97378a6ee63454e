/*
 * A Volley GET request that decodes the body with the charset from the response headers and parses
 * the JSON into a list of Book. Recommended entries come first with isBuy 0, followed by purchased
 * entries with isBuy 1. The result goes to successListener on delivery. The list is null when the
 * body is empty, the charset is unsupported, "code" is missing or not "1", or the JSON fails
 * before the list is created.
 */
package com.obdera.chinaacc.ebook.shelf.task;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架数据处理请求
 */
public class BookShelfRequest extends Request<List<Book>>{
	/**
	 * This may be null, in which case deliverResponse drops the parsed result.
	 */
	private Response.Listener<List<Book>> successListener;
	
	public BookShelfRequest(String url,
			Response.Listener<List<Book>> successListener,
			Response.ErrorListener listener) {
		super(Request.Method.GET, url, listener);
		this.successListener = successListener;
	}

	@Override
	protected Response<List<Book>> parseNetworkResponse(NetworkResponse response) {
		List<Book> books = null;
		try {
			// An unsupported charset is caught here and leaves books null.
			String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			if (!TextUtils.isEmpty(jsonStr)) {
				books = parseBook(jsonStr);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The response is reported as a success even when books is null, so parse problems never
		// reach the error listener.
		return Response.success(books, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	protected void deliverResponse(List<Book> response) {
		if (successListener != null)
			successListener.onResponse(response);
	}
	
	/**
	 * Returns null unless "code" is "1". A JSONException thrown after the list is created returns
	 * the books added so far, because the catch falls through to the final return.
	 */
	private List<Book> parseBook(String jsonStr) {
		List<Book> list = null;
		if (StringUtil.isNotNull(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws when "code" is absent; that exception is caught below, and null
				// is returned.
				String retCode = jsonObject.getString("code");
				// 请求成功时解析列表,否则返回空
				if ("1".equals(retCode)) {
					// With code "1" but neither array present, the result is an empty list rather
					// than null.
					list = new ArrayList<Book>();
					
					// 推荐列表
					if(jsonObject.has("recommendList")){
						JSONArray recommend = jsonObject.getJSONArray("recommendList");
						int recommendListSize = recommend.length();
						for (int i = 0; i < recommendListSize; i++) {
							JSONObject jb = recommend.getJSONObject(i);
							Book book = new Book();
							book.setBookId(jb.optString("productID"));
							book.setBookMajorId(jb.optString("classID"));
							book.setBookTopicId(jb.optString("smallClassID"));
							// The major name is filled from "publisher", the same field that sets
							// the publisher below.
							book.setBookMajorName(jb.optString("publisher"));
							book.setBookName(jb.optString("productName"));
							book.setBookUrl(jb.optString("picPath"));
							book.setBookAuthor(jb.optString("author"));
							book.setBookIntroAuthor(jb.optString("introAuthor"));
							book.setBookPublisher(jb.optString("publisher"));
							book.setBookPublishDate(jb.optString("publishDate"));
							book.setBookPage(jb.optString("page"));
							book.setBookContent(jb.optString("content"));
							book.setBookInitPrice(jb.optString("initPrice"));
							book.setBookPrice(jb.optString("price"));
							book.setBookRecommend(jb.optString("recommend"));
							
							// optBoolean yields false for a missing or non-boolean value, which
							// maps to 0; the same holds for "oos".
							if(jb.optBoolean("canUseCard")){
								book.setBookCanUseCard(1);
							}else{
								book.setBookCanUseCard(0);
							}
							if(jb.optBoolean("oos")){
								book.setBookOos(1);
							}else{
								book.setBookOos(0);
							}
							book.setBookIsbn(jb.optString("isbn"));
							// Entries from the recommended list are marked as not bought.
							book.setIsBuy(0);
							list.add(book);
						}
					}

					// 已购列表
					if(jsonObject.has("userOrderList")){
						JSONArray userOrder = jsonObject.getJSONArray("userOrderList");
						int userOrderListSize = userOrder.length();
						for (int i = 0; i < userOrderListSize; i++) {
							JSONObject jb = userOrder.getJSONObject(i);
							Book book = new Book();
							book.setBookId(jb.optString("productID"));
							book.setBookMajorId(jb.optString("classID"));
							book.setBookTopicId(jb.optString("smallClassID"));
							book.setBookMajorName(jb.optString("publisher"));
							book.setBookName(jb.optString("productName"));
							book.setBookUrl(jb.optString("picPath"));
							book.setBookAuthor(jb.optString("author"));
							book.setBookIntroAuthor(jb.optString("introAuthor"));
							book.setBookPublisher(jb.optString("publisher"));
							book.setBookPublishDate(jb.optString("publishDate"));
							book.setBookPage(jb.optString("page"));
							book.setBookContent(jb.optString("content"));
							book.setBookInitPrice(jb.optString("initPrice"));
							book.setBookPrice(jb.optString("price"));
							book.setBookRecommend(jb.optString("recommend"));
							// Only purchased entries carry a close date, taken from "closeDate".
							book.setCloseTime(jb.optString("closeDate"));
							if(jb.optBoolean("canUseCard")){
								book.setBookCanUseCard(1);
							}else{
								book.setBookCanUseCard(0);
							}
							if(jb.optBoolean("oos")){
								book.setBookOos(1);
							}else{
								book.setBookOos(0);
							}
							book.setBookIsbn(jb.optString("isbn"));
							// Entries from the order list are marked as bought.
							book.setIsBuy(1);
							list.add(book);
						}
						// Returns the same list that the final return would give.
						return list;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
