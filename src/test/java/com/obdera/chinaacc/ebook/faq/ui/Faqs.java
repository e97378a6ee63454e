/*
 * Shared helpers for the FAQ tests. They poll the main looper until a condition holds, wait for
 * the app's background work to go quiet, and log a fresh user in. They also send the app's own
 * submit and list requests with a signed parameter map. The request helpers put a request on the
 * application's queue and poll until its listener has stored the result in an AtomicReference.
 */
package com.obdera.chinaacc.ebook.faq.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.faq.service.FaqThread;
import com.obdera.chinaacc.ebook.faq.task.FaqGetAllListRequest;
import com.obdera.chinaacc.ebook.faq.task.FaqSubmitRequest;
import com.obdera.chinaacc.ebook.shopping.ui.Buyer;
import com.android.volley.toolbox.BasicNetwork;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** 答疑测试共用：等主线程、在替代服务器上注册登录、用应用的请求提问和取提问列表 */
final class Faqs {

	/** 注册过的用户数：每次注册一个新名字，不会撞上同一服务器上已有的用户 */
	private static int users;

	/** 等到条件成立（最多10秒），期间主线程处理消息 */
	static boolean until(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms give the ten-second limit. The condition is checked before each
		// sleep, so the call returns at once if it already holds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Evaluates once more so the caller gets the real final state, even after the limit ran
		// out.
		return done.getAsBoolean();
	}

	/**
	 * 等应用自己的后台工作做完：连续 5 次（100ms）没有线程在发请求或在用 FaqThread 存提问，主线程也处理完了
	 * 它们发回的消息（列表从本地库重读）
	 */
	static void settled() throws InterruptedException {
		// quiet resets to 0 whenever a busy thread is seen, so five consecutive idle samples are
		// needed. i caps the wait at 500 rounds, after which the method returns without failing.
		for (int quiet = 0, i = 0; quiet < 5 && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		// One last idle handles messages posted by the work that just finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		// A thread counts as busy when any frame on its current stack belongs to FaqThread or
		// BasicNetwork.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(FaqThread.class.getName())
						|| frame.getClassName().equals(BasicNetwork.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** 在替代服务器上注册 name 并记为已登录（先像退出登录那样清掉本地的提问），返回 uid */
	static String logIn(String name) throws InterruptedException {
		// Local FAQ rows are cleared first, so one test's questions never appear in the next.
		new FaqService(RuntimeEnvironment.getApplication()).deleteAllFaq();
		// The pre-increment makes the suffix start at 1, so every call gets a new name. For
		// example, the first call with "faqlist1" registers "faqlist11".
		return Buyer.logIn(name + (++users));
	}

	/** 当前用户在书 bookId 第 chapterId 章提一个习题问题（saveEbookFaq），返回 faqID */
	static String ask(String bookId, String chapterId, String content) throws Exception {
		AtomicReference<Map<String, Object>> res = new AtomicReference<Map<String, Object>>();
		FaqSubmitRequest request = new FaqSubmitRequest(PathUtil.getMemberApi()
				+ "/mobile/bookshop/faq/saveEbookFaq.shtm", res::set, null);
		Map<String, String> map = signed(request.getParams());
		map.put("userName", PageExtra.getUserName());
		map.put("productID", bookId);
		map.put("productName", "书" + bookId);
		map.put("chapterID", chapterId);
		map.put("chapterName", "第" + chapterId + "章");
		map.put("selectionName", "");
		map.put("content", content);
		map.put("faqFlag", "1");
		// questionID is built from the content, so distinct contents give distinct question ids.
		map.put("questionID", "q" + content);
		BaseApplication.getInstance().getRequestQueue().add(request);
		until(() -> res.get() != null);
		return (String) res.get().get("faqID");
	}

	/** 服务器上当前用户的全部提问（getQueListByUid），新的在前 */
	static List<Faq> onServer() throws Exception {
		AtomicReference<List<Faq>> res = new AtomicReference<List<Faq>>();
		FaqGetAllListRequest request = new FaqGetAllListRequest(PathUtil.getMemberApi()
				+ "/mobile/bookshop/faq/getQueListByUid.shtm", res::set, null);
		Map<String, String> map = signed(request.getParams());
		// Rows 1 to 100 are requested, more than the at most 26 questions any test here creates.
		map.put("startIndex", "1");
		map.put("endIndex", "100");
		BaseApplication.getInstance().getRequestQueue().add(request);
		until(() -> res.get() != null);
		return res.get();
	}

	private static Map<String, String> signed(Map<String, String> map) {
		// pkey is the MD5 of uid, time string and person key concatenated in that order. The same
		// time string is also sent as "time".
		String time = DateUtil.getString(new Date());
		map.put("pkey", MD5.getMD5(PageExtra.getUid() + time + PathUtil.getPersonkey()));
		map.put("time", time);
		map.put("uid", PageExtra.getUid());
		return map;
	}
}
