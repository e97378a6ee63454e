/*
 * Asks the user-check API whether a username already exists and delivers the server's result code
 * as a string. The request is a GET whose URL is built only in getUrl: the base API path plus cmd,
 * username, time and an MD5 pkey from params. parseNetworkResponse feeds the raw body to
 * parseUser, which pulls a few XML elements into a ContentValues, and only the code value reaches
 * the success listener.
 */
package com.obdera.frame.app;

import android.content.ContentValues;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CheckUserNameRequset extends Request<String> {
	private String userName;
	private Response.Listener<String> mListener;
	/**
	 * Resolved once when the class loads, so BaseConfig must already have loaded its properties by
	 * then.
	 */
	private final static String API = com.obdera.frame.config.BaseConfig.getInstance().getConfig().getProperty("usercheckapi") + "/api/index.php";
	private final static String Key = "YOUR_PORTAL_KEY";

	public CheckUserNameRequset(String userName,
			Response.ErrorListener errListener, Response.Listener<String> successlistener) {
		// The URL given here is empty because getUrl replaces it with the signed query URL.
		super(Request.Method.GET, "", errListener);
		this.userName = userName;
		this.mListener = successlistener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> netResponse = null;
		try {
			if (response != null) {
				InputStream inputStream = new ByteArrayInputStream(response.data);
				ContentValues cv = parseUser(inputStream);
				// A document with no code element still succeeds, delivering a null code.
				if (cv != null) {
					String code = (String) cv.get("code");
					netResponse = Response.success(code,
							HttpHeaderParser.parseCacheHeaders(response));
				} else {
					netResponse = Response.error(new VolleyError());
				}
			}
		} catch (Exception e) {
			// Parse or I/O failures become a VolleyError wrapping the exception, so the error
			// listener receives them.
			netResponse = Response.error(new VolleyError(e));
		}
		return netResponse;
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public String getUrl() {
		// Each call builds a fresh timestamp and signature.
		return StringUtil.getRequestUrl(API, params());
	}
	/**
	 * 获得请求的参数
	 */
	private Map<String, String> params() {
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());// 当前时间
		String cmd = "ucChkExist";
		// The name is trimmed before both sending and signing, so surrounding spaces never reach
		// the server; a null name throws here.
		String username = this.userName.trim();
		// Unlike the analytics uploaders, the key comes first: key, time, cmd, username.
		String pkey = MD5.getMD5(Key + time + cmd + username);
		map.put("cmd", cmd);
		map.put("username", username);
		map.put("pkey", pkey);
		map.put("time", time);
		return map;
	}
	/**
	 * 解析数据
	 */
	private ContentValues parseUser(InputStream result) {
		// Stays null only if the parser never reports START_DOCUMENT; otherwise whatever was read
		// before an exception is returned.
		ContentValues cv = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(result, "UTF-8");
			// 获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。
			int evtType = xmlParser.getEventType();
			// 一直循环，直到文档结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					// The map is created at document start, before any element is read.
					cv = new ContentValues();
					break;
				case XmlPullParser.START_TAG:
					// Tag names match case-insensitively; a repeated element overwrites the
					// earlier value.
					if (xmlParser.getName().equalsIgnoreCase("code")) {
						// nextText moves the parser to the element's end tag, and the next() below
						// moves past it.
						cv.put("code", xmlParser.nextText());
					} else if (xmlParser.getName().equalsIgnoreCase("msg")) {
						cv.put("msg", xmlParser.nextText());
					} else if (xmlParser.getName().equalsIgnoreCase("count")) {
						cv.put("count", xmlParser.nextText());
					} else if (xmlParser.getName().equalsIgnoreCase(
							"domainlist")) {
						cv.put("domainlist", xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			// Errors are swallowed here, so the caller sees a partial map instead of an exception.
			e.printStackTrace();
		}

		return cv;
	}
}
