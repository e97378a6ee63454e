/*
 * Payment helpers. One builds the order-service URL with URL-encoded query values, one fetches
 * text with a GET through AppUtil, and one signs an ordered parameter list as a lowercase hex
 * SHA-1 of its name=value pairs.
 */
package com.obdera.pay.wxpay;

import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import org.apache.http.NameValuePair;

import com.obdera.chinaacc.ebook.app.util.AppUtil;

public class Utils {
	private final static String TAG = "WXPay";

	/**
	 * 向订单服务取微信预支付单的地址：api?orderID=&money=&appid=&sid=
	 */
	public static String getWXUrl(String api, String orderID, String appId, String money, String sid) {
		try {
			// A null argument makes URLEncoder throw. That lands in the catch, and null is
			// returned instead of a URL.
			return api + (api.contains("?") ? "&" : "?") + "orderID=" + URLEncoder.encode(orderID, "UTF-8")
					+ "&money=" + URLEncoder.encode(money, "UTF-8") + "&appid=" + URLEncoder.encode(appId, "UTF-8")
					+ "&sid=" + URLEncoder.encode(sid, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/**
	 * GET请求，返回UTF-8文本，失败返回null
	 */
	public static String httpGet(String url) {
		return url == null ? null : AppUtil.getWithString(url, null);
	}

	/**
	 * 支付签名：参数按给定顺序拼成 k1=v1&k2=v2… 后取SHA1(小写十六进制)
	 */
	public static String genSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		// Pairs are joined in list order, unsorted and unencoded, so the caller fixes the order.
		// For example, [a=1, b=2] signs "a=1&b=2".
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(params.get(i).getName()).append('=').append(params.get(i).getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, giving a 40-character string.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
}
