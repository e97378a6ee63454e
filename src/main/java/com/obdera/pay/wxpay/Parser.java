/*
 * Turns a JSON payment response into a WeChat PayReq. parseWXPayReq reads the outer object and
 * passes its "jsonBody" string to parsePostData for the order fields. It copies those fields,
 * trimmed, into the request with a fixed package value, then signs them together with the outer
 * "appkey". Malformed JSON at either level is logged and gives null instead of an exception.
 */
package com.obdera.pay.wxpay;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
	private final static String TAG = "WXPayer";
	/**
	 * Holds the order fields read from the inner body. parsePostData fills only some of them.
	 */
	static class PostData {
		String appid;
		String _package;
		String partnerid;
		String noncestr;
		String prepayid;
		String timestamp;
		String sign_method;
		String app_signature;
		String traceid;
		
		PostData() {
			_package = "Sign=WXPay";
		}
	}

	
	/**
	 * Returns null for empty input, malformed outer JSON, or an absent or empty "jsonBody".
	 * Otherwise it returns a request whose sign covers seven parameters.
	 */
	public static PayReq parseWXPayReq(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		PayReq req = null;
		try {
			JSONObject jo = new JSONObject(json);
			// The order fields arrive as a JSON string nested under "jsonBody", not as an object,
			// so that string is parsed a second time. A missing key yields "", and parsePostData
			// then returns null.
			String wxCommonJson = jo.optString("jsonBody", "");
			PostData data = parsePostData(wxCommonJson);
			if (data == null) {
				return null;
			}
			req = new PayReq();
			req.appId = data.appid.trim();
			req.partnerId = data.partnerid.trim();
			req.prepayId = data.prepayid.trim();
			req.nonceStr = data.noncestr.trim();
			req.timeStamp = data.timestamp.trim();
			// This must stay equal to the "package" value in the signed parameters below, or the
			// sign no longer covers what is sent.
			req.packageValue = "Sign=WXPay";

			// the sign is computed with the "appkey" from the outer json
			String appkey = jo.optString("appkey", "");

			// Parameters are added in alphabetical key order, and Utils.genSign receives them in
			// that order. Moving or inserting one changes the input it signs.
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("appkey", appkey.trim()));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
			req.sign = Utils.genSign(signParams);
			Log.v("WXPay", String.format("req.appId = %s,req.partnerId = %s,req.prepayId = %s,req.nonceStr = %s ,req.timeStamp = %s,req.packageValue = %s,req.sign = %s.", req.appId ,req.partnerId,req.prepayId,req.nonceStr,req.timeStamp , req.packageValue,req.sign));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("WXPay", e.toString());
		}
		return req;
	}

	/**
	 * Missing keys become empty strings, so the trim calls in parseWXPayReq never see null here.
	 * Only empty or malformed input returns null.
	 */
	private static PostData parsePostData(String in) {
		if (TextUtils.isEmpty(in)) {
			return null;
		}
		PostData data = null;
		try {
			JSONObject jo = new JSONObject(in);
			data = new PostData();
			data.partnerid = jo.optString("partnerid", "");
			data.appid = jo.optString("appid", "");
			data.prepayid = jo.optString("prepayid", "");
			data.timestamp = jo.optString("timestamp", "");
			data.app_signature = jo.optString("app_signature", "");
			data.noncestr = jo.optString("noncestr", "");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("WXPayer", e.toString());
		}
		return data;
	}
}
