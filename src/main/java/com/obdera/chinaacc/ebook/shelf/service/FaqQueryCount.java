/*
 * Fetches from the server how many of the user's questions have been answered for each book, and
 * stores those counts in FaqPreference. queryFaqAnserCount builds a signed GET URL and adds a
 * FaqAnswerCountRequest to the application's request queue. FaqAnswerSuccessListener then writes
 * one count per book id, plus their sum under the key "faq_all_answer_count". The request is only
 * sent when the network is available, the connection is not WAP and isLogin is true. getInstance
 * shares one object, which keeps the Context passed on the first call.
 */
package com.obdera.chinaacc.ebook.shelf.service;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.faq.entity.FaqAnswer;
import com.obdera.chinaacc.ebook.faq.task.FaqAnswerCountRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 疑问数量查询
 *
 */
public class FaqQueryCount {

	private Context context;
	
	
	private static FaqQueryCount instance;

	public FaqQueryCount(Context _context) {
		this.context = _context;
	}

	/**
	 * 获取当前资源
	 */
	public static FaqQueryCount getInstance(Context _context) {
		// The instance is created lazily on the first call, so a Context passed on any later call
		// is ignored.
		if (instance == null) {
			instance = new FaqQueryCount(_context);
		}
		return instance;
	}
	
	
	/**
	 * 问题回答成功的监听器
	 */
	Response.Listener<List<FaqAnswer>> FaqAnswerSuccessListener = new Response.Listener<List<FaqAnswer>>() {

		@Override
		public void onResponse(List<FaqAnswer> response) {
			// A null list comes from the request's own parsing and is only logged; the stored
			// counts are left untouched.
			if (response == null) {
				Logger.e("main", "参数错误");
			} else {
				// An empty list also writes nothing, so the counts stored earlier stay in place.
				if (response.size() != 0) {
					int faq_count = 0;
					for (FaqAnswer faqAnswer : response) {
						FaqPreference.writeAnswerFaqCountByBookId(context, faqAnswer.getBookId(), faqAnswer.getFaqCnt());
						// Counts must be numeric strings: for example "2" and "3" give a total of
						// 5. A non-numeric count throws NumberFormatException after the earlier
						// per-book values are already written, so no total is stored.
						faq_count = faq_count + Integer.parseInt(faqAnswer.getFaqCnt());
					}
					// The total shares the same preference space as the book ids, so a book id
					// equal to this key would be overwritten.
					FaqPreference.writeAnswerFaqCountByBookId(context, "faq_all_answer_count", String.valueOf(faq_count));
					Logger.e("FaqAnswerSuccessListener", "BaseUI FaqAnswerSuccessListener : " + faq_count);
				} else {
					Logger.e("main", "无数据");
				}
			}
		}
	};
	
	/**
	 * 查询被回答的疑问数量
	 */
	@SuppressWarnings("static-access")
	public void queryFaqAnserCount(String uid, boolean isLogin) {
		// All three checks must pass; otherwise the method returns silently and nothing is queued.
		if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context) && isLogin) {
			Logger.e("main", "TimeTask");
			// 用户id
			String userid = uid;
			// 当前时间
			String time = DateUtil.getString(new Date());
			// 用户pkey
			String pkey = MD5.getMD5(userid + time + PathUtil.getPersonkey());
			// 查询
			Map<String, String> map = new HashMap<String, String>();
			// The pkey is the MD5 of uid, time and the personal key. The same time string is sent
			// alongside it so that the two match.
			map.put("uid", userid);
			map.put("pkey", pkey);
			map.put("time", time);
			// 获取地址
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/faq/getFaqCnt.shtm", map);
			// Failures are only logged; there is no retry, and the stored counts keep their old
			// values.
			BaseApplication.getInstance().getRequestQueue().add(new FaqAnswerCountRequest(url, FaqAnswerSuccessListener, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.e("main", "error");
				}
			}));
		}
	}
}
