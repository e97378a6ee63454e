/*
 * Uploads one log report to the analysis service. upload wraps strings[0] together with the app
 * version and a creation time into a JSON object, nests it in a logs array, and queues a signed
 * form request tagged with TAG. The form also carries the time, device id and app key. release
 * cancels pending requests under that tag and clears the context, after which upload returns
 * without sending.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ALog implements IAnalysis {
	private static final String TAG = "ALog";

	private final String API = "/uploadLog.shtm";

	private Context context;

	public ALog(Context context) {
		this.context = context;
	}


	@Override
	public void upload(String... strings) {
		// Null or empty input sends nothing; only strings[0] is used.
		if(strings != null && strings.length != 0){
			try {
				if (context == null) {
					return;
				}
				if (NetUtil.detectAvailable(context)) {
					JSONObject reportObject = getLogJSONObject(context, strings[0]);
					StringRequestWithBody mStringRequest = new StringRequestWithBody(
							"http://manage.analytics.example/analysisApi" + API, null, null);
					Map<String, String> map = mStringRequest.getParams();
					String currentTime = DateUtil.getDateString(new Date());
					map.put("time", currentTime);
					// The MD5 of the same time string sent as time plus a fixed suffix, so both
					// come from one currentTime.
					String pkey = MD5.getMD5(currentTime + "YOUR_PKEY_SALT");

					String deviceid = PhoneUtil.getDeviceUniqueID(context);
					String appkey = PhoneUtil.getAppKey(context);
					map.put("pkey", pkey);
					map.put("deviceid", deviceid);
					map.put("appkey", appkey);
					map.put("content", getLogJson(context, reportObject));
					

					BaseApplication.getInstance().addToRequestQueue(mStringRequest,
							TAG);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, e.toString());
			}
		}
	}

	/**
	 * 获得日志信息json
	 * 
	 * @return
	 */
	private String getLogJson(Context context, JSONObject obj) {
		// For a report x the result is {"logs":[{"version":…,"createtime":…,"report":"x"}]}; if
		// building fails, an empty string is returned and sent as content.
		JSONObject jObject = new JSONObject();
		try {
			JSONArray jArray = new JSONArray();
			jArray.put(obj);
			jObject.put("logs", jArray);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return jObject.toString();
	}
	private JSONObject getLogJSONObject(Context context, String report) {
		String version = PhoneUtil.getVerName(context);
		String createtime = DateUtil.getDateString(new Date());
		JSONObject obj = new JSONObject();
		// A JSONException here is only printed, so a partly filled object may still be returned.
		try {
			obj.put("version", version);
			obj.put("createtime", createtime);
			obj.put("report", report);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;

	}

}
