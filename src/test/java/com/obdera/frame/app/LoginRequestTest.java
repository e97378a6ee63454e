/*
 * Robolectric tests of the frame LoginRequest and RegisterRequest and of the app subclass that
 * takes a URL and a map, all sent through the application's Volley queue to StubServer. send adds
 * a request and pumps the main looper until the success listener stores a result. Every request
 * here has a null error listener, so if no success reply arrives in time, send returns null.
 */
package com.obdera.frame.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;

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
 * 注册、登录经替代服务器：注册后用同一密码登录得到uid和sid，错密码得-1，签名不符得-4
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

	/** 把请求放进应用的队列，等主线程收到回复 */
	static <T> T send(Request<?> request, AtomicReference<T> result) throws InterruptedException {
		BaseApplication.getInstance().getRequestQueue().add(request);
		// At most 500 rounds of 20 ms, about 10 s. Volley delivers responses on the main looper,
		// so the looper must be idled for the listener to run.
		for (int i = 0; i < 500 && result.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.get();
	}

	private static ContentValues login(String name, String psw) throws InterruptedException {
		AtomicReference<ContentValues> r = new AtomicReference<ContentValues>();
		// r::set is the success listener; the error listener is null.
		return send(new LoginRequest(RuntimeEnvironment.getApplication(), name, psw, null, r::set), r);
	}

	@Test
	public void registerThenLogin() throws Exception {
		StubServer.start();
		AtomicReference<ContentValues> reg = new AtomicReference<ContentValues>();
		ContentValues cv = send(new RegisterRequest(RuntimeEnvironment.getApplication(), "logintest", "secret1",
				"张三", "13800000000", null, reg::set), reg);
		assertEquals("0", cv.getAsString("code"));

		ContentValues user = login("logintest", "secret1");
		assertEquals("0", user.getAsString("code"));
		// Login must return the uid that registration issued.
		assertEquals(cv.getAsString("uid"), user.getAsString("uid"));
		assertNotNull(user.getAsString("sid"));
		assertEquals("张三", user.getAsString("fullName"));
		assertEquals("-1", login("logintest", "wrong").getAsString("code"));
		assertEquals("-5", login("nosuchuser", "secret1").getAsString("code"));
	}

	/** 密码只在请求体里，不进URL（URL会留在服务器、代理的日志里） */
	@Test
	public void passwordStaysOutOfTheAddress() {
		LoginRequest request = new LoginRequest(RuntimeEnvironment.getApplication(), "logintest", "secret1", null, null);
		// Checks only the built URL; nothing is sent, so no server is needed.
		assertFalse(request.getUrl().contains("secret1"));
	}

	@Test
	public void signatureMismatchIsRefused() throws Exception {
		StubServer.start();
		// 启动时的自动登录（SplashActivity）用 portalapi 和 login_personal_key 签名；用错的键签名被拒绝
		String time = DateUtil.getString(new Date());
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", "someone");
		map.put("passwd", "secret1");
		map.put("domain", "@accounting.example");
		map.put("memberlevel", "ebook");
		// pkey is the MD5 of username, domain, password, member level, a key and the time, joined
		// in that order; with a wrong key the server must answer -4.
		map.put("pkey", MD5.getMD5("someone@accounting.examplesecret1ebook" + "not_the_key" + time));
		String url = "http://127.0.0.1:18080/portal/interface/login.php";
		AtomicReference<ContentValues> r = new AtomicReference<ContentValues>();
		// The app subclass posts this map unchanged to the given URL, so the test controls every
		// field, including the bad signature.
		ContentValues cv = send(new com.obdera.chinaacc.ebook.app.task.LoginRequest(url, map, r::set, null), r);
		assertEquals("-4", cv.getAsString("code"));
	}
}
