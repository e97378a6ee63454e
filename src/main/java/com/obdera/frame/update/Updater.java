/*
 * Checks for a newer app version. checkUpdate queues a Volley GET request to the configured member
 * API. handleResponse compares the returned versionCode with the installed one and opens the
 * download dialog activity when it is higher and a URL is given. isAuto controls the toasts: a
 * manual check reports failure and "already up to date", while an automatic check stays silent.
 * The optional listeners are told about errors and about every parsed answer.
 */
package com.obdera.frame.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppUtil;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.download.IErrorListener;
import com.obdera.frame.download.ISuccessListener;
import com.obdera.frame.jpush.update.DownLoadDailog;
import com.obdera.frame.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本：向服务器取最新版本号，比本机新时弹出下载对话框
 */
public class Updater {
	private static final String TAG = "Updater";
	private static final String API = "/mobile/app/getVersion.shtm";

	private Context context;
	/** true为自动检查（已是最新时不提示），false为用户手动检查 */
	private boolean isAuto;
	private ISuccessListener successListener;
	private IErrorListener errorListener;

	public Updater(Context context, boolean isAuto) {
		this.context = context;
		this.isAuto = isAuto;
	}

	public void setOnSucess(ISuccessListener listener) {
		this.successListener = listener;
	}

	public void setOnError(IErrorListener listener) {
		this.errorListener = listener;
	}

	public void checkUpdate() {
		// The base URL comes from the "memberapi" config property, with the fixed API path
		// appended.
		String url = BaseConfig.getInstance().getConfig().getProperty("memberapi") + API;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "检查更新失败:" + error);
				// The error toast appears only for a manual check; the error listener is told in
				// both cases.
				if (!isAuto) {
					Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if (errorListener != null) {
					errorListener.onError(String.valueOf(error));
				}
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	private void handleResponse(String response) {
		int versionCode;
		String versionName;
		String apkUrl;
		String message;
		try {
			JSONObject obj = new JSONObject(response);
			// versionCode is required, and a missing or non-numeric value takes the parse-error
			// path. The other fields default to empty strings.
			versionCode = obj.getInt("versionCode");
			versionName = obj.optString("versionName", "");
			apkUrl = obj.optString("url", "");
			message = obj.optString("message", "");
		} catch (JSONException e) {
			Logger.e(TAG, "版本信息解析失败:" + response);
			if (errorListener != null) {
				errorListener.onError("版本信息解析失败");
			}
			return;
		}
		PackageInfo info = AppUtil.getPackageInfo(context);
		// When the package info cannot be read the installed version counts as 0, so any positive
		// server versionCode is treated as newer.
		int current = info == null ? 0 : info.versionCode;
		// A newer version with an empty URL is not offered. For a manual check it falls through to
		// the "already up to date" toast.
		if (versionCode > current && !TextUtils.isEmpty(apkUrl)) {
			Intent i = new Intent(context, DownLoadDailog.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("NOTIFICATION_URI", apkUrl);
			i.putExtra("NOTIFICATION_TITLE", versionName);
			i.putExtra("NOTIFICATION_MESSAGE", TextUtils.isEmpty(message) ? versionName : message);
			context.startActivity(i);
		} else if (!isAuto) {
			Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
		// Called whether or not an update was offered, with versionCode, versionName and url in
		// that order.
		if (successListener != null) {
			successListener.onSucess(String.valueOf(versionCode), versionName, apkUrl);
		}
	}
}
