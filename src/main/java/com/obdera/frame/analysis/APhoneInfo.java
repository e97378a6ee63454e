/*
 * Reports device details and a list of app runs to the analysis service in one signed request.
 * upload builds the JSON from a comma-separated run-record string, logs it, and queues it under
 * TAG. On success it marks this API in ApiCache. Success, error and any exception all end in
 * release, which cancels this class's requests and clears the context, so each instance serves a
 * single upload.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class APhoneInfo implements IAnalysis {
	private static final String TAG = "APhoneInfo";
	private final String API = "/batchUploadBaseInfo.shtm";
	private Context context;

	public APhoneInfo(Context context) {
		this.context = context;
	}

	@Override
	public void upload(String... strings) {
		// A null context also covers an instance that has already been released.
		if(context == null || strings == null)
			return;
		try {
			if (context == null) {
				return;
			}
			if (NetUtil.detectAvailable(context)) {
				StringRequestWithBody mStringRequest = new StringRequestWithBody(
						"http://manage.analytics.example/analysisApi" + API, new Response.Listener<String>() {
							@Override
							public void onResponse(String arg0) {
								Logger.i(TAG, "提交手机信息成功：" + arg0);
								ApiCache.setNowCacheFlag(API);
								release();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								Logger.e(TAG, "提交手机信息失败：" + arg0.toString());
								release();
							}
						});
				// Content is built before the form is filled; if building fails, an empty string
				// is sent as content.
				String content = getBaseInfoJson(strings[0]);
				Map<String, String> map = mStringRequest.getParams();
				String currentTime = DateUtil.getDateString(new Date());
				String appkey = PhoneUtil.getAppKey(context);
				map.put("time", currentTime);
				String pkey = MD5.getMD5(currentTime + "YOUR_PKEY_SALT");
				map.put("pkey", pkey);
				map.put("appkey", appkey);
				map.put("content", content);
				Logger.i(TAG, content);
				BaseApplication.getInstance().addToRequestQueue(mStringRequest,
						TAG);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG,"提交手机信息失败"+ e.toString());
			release();
		}
	}

	/**
	 * 获得手机基础数据json
	 * 
	 * @return
	 */
	private String getBaseInfoJson(String runSP) {
		String deviceid = PhoneUtil.getDeviceUniqueID(context);
		String version = PhoneUtil.getPhoneVersion(context);
		String brand = PhoneUtil.getBrandModel(context);
		String resolution = PhoneUtil.getResolution(context);
		String operator = PhoneUtil.getOperator(context);
		String appversion = PhoneUtil.getVerName(context);
		JSONObject jObject = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			obj.put("deviceid", deviceid);
			Properties pro = BaseConfig.getInstance().getConfig();
			// platform is written as "1" only when the configuration loaded; otherwise the field
			// is left out.
			if (pro != null) {
				obj.put("platform", "1");
			}
			obj.put("version", version);
			obj.put("brand", brand);
			obj.put("resolution", resolution);
			jObject.put("phone", obj);
			JSONArray runs = new JSONArray();
			// Records are separated by commas and each is network#runtime. For "a#1,b#2,c", the
			// record c splits into one field and is skipped, so two apprun items result. Operator
			// and app version are repeated in every item.
			String[] runRecords = runSP.split(",");
			for(String run:runRecords){
				String[] fields = run.split("#");
				if(fields.length>1){
					JSONObject item = new JSONObject();
					String network = fields[0];
					String runtime = fields[1];
					item.put("network", network);
					item.put("runtime", runtime);
					item.put("operatorer", operator);
					item.put("appversion", appversion);
					runs.put(item);
				}
			}
			jObject.put("apprun", runs);
			return jObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG,e.toString());
		}
		return "";
	}

	@Override
	public void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		context = null;
	}

}
