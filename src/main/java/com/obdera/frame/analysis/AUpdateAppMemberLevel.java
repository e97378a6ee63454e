/*
 * Sends the device's union ID to the analytics service, but only while a stored preference flag
 * says an update is pending. upload reads the ID from PhoneUtil.getUnionID rather than from its
 * arguments, builds a signed form request and queues it under TAG. Success clears the flag so
 * later calls skip the upload. Every finished or failed request calls release, which cancels
 * queued requests under TAG and drops the context, so an instance does nothing after its first
 * completed attempt.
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
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.Map;

/**
 * 更新联盟ID
 */
public class AUpdateAppMemberLevel implements IAnalysis {

	/**
	 * Serves both as the log tag and as the queue tag that release cancels by.
	 */
	private static final String TAG = "AUpdateAppMemberLevel";

	private final String API = "/updateAppMemberLevel.shtm";

	private Context context;

	public AUpdateAppMemberLevel(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... memberLevel) {
		// 没有更新过的不上传数据
		if (!AppPreference.getInstance().readIsUpdateLevel()) {
			return;
		}
		// The context is null after release, so a released instance returns here.
		if (context == null) {
			return;
		}
		String level = PhoneUtil.getUnionID(context);
		if (StringUtil.isEmpty(level)) {
			Logger.w(TAG, "联盟ID为空！");
		} else {
			try {
				// With no network nothing is queued, the flag stays set and release is not called,
				// so the same instance can try again.
				if (NetUtil.detectAvailable(context)) {
					StringRequestWithBody request = new StringRequestWithBody(
							"http://manage.mobile.analytics.example/analysisApi/updateAppMemberLevel.shtm",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Logger.i(TAG, "提交联盟ID成功：" + response);
									// The flag is cleared only on success, so a failed upload
									// stays pending for the next call.
									AppPreference.getInstance().writeIsUpdateLevel(false);
									release();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logger.e(TAG, "提交联盟ID失败：" + error.toString());
									release();
								}
							});
					// 获取请求参数
					Map<String, String> map = request.getParams();
					// 添加参数
					String time = DateUtil.getDateString(new Date());
					map.put("time", time);
					String deviceID = PhoneUtil.getDeviceUniqueID(context);
					String appKey = PhoneUtil.getAppKey(context);
					map.put("appkey", appKey);
					map.put("deviceid", deviceID);
					map.put("memberLevel", level);
					// The signature joins appKey, level, deviceID and time in that order, then the
					// salt; every part except the salt is also sent as its own field.
					String pkey = MD5.getMD5(appKey + level + deviceID + time
							+ "YOUR_PKEY_SALT");
					map.put("pkey", pkey);
					// Queued under TAG so that release can cancel it.
					BaseApplication.getInstance().addToRequestQueue(request, TAG);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "提交联盟ID失败" + e.toString());
				release();
			}
		}
	}

	/**
	 * 释放内存
	 */
	@Override
	public void release() {
		// Cancels every pending request queued under this class's TAG, not only the latest one.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		this.context = null;
	}
}
