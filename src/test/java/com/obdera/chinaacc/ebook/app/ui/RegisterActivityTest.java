package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 注册表单的检查：用户名格式、密码6-15位、手机号（选填）；都合格才去注册（此处无网络，提示联网）
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** 填表点注册，返回提示的文字 */
	private String submit(String name, String psw, String phone) {
		((EditText) activity.findViewById(R.id.userRegisterNameEditText)).setText(name);
		((EditText) activity.findViewById(R.id.userRegisterPswEditText)).setText(psw);
		((EditText) activity.findViewById(R.id.userPhoneEditText)).setText(phone);
		activity.findViewById(R.id.register_btn).performClick();
		Toast toast = ShadowToast.getLatestToast();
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
		assertEquals(activity.getString(R.string.please_input_username), submit("", "123456", ""));
		assertEquals(activity.getString(R.string.username_not_pattern), submit("a", "123456", ""));
		assertEquals(activity.getString(R.string.username_not_pattern), submit("bad name!", "123456", ""));
		assertEquals(activity.getString(R.string.passward_not_pattern), submit("zhangsan", "12345", ""));
		assertEquals(activity.getString(R.string.passward_not_pattern), submit("zhangsan", "1234567890123456", ""));
		assertEquals(activity.getString(R.string.input_error_phone), submit("zhangsan", "123456", "12345"));
		// 合格（手机号可不填）
		String online = activity.getString(R.string.please_online_fault);
		assertEquals(online, submit("zhangsan", "123456", ""));
		assertEquals(online, submit("张三_01", "123456789012345", "13800138000"));
	}
}
