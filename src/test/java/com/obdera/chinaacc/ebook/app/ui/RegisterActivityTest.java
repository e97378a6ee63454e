/*
 * Checks the registration form's checks offline, the name-taken warning shown when focus leaves
 * the name field, and a full server registration that logs the user in. setUp builds a fresh
 * activity for each test. submit fills in all three fields, clicks register and returns the latest
 * custom toast text. Tests that reach the server start the stub server first and poll the main
 * looper for the reply.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.entity.User;
import com.obdera.chinaacc.ebook.app.service.UserService;
import com.obdera.lib.crypto.AES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * 注册：表单的检查（用户名格式、密码6-15位、手机号选填；都合格才去注册，无网络时提示联网），经服务器注册后自动登录
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Replaced inside registersOnServerThenLogsIn, which needs a second, fresh form.
	 */
	private RegisterActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/**
	 * Lets valid forms stop at please_online_fault, so the checks can be tested without sending a
	 * request.
	 */
	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** 填表点注册，返回提示的文字 */
	private String submit(String name, String psw, String phone) {
		((EditText) activity.findViewById(R.id.userRegisterNameEditText)).setText(name);
		((EditText) activity.findViewById(R.id.userRegisterPswEditText)).setText(psw);
		((EditText) activity.findViewById(R.id.userPhoneEditText)).setText(phone);
		activity.findViewById(R.id.register_btn).performClick();
		return toastText();
	}

	/**
	 * Unlike LoginActivityTest.toastText, this casts the toast view to ViewGroup directly, so it
	 * expects every toast to use the custom view.
	 */
	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		ViewGroup view = (ViewGroup) toast.getView();
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof TextView) {
				return ((TextView) view.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void checksNamePasswordAndPhone() {
		offline();
		assertEquals(activity.getString(R.string.please_input_username), submit("", "123456", ""));
		// A single letter and a name containing a space and "!" both fail the name pattern.
		assertEquals(activity.getString(R.string.username_not_pattern), submit("a", "123456", ""));
		assertEquals(activity.getString(R.string.username_not_pattern), submit("bad name!", "123456", ""));
		// Passwords of 5 and 16 characters fall just outside the allowed 6 to 15, so both are
		// rejected.
		assertEquals(activity.getString(R.string.passward_not_pattern), submit("zhangsan", "12345", ""));
		assertEquals(activity.getString(R.string.passward_not_pattern), submit("zhangsan", "1234567890123456", ""));
		// A phone number is optional, but a filled-in one such as the 5 digits "12345" must be
		// valid.
		assertEquals(activity.getString(R.string.input_error_phone), submit("zhangsan", "123456", "12345"));
		// 合格（手机号可不填）
		String online = activity.getString(R.string.please_online_fault);
		assertEquals(online, submit("zhangsan", "123456", ""));
		// Upper bounds accepted: Chinese characters and an underscore in the name, a 15-character
		// password and an 11-digit phone number.
		assertEquals(online, submit("张三_01", "123456789012345", "13800138000"));
	}

	/** 离开用户名栏时向服务器查用户名：已被占用时提示 */
	@Test
	public void warnsWhenNameTaken() throws Exception {
		StubServer.start();
		LoginActivityTest.register("core2_taken", "secret1");
		EditText name = (EditText) activity.findViewById(R.id.userRegisterNameEditText);
		// Moving focus from the name field to the password field is what triggers the server
		// lookup for the name.
		name.requestFocus();
		name.setText("core2_taken");
		activity.findViewById(R.id.userRegisterPswEditText).requestFocus();
		String taken = "用户名已被占用，请更换用户名";
		// The server's message is compared as a literal string rather than a resource, for up to
		// about 5 s.
		for (int i = 0; i < 250 && !taken.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(taken, ShadowToast.getTextOfLatestToast());
	}

	/** 服务器注册成功后自动登录并保存用户；同名再注册提示已被注册。离开用户名栏时用户名还可用，不提示 */
	@Test
	public void registersOnServerThenLogsIn() throws Exception {
		StubServer.start();
		PageExtra.setLogin(false);
		EditText name = (EditText) activity.findViewById(R.id.userRegisterNameEditText);
		// Leaves the name field first so the availability check runs; since the name is free it
		// shows no toast, and the reset below clears anything left over.
		name.requestFocus();
		name.setText("core2_reg");
		activity.findViewById(R.id.userRegisterPswEditText).requestFocus();
		ShadowToast.reset();
		submit("core2_reg", "secret1", "13800138000");
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.register_success), toastText());
		assertTrue(PageExtra.isLogin());
		User user = new UserService(activity).readUser(PageExtra.getUid());
		assertEquals("core2_reg", user.getName());
		// Registration saves the user locally with the password AES-encrypted with
		// Constants.ANDROID_ID.
		assertEquals("secret1", AES.decrypt(Constants.ANDROID_ID, user.getPsw()));

		// A fresh activity is needed because the first one has finished.
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.userRegisterNameEditText)).setText("core2_reg");
		((EditText) activity.findViewById(R.id.userRegisterPswEditText)).setText("secret2");
		activity.findViewById(R.id.register_btn).performClick();
		String taken = activity.getString(R.string.register_error_word);
		// Waits until the duplicate-name toast appears; the activity stays open for another try.
		for (int i = 0; i < 250 && !taken.equals(toastText()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(taken, toastText());
		assertFalse(activity.isFinishing());
	}
}
