/*
 * Checks buying through the stub server with Volley requests. A newly registered user's order
 * cannot be paid from an empty account. A learning card recharges the balance once, and that
 * balance then pays the order exactly once. Every request answers through a callback, so each
 * helper stores the answer in an AtomicReference and polls it while draining the main looper.
 */
package com.obdera.chinaacc.ebook.shopping.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.android.volley.Request;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shelf.task.BookVerifyRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.RegisterRequest;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.pay.v1.AccountPayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * 购买经替代服务器：订单只能用账户余额支付，余额只来自学习卡充值
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

	/**
	 * Returns null if nothing arrives within 500 rounds of 20 ms (about 10 s), so the caller's
	 * next dereference or assertion fails.
	 */
	private static <T> T await(AtomicReference<T> result) throws InterruptedException {
		for (int i = 0; i < 500 && result.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.get();
	}

	/**
	 * Requests join the application's shared Volley queue, which delivers answers on the main
	 * looper that await drains.
	 */
	private static void add(Request<?> request) {
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	private static Map<String, Object> order(ApiRequest api, String uid) throws InterruptedException {
		AtomicReference<Map<String, Object>> r = new AtomicReference<Map<String, Object>>();
		// With no error listener passed, a failed request leaves the reference empty until the
		// wait times out.
		api.getOrder(uid, "2001", r::set, null);
		return await(r);
	}

	/** 账户支付（OrderActivity 的 AccountPayer）：按服务器的回答回调成功或失败 */
	private static boolean pay(ApiRequest api, Map<String, Object> order) throws InterruptedException {
		AtomicReference<Boolean> r = new AtomicReference<Boolean>();
		AccountPayer payer = new AccountPayer(RuntimeEnvironment.getApplication(), api);
		payer.setCallback(new AccountPayer.AccountPayerCallback() {
			@Override
			public void onAccountPaySuc() {
				r.set(true);
			}

			@Override
			public void onAccountPayFal() {
				r.set(false);
			}
		});
		payer.pay((String) order.get("orderid"));
		return await(r);
	}

	@Test
	public void orderIsPaidOnlyFromACardBalance() throws Exception {
		StubServer server = StubServer.start();
		AtomicReference<ContentValues> reg = new AtomicReference<ContentValues>();
		add(new RegisterRequest(RuntimeEnvironment.getApplication(), "buyer", "secret1", "李四", "", null, reg::set));
		// The registration callback's ContentValues carries the new uid that the order, recharge
		// and payment calls key on.
		String uid = await(reg).getAsString("uid");
		PageExtra.setUid(uid);
		ApiRequest api = new ApiRequest();

		Map<String, Object> order = order(api, uid);
		// Before any recharge the order asks 45.00 and the account payment reports failure.
		assertEquals("45.00", order.get("payMoney"));
		assertFalse(pay(api, order));

		// 学习卡充值（BookVerifyActivity 的请求）
		server.addLearningCard("LC-100", 100);
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// pkey is the MD5 of user name, card number, uid, time and the person key joined in that
		// order, with time taken once so the signature and the time parameter agree.
		params.put("pkey", MD5.getMD5Asp("buyer" + "LC-100" + uid + time + PathUtil.getPersonkey()));
		params.put("uid", uid);
		params.put("cardNum", "LC-100");
		params.put("userName", "buyer");
		params.put("time", time);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/rechargeCard.shtm", params);
		AtomicReference<Map<String, Object>> recharge = new AtomicReference<Map<String, Object>>();
		add(new BookVerifyRequest(url, recharge::set, null));
		// The first recharge with the card answers code 1 and a second use of the same card
		// answers 0, so a card credits only once.
		assertEquals("1", await(recharge).get("code"));
		recharge.set(null);
		add(new BookVerifyRequest(url, recharge::set, null));
		assertEquals("0", await(recharge).get("code"));

		order = order(api, uid);
		// After the 100 recharge the order's amount to pay reads 0.00.
		assertEquals("0.00", order.get("payMoney"));
		assertTrue(pay(api, order));
		assertFalse(pay(api, order));
		// 100 from the card minus the 45.00 order leaves 55; the second, refused payment takes
		// nothing.
		assertEquals(55.0, server.balance(uid), 0.001);
	}
}
