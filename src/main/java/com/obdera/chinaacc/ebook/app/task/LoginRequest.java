/*
 * Sends the login POST to a URL and form map given by the caller, and keeps the superclass's
 * handling of the reply. It does this by overriding the two Volley hooks that supply the address
 * and the body, so the two fields here decide both what is sent and where it goes.
 */
package com.obdera.chinaacc.ebook.app.task;

import android.content.ContentValues;

import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;

import java.util.Map;

/**
 * 启动时自动登录 POST {portalapi}/interface/login.php，请求体 mid=&username=&passwd=&pkey=&domain=&memberlevel=&memberkey=
 * <p>
 * 返回与 com.obdera.frame.app.LoginRequest 相同的JSON（UTF-8），解析也沿用它：
 * <pre>
 * {"code":"0","ssouid":"10001","sid":"...","fullname":"...","iconUrl":"http://..."}
 * </pre>
 * 交给监听者的ContentValues含code、uid、sid、fullName、imgurl；code 0 成功，-1/-4 密码错误，-5 无此用户，
 * -12 第三方设备。本类只换成调用者给出的URL和参数。
 */
public class LoginRequest extends com.obdera.frame.app.LoginRequest {

	/**
	 * Set once in the constructor and returned unchanged by getUrl, so any query string must
	 * already be in it.
	 */
	private String url;
	/**
	 * Returned by getParams as the POST body; the constructor stores the caller's map by reference
	 * and does not copy it.
	 */
	private Map<String, String> params;

	public LoginRequest(String url, Map<String, String> params, Response.Listener<ContentValues> successListener,
			Response.ErrorListener listener) {
		// The context comes from BaseApplication, not from the caller. The super call takes the
		// error listener before the success listener, the reverse of this constructor's own
		// parameter order.
		super(BaseApplication.getInstance(), null, null, listener, successListener);
		this.url = url;
		this.params = params;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
