/*
 * Reports a newly registered user to the analytics service. upload takes uid and member ID as its
 * first two values, adds the app key and the device's channel ID, and signs uid, channel ID, app
 * key and time with the salt. Success and failure callbacks both call release, which cancels
 * queued requests under TAG and nulls the context, so each instance sends at most once.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;

import java.util.Date;
import java.util.Map;

/**
 * 记录用户注册成功后提交用户信息
 */
public class AUserRegister implements IAnalysis {

	private static final String TAG = "AUserRegister";

	private final String API = "/user/insertUser.shtm";

	private Context context;

	public AUserRegister(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... uids) {
		if (context == null) return;
		// Only a null array is rejected; a one-element array fails at uids[1] inside the try,
		// which logs the error and releases.
		if (uids == null) return;
		try {
			if (context != null) {
				if (NetUtil.detectAvailable(context)) {
					StringRequestWithBody request = new StringRequestWithBody(
							"http://manage.mobile.analytics.example/analysisApi/user/insertUser.shtm",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Logger.i(TAG, "提交注册用户成功：" + response);
									release();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logger.e(TAG, "提交注册用户失败：" + error.toString());
									release();
								}
							});
					Map<String, String> map = request.getParams();
					// 添加参数
					String time = DateUtil.getDateString(new Date());
					map.put("time", time);
					// The first value is the uid and the second, read below, the member ID.
					String uid = uids[0];
					String channelID = PhoneUtil.getChannelID(context);
					String appKey = PhoneUtil.getAppKey(context);
					map.put("appKey", appKey);
					map.put("uid", uid);
					map.put("memberid", uids[1]);
					map.put("channelID", channelID);
					// Same signing order as the course-purchase uploader; no device ID is sent or
					// signed here.
					String pkey = MD5.getMD5(uid + channelID + appKey + time + "YOUR_PKEY_SALT");
					map.put("pkey", pkey);
					BaseApplication.getInstance().addToRequestQueue(request, TAG);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交用户购课失败" + e.toString());
			release();
		}
	}

	/**
	 * 释放内存
	 */
	@Override
	public void release() {
		// Once this runs, the null context makes further upload calls return immediately.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		this.context = null;
	}
}
