/*
 * Registers a new user with a Volley POST whose form fields come from getParams, and reads an XML
 * reply into a ContentValues map. getUrl returns the register endpoint from config without a query
 * string. parseNetworkResponse wraps the body bytes for parseUser's pull parser. A map with code
 * "0" triggers an AToken upload of the uid before the result reaches the listener through
 * deliverResponse.
 */
package com.obdera.frame.app;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.analysis.AToken;
import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.PhoneUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

/***
 * 注册请求
 */
public class RegisterRequest extends Request<ContentValues> {
	private String userName;
	private Context context;
	private Properties pro;
	private String callPhone;
	private String userPsw;
	private String realName;
	private Response.Listener<ContentValues> mListener;

	public RegisterRequest(Context context, String userName, String userPsw,
			String realName, String callPshone,
			Response.ErrorListener errorlistener,
			Response.Listener<ContentValues> listener) {
		// The URL passed here is empty because getUrl supplies the real one.
		super(Method.POST, "", errorlistener);
		this.context = context;
		this.userName = userName;
		this.userPsw = userPsw;
		this.realName = realName;
		this.callPhone = callPshone;
		pro = BaseConfig.getInstance().getConfig();
		this.mListener = listener;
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
		String url = pro.getProperty("courseapi")
				+ pro.getProperty("USER_REGISTER");
		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		String domain = pro.getProperty("domain");
		String memberLevel = "android";
		String pk = pro.getProperty("PERSONAL_KEY1");
		// userName and realName are trimmed, so both must be non-null. The digest uses the same
		// trimmed name that is sent as username, while the password goes in untrimmed in both
		// places.
		String pkey = MD5.getMD5(userName.trim() + domain + userPsw
				+ memberLevel + pk);
		params.put("mid", PhoneUtil.getDeviceUniqueID(context));
		params.put("username", userName.trim());
		params.put("passwd", userPsw);
		params.put("realname", realName.trim());
		params.put("mobile", callPhone);
		params.put("pkey", pkey);
		params.put("domain", domain);
		params.put("random", String.valueOf(new Random().nextLong()));
		params.put("memberlevel", memberLevel);
		params.put("memberkey", "YOUR_MEMBER_KEY");
		// appKey and level come from PhoneUtil and are sent only at registration, not at login.
		params.put("appKey", PhoneUtil.getAppKey(context));
		params.put("level", PhoneUtil.getUnionID(context));
		return params;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse arg0) {
		Response<ContentValues> response;
		try {
			ContentValues user = null;
			if (arg0 != null) {
				// The response headers are ignored here, and parseUser always decodes the bytes as
				// UTF-8.
				InputStream ins = new ByteArrayInputStream(arg0.data);
				user = parseUser(ins);
				// Putting the literal first keeps this check from throwing when the reply has no
				// code element.
				if (user != null && "0".equals(user.getAsString("code"))) {
					new AToken(context).upload(user.getAsString("uid"));
				}
				if (user != null) {
					response = Response.success(user,
							HttpHeaderParser.parseCacheHeaders(arg0));
				} else {
					// A reply that left no map, such as one that failed before parsing began,
					// becomes an error rather than a success with null.
					response = Response.error(new VolleyError());
				}
			} else {
				response = null;
			}
		} catch (Exception e) {
			response = Response.error(new VolleyError(e));
		}
		return response;
	}

	private ContentValues parseUser(InputStream result) {
		ContentValues userInfo = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(result, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The map is created only on START_DOCUMENT, so it stays null if setInput
					// throws before any event is read.
					userInfo = new ContentValues();
					break;
				case XmlPullParser.START_TAG:
					// Tag names match without regard to case, and other tags are skipped. For
					// example, <SsoUid>42</SsoUid> is stored under the key "uid" with value "42".
					if (parser.getName().equalsIgnoreCase("code")) {
						userInfo.put("code", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("ssouid")) {
						userInfo.put("uid", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("sid")) {
						userInfo.put("sid", parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Parse errors are swallowed, so the caller may get a partial map holding only the
			// keys read before the failure.
			e.printStackTrace();
		}
		return userInfo;
	}
}
