/*
 * Uploads the total usage time passed as the first argument, with the device ID, app key and a
 * signed timestamp, to the analytics service. Unlike the other uploaders, the signature covers
 * only the time string and the salt. A successful upload resets the stored app start time to 0.
 * Both callbacks and the exception path call release, which cancels queued requests under TAG and
 * nulls the context, so later calls on the same instance return at once.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.AppPreference;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;

import java.util.Date;
import java.util.Map;

/**
 * 上传使用时长
 */
public class AUseTime implements IAnalysis {

	private static final String TAG = "AUseTime";

	private final String API = "/uploadUseTime.shtm";

	private Context context;

	public AUseTime(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... totalTime) {
		if (context == null) return;
		// Only a null array is rejected; an empty array fails at totalTime[0] inside the try,
		// which logs the error and releases.
		if (totalTime == null) return;
		try {
			if (context != null) {
				if (NetUtil.detectAvailable(context)) {
					StringRequestWithBody request = new StringRequestWithBody(
							"http://manage.mobile.analytics.example/analysisApi/uploadUseTime.shtm",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Logger.i(TAG, "提交使用时长成功：" + response);
									// The start time is reset only on success, so a failed upload
									// leaves it as stored.
									AppPreference.getInstance().writeAppStartTime(0L);
									release();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logger.e(TAG, "提交使用时长失败：" + error.toString());
									release();
								}
							});
					Map<String, String> map = request.getParams();
					// 添加参数
					String time = DateUtil.getString(new Date());
					map.put("time", time);
					String pkey = MD5.getMD5(time + "YOUR_PKEY_SALT");
					map.put("pkey", pkey);
					map.put("deviceid", PhoneUtil.getDeviceUniqueID(context));
					map.put("appkey", PhoneUtil.getAppKey(context));
					// Only the first argument is sent; any further ones are ignored.
					map.put("totaltime", totalTime[0]);
					Logger.i(TAG, "使用时长：" + totalTime[0] + "秒");
					BaseApplication.getInstance().addToRequestQueue(request, TAG);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交使用时长失败" + e.toString());
			release();
		}
	}

	/**
	 * 释放内存
	 */
	@Override
	public void release() {
		// Afterwards context is null, so upload on this instance returns at its first check.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		this.context = null;
	}
}
