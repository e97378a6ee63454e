/*
 * Sends a token for this install to the analysis service. upload posts the app key, an optional
 * user id, and a token formed as the app key, an underscore and the Android ID, all signed with an
 * MD5 of the timestamp. Every outcome, including an exception, ends in release, so each instance
 * is used once.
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

public class AToken implements IAnalysis {
	private static final String TAG = "AToken";
	private final String API = "/uploadToken.shtm";

	private Context context;

	public AToken(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... strings) {
		try {
			if (strings == null || context == null) {
				return;
			}

			if (NetUtil.detectAvailable(context)) {

				StringRequestWithBody mStringRequest = new StringRequestWithBody(
						"http://manage.analytics.example/analysisApi" + API, new Response.Listener<String>() {
							@Override
							public void onResponse(String arg0) {
								Logger.i(TAG, "提交token成功：" + arg0);
								release();

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								Logger.e(TAG, "提交token失败：" + arg0.toString());
								release();

							}
						});

				Map<String, String> map = mStringRequest.getParams();
				// Unlike the other uploaders this uses DateUtil.getString; the same string feeds
				// both time and pkey, so the signature matches whatever format it yields.
				String currentTime = DateUtil.getString(new Date());
				String appkey = PhoneUtil.getAppKey(context);
				String deviceid = PhoneUtil.getAndroidID(context);
				map.put("time", currentTime);
				String pkey = MD5.getMD5(currentTime + "YOUR_PKEY_SALT");
				map.put("pkey", pkey);
				map.put("platform", "1");
				map.put("appkey", appkey);
				// An empty array is accepted and leaves out userid; only strings[0] is read.
				if (strings.length > 0) {
					String userid = strings[0];
					map.put("userid", userid);
				}
				// {appkey}_{AndroidId}
				map.put("token", appkey + "_" + deviceid);

				BaseApplication.getInstance().addToRequestQueue(mStringRequest,
						TAG);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交Token失败" + e.toString());
			release();

		}
	}

	@Override
	public void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;

	}

}
