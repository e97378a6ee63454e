/*
 * Logs a user in through a Volley POST and turns the JSON reply into ContentValues. The
 * constructor keeps the credentials and the config properties. Volley then builds the request from
 * getUrl and getParams, decodes the reply in parseNetworkResponse off the main thread, and hands
 * the result to deliverResponse. A login with code 0 also causes side effects during parsing: a
 * device upload and saving the last UID.
 */
package com.obdera.frame.app;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.analysis.AToken;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.db.AppPreference;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends Request<ContentValues> {

	private Context mContext;
	private Properties pro;
	private String userName;
	private String userPsw;
	private Response.Listener<ContentValues> mListener;

	public LoginRequest(Context context, String userName, String userPsw,
			Response.ErrorListener listener,
			Response.Listener<ContentValues> successlistener) {
		// The empty URL is not used, because getUrl is overridden and builds the address from
		// config.
		super(Method.POST, "", listener);
		// 登录回复不缓存：参数在请求体里，所有登录共用一个地址
		setShouldCache(false);
		this.mContext = context;
		this.userName = userName;
		this.userPsw = userPsw;
		this.mListener = successlistener;
		pro = BaseConfig.getInstance().getConfig();
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse value) {
		Response<ContentValues> response;
		try {
			ContentValues user = null;
			if (value != null) {
				String json = new String(value.data, HttpHeaderParser.parseCharset(value.headers));
				user = parseUser(json);
			}
			// This can be a success carrying a null user when the body is empty or is not valid
			// JSON, so the listener must handle null.
			response = Response.success(user, HttpHeaderParser.parseCacheHeaders(value));
		} catch (Exception e) {
			response = Response.error(new VolleyError(e));
		}
		return response;
	}

	@Override
	protected void deliverResponse(ContentValues arg0) {
		if (mListener != null) {
			mListener.onResponse(arg0);
		}
	}

	/**
	 * 请求URL
	 */
	@Override
	public String getUrl() {
		// The address is the API base plus the login path, both read from the config loaded in the
		// constructor.
		return pro.getProperty("courseapi") + pro.getProperty("USER_LOGIN");
	}

	/**
	 * 用户名、密码等放在请求体里，不进URL
	 */
	@Override
	protected Map<String, String> getParams() {
		return params();
	}

	private Map<String, String> params() {
		Map<String, String> params = new HashMap<String, String>();
		// The hash joins username, domain, password, the literal android and a config key with no
		// separators, so changing any part or its order changes pkey.
		String pkey = MD5.getMD5(userName + pro.getProperty("domain") + userPsw + "android" + pro.getProperty("PERSONAL_KEY1"));
		params.put("mid", PhoneUtil.getDeviceUniqueID(mContext));
		params.put("username", userName);
		params.put("passwd", userPsw);
		params.put("pkey", pkey);
		params.put("domain", pro.getProperty("domain"));
		params.put("memberlevel", "android");
		params.put("memberkey", "YOUR_MEMBER_KEY");
		// A new random value is made on each call, so each built body differs.
		params.put("random", String.valueOf(new Random().nextLong()));
		return params;
	}

	private ContentValues parseUser(String result) {
		ContentValues user = null;
		if (StringUtil.isNotNull(result)) {
			try {
				// Only this constructor can throw here, so malformed JSON leaves user null.
				// optString turns missing fields into empty strings.
				JSONObject object = new JSONObject(result);
				user = new ContentValues();
				String code = object.optString("code");
				String uid = object.optString("ssouid");
				user.put("code", code);
				user.put("uid", uid);
				user.put("sid", object.optString("sid"));
				user.put("fullName", object.optString("fullname"));
				user.put("imgurl", object.optString("iconUrl"));// 装入用户头像路径
				// optString gives an empty string when code is missing, so this check cannot
				// throw. Only "0" counts as success.
				if (code.equals("0")) {
					// 数据统计 设备上传
					new AToken(mContext).upload(uid);
					// 保存登录的UID
					AppPreference.getInstance().writeLastUID(uid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

}
