/*
 * Posts a login session ID to the course API and hands the response string to the listener. The
 * URL is the config properties courseapi and LOGINDISPOS_REGISTER joined; the form body holds sid,
 * time and a pkey, the MD5 of sid, time and the PERSONAL_KEY property.
 */
package com.obdera.frame.app;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 登录处理
 * 
 */
public class LoginDisposeRequest extends StringRequest {
	private String sid;
	private Properties pro;
	private Response.Listener<String> mListener;

	public LoginDisposeRequest(Context context, String sid,
			Response.ErrorListener errorListener, Response.Listener<String> listener) {
		// The empty URL is never used because getUrl is overridden.
		super(Request.Method.POST, "", listener, errorListener);
		this.sid = sid;
		// Kept for building the URL; getParams reads PERSONAL_KEY from BaseConfig again.
		this.pro = BaseConfig.getInstance().getConfig();
		this.mListener = listener;
	}

	@Override
	public String getUrl() {
		String url = pro.getProperty("courseapi")
				+ pro.getProperty("LOGINDISPOS_REGISTER");
		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());
		// Signature order is sid, time, then the personal key, with the same time string sent as
		// the time field.
		String pkey = MD5.getMD5(sid
				+ time
				+ BaseConfig.getInstance().getConfig()
						.getProperty("PERSONAL_KEY"));
		map.put("sid", sid);
		map.put("pkey", pkey);
		map.put("time", time);
		return map;
	}

	@Override
	protected void deliverResponse(String response) {
		// With no listener the response is silently dropped.
		if (mListener != null) {
			super.deliverResponse(response);
		}
	}
}
