/*
 * Checks login both online through the stub server and offline against users stored on the device,
 * and provides shared helpers for other tests. send drives any request through the app's request
 * queue by polling the main looper, and register uses it to create server accounts. toastText
 * reads the app's custom toasts. setUp starts the server and clears the static login state. The
 * login helper fills in the form, clicks and waits until the activity either finishes or shows a
 * toast.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.entity.User;
import com.obdera.chinaacc.ebook.app.service.UserService;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.RegisterRequest;
import com.obdera.lib.crypto.AES;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * 登录：在线经替代服务器（成功后记下会话和用户、取已购图书再去书架；密码错、无此用户的提示），离线对照本机保存的用户
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * PageExtra keeps static login state, so every test here starts logged out.
	 */
	@Before
	public void setUp() {
		StubServer.start();
		PageExtra.setLogin(false);
		PageExtra.setUid("");
	}

	/** 把请求放进应用的队列，等主线程收到回复 */
	public static <T> T send(Request<?> request, AtomicReference<T> result) throws InterruptedException {
		BaseApplication.getInstance().getRequestQueue().add(request);
		for (int i = 0; i < 250 && result.get() == null; i++) {
			Thread.sleep(20);
			// Responses are delivered on the main looper, so it is idled on each pass or result
			// would never be set.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.get();
	}

	/** 在服务器上注册一个用户，返回uid */
	public static String register(String name, String psw) throws InterruptedException {
		AtomicReference<ContentValues> r = new AtomicReference<ContentValues>();
		// r::set is the response callback, and send waits until it has stored the server's
		// ContentValues.
		ContentValues cv = send(new RegisterRequest(RuntimeEnvironment.getApplication(), name, psw, "", "", null,
				r::set), r);
		// A code of "0" counts as success; any other code fails the test before a uid is read.
		assertEquals("0", cv.getAsString("code"));
		return cv.getAsString("uid");
	}

	/** 最近一条提示的文字（AppUtil.showToast 的自定义视图） */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		ViewGroup view = (ViewGroup) toast.getView();
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof TextView) {
				return ((TextView) view.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	private LoginActivity login(Intent intent, String name, String psw) throws InterruptedException {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) activity.findViewById(R.id.userPswEditText)).setText(psw);
		activity.findViewById(R.id.login_btn).performClick();
		// Stops waiting at whichever comes first, a finished activity (success) or a toast (an
		// error), for up to about 5 s.
		for (int i = 0; i < 250 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void onlineLoginStoresUserAndOpensShelf() throws Exception {
		String uid = register("core2_login", "secret1");
		Preference.getInstance().writeMajorid("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// The activityTag extra tells LoginActivity which page started it; here it is
		// LeadMajorActivity.
		intent.putExtra("activityTag", "LeadMajorActivity");

		LoginActivity activity = login(intent, "core2_login", "secret1");
		// The login helper may return on a toast before the activity finishes, so this waits again
		// for the finish.
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertTrue(PageExtra.isLogin());
		assertEquals(uid, PageExtra.getUid());
		assertNotNull(PageExtra.getSid());
		assertEquals(uid, Preference.getInstance().readUID());
		User user = new UserService(activity).readUser(uid);
		assertEquals("core2_login", user.getName());
		// The stored password is AES-encrypted with Constants.ANDROID_ID as the key, so decrypting
		// gives back the typed password.
		assertEquals("secret1", AES.decrypt(Constants.ANDROID_ID, user.getPsw()));
		// 该专业推荐的书已上书架，去主界面
		assertTrue(new BookshelfService(activity).isNollBookShelf(uid));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlineLoginRefusesWrongPasswordAndUnknownUser() throws Exception {
		register("core2_wrongpw", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);

		LoginActivity activity = login(intent, "core2_wrongpw", "secret2");
		assertEquals(activity.getString(R.string.login_error_auth), toastText());
		// A failed login leaves the activity open so the user can try again.
		assertFalse(activity.isFinishing());
		activity = login(intent, "core2_nobody", "secret1");
		assertEquals(activity.getString(R.string.login_error_nouser), toastText());
		assertFalse(PageExtra.isLogin());
	}

	@Test
	public void offlineLoginMatchesStoredUsers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This user exists only in the local database, not on the server, so only the offline path
		// can match it.
		new UserService(context).insertUser("core2-off", "core2_offline", AES.encrypt(Constants.ANDROID_ID, "secret1"));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network forces the offline path for both login attempts below.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(context, LoginActivity.class);

		LoginActivity activity = login(intent, "core2_offline", "secret9");
		assertEquals(activity.getString(R.string.login_error), toastText());
		assertFalse(PageExtra.isLogin());

		// The stored password decrypts to secret1, so this attempt matches and the uid comes from
		// the local record.
		activity = login(intent, "core2_offline", "secret1");
		assertTrue(activity.isFinishing());
		assertTrue(PageExtra.isLogin());
		assertEquals("core2-off", PageExtra.getUid());
	}
}
