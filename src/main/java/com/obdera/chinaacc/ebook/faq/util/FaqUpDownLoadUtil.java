/*
 * Stores a question record locally as a draft and then submits it to the member API through the
 * shared Volley request queue. uploadFaq first writes the Faq through FaqService, updating it when
 * it is already a draft and inserting it otherwise. On a usable non-WAP connection it then builds
 * a FaqSubmitRequest whose parameters describe the book position and content, signed with an MD5
 * over uid, time and a person key. The listener pair receives the server outcome; without a
 * network the error listener is called at once with null.
 */
package com.obdera.chinaacc.ebook.faq.util;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.faq.task.FaqSubmitRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.Map;

public class FaqUpDownLoadUtil {

	/**
	 * 提交答疑问题
	 */
	public static String uploadFaq(Activity activity, Faq faq,
			Response.Listener<Map<String, Object>> listener, Response.ErrorListener errorListener) {
		
		Context context = activity;
		// _id starts as the Faq's own id and is replaced only for a newly inserted type "1"
		// question; it is what the caller gets back, possibly null.
		String _id = null;
		if(faq.get_id() != null){
			_id = faq.get_id();
		}
		ModelApplication app = (ModelApplication)activity.getApplication();
		FaqService service = new FaqService(context);
		
		// An Faq already flagged "1" is an existing local draft, so the stored row is updated in
		// place instead of a second row being added.
		if ("1".equals(faq.getIsDraft())) { // 草稿。

			Logger.i("uploadFaq", "updateFaqFromId " + "faqToString = "
					+ faq.toString());
			service.updateFaqFromId(faq);

		} else {
			faq.setIsDraft("1");
			service.insertFaq(faq);
			if ("1".equals(faq.getFaqType())) {
				// For type "1" the new row's id is read back by question id, because insertFaq's
				// return value is not kept here.
				_id = new FaqService(activity).queryDraftFaqFromQId(
						faq.getQuestionId()).get_id();
			}
			
			Logger.i("uploadFaq", "insertFaq " + "faqToString = "
					+ faq.toString());
		}
			// Upload happens only on an available, non-WAP connection; the other branch reports
			// failure through errorListener with a null error, so that listener must accept null.
			if (NetUtil.detectAvailable(context)
					&& !com.obdera.chinaacc.ebook.app.util.NetUtil
							.detectWap(context)) {

				String time = DateUtil.getString(new Date());
				// The hash input is uid, then the same time string later sent as "time", then the
				// person key, concatenated in that order, so the uid and time parameters carry
				// exactly the values that were hashed.
				String pkey = MD5.getMD5(PageExtra.getUid() + time
						+ PathUtil.getPersonkey());
				String url = PathUtil.getMemberApi()
						+ "/mobile/bookshop/faq/saveEbookFaq.shtm";
				FaqSubmitRequest request = new FaqSubmitRequest(url,
						listener, errorListener);

				try {
					// Fields are written into the map returned by request.getParams(). If that
					// call throws AuthFailureError, the trace is printed and the request is still
					// queued below.
					Map<String, String> map = request.getParams();
					map.put("pkey", pkey);
					map.put("time", time);
					map.put("uid", PageExtra.getUid());
					map.put("userName", PageExtra.getUserName());
					map.put("productID", faq.getBookId());
					map.put("platformSource", "1");
					map.put("content", faq.getFaqContent());
					map.put("title", getTitle(faq));
					if ("0".equals(faq.getIsTopic())) {
						map.put("topicID", faq.getTopicId());
					}
					map.put("productName", faq.getBookName());
					map.put("chapterID", faq.getChapterId());
					map.put("chapterName", faq.getChapterName());
					
					if (!StringUtil.isEmpty(faq.getSectionId())) {
						map.put("selectionID", faq.getSectionId());
					}
					map.put("selectionName", faq.getSectionName());

					// Type "1" references an existing question by id; any other type sends the
					// quoted text range instead, as start and end paragraph tags with offsets plus
					// the piece id and name.
					if ("1".equals(faq.getFaqType())) { // 关联问题 id。
						map.put("questionID", faq.getQuestionId());
					} else {
						map.put("startPtag", faq.getStartPtag());
						map.put("startPosition", faq.getStartPosition());
						map.put("endPtag", faq.getEndPtag());
						map.put("endPosition", faq.getEndPosition());
						map.put("pieceID", faq.getPieceId());
						map.put("pieceName", faq.getPieceName());
					}
					
					map.put("pointContext", faq.getQuoteContent());
					map.put("faqFlag", faq.getFaqType());

					Logger.i("uploadFaq",
							"FaqSubmitRequest url = "
									+ StringUtil.getRequestUrl(url, map));

				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				BaseApplication.getInstance().getRequestQueue().add(request);
			} else {
				errorListener.onErrorResponse(null);
			}
		return _id;
	}
	
	/**
	 * Joins the book and chapter names with "》" and appends the section the same way unless it is
	 * null, the literal text "null", or empty; book A, chapter 2 and no section gives "A》2".
	 */
	private static String getTitle(Faq faq) {
		StringBuilder title = new StringBuilder();
		title.append(faq.getBookName());
		title.append("》");
		title.append(faq.getChapterName());
		if ((faq.getSectionName() != null)
				&& !"null".equals(faq.getSectionName())
				&& !StringUtil.isEmpty(faq.getSectionName())) {
			title.append("》");
			title.append(faq.getSectionName());
		}
		return title.toString();
	}

}
