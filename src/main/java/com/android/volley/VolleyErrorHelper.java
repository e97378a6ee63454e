/*
 * Maps a Volley error to a user-facing message by testing its subtype in order; any other subtype,
 * and null, gets the generic message.
 */
package com.android.volley;

import android.content.Context;

/**
 * 把Volley错误转为给用户看的文字
 */
public class VolleyErrorHelper {

	public static String getMessage(VolleyError error, Context context) {
		if (error instanceof TimeoutError) {
			return "连接服务器超时，请稍后重试";
		} else if (error instanceof NetworkError) {
			return "网络连接失败，请检查您的网络";
		} else if (error instanceof ServerError || error instanceof AuthFailureError) {
			return "服务器异常，请稍后重试";
		}
		return "网络请求失败，请稍后重试";
	}
}
