/*
 * Reports a course purchase to the analytics service's channel endpoint. upload needs at least
 * three values, used as uid, member ID and course IDs; it adds the device ID, app key and the
 * channel ID read from the device, then signs uid, channel ID, app key and time with the salt. No
 * stored state changes on success. Every outcome ends in release, which cancels queued requests
 * under TAG and clears the context.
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

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * 用户购课
 */
public class AUserCourse implements IAnalysis {

	private static final String TAG = "AUserCourse";

	private final String API = "/channel/insertChannel.shtm";

	private Context context;

	public AUserCourse(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... values) {
		// For example, passing only uid and member ID logs a warning and returns before the
		// context or network is checked.
		if (values == null || values.length < 3) {
			Logger.w(TAG, "参数不正确" + Arrays.toString(values));
			return;
		}
		try {
			// Null after release, and nothing is queued without a network; neither case calls
			// release.
			if (context != null) {
				if (NetUtil.detectAvailable(context)) {
					StringRequestWithBody request = new StringRequestWithBody(
							"http://manage.mobile.analytics.example/analysisApi/channel/insertChannel.shtm",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Logger.i(TAG, "提交缴费明细成功:" + response);
									release();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logger.e(TAG, "提交缴费明细失败:"
											+ error.toString());
									release();
								}
							});
					Map<String, String> map = request.getParams();
					// 添加参数
					String time = DateUtil.getDateString(new Date());
					map.put("time", time);
					String deviceID = PhoneUtil.getDeviceUniqueID(context);
					String uid = values[0];
					String channelID = PhoneUtil.getChannelID(context);
					String appKey = PhoneUtil.getAppKey(context);
					map.put("deviceID", deviceID);
					map.put("appKey", appKey);
					map.put("uid", uid);
					map.put("memberid", values[1]);
					// The key is sent spelled as it stands here.
					map.put("couserIDs", values[2]);
					map.put("channelID", channelID);
					// Signed order is uid, channelID, appKey, time, then the salt; deviceID and
					// memberid are sent but not signed.
					String pkey = MD5.getMD5(uid + channelID + appKey + time
							+ "YOUR_PKEY_SALT");
					map.put("pkey", pkey);
					BaseApplication.getInstance().addToRequestQueue(request, TAG);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交缴费明细失败" + e.toString());
			release();
		}
	}

	/**
	 * 释放内存
	 */
	@Override
	public void release() {
		// Cancels pending requests under TAG and drops the context, ending this instance's use.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		this.context = null;
	}

}
