// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here.
// The API object it makes reports that WeChat is not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			// The handler is never called, so onReq and onResp never run, whereas the SDK decodes
			// the intent and passes the request or response to it.
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// 没有微信返回的数据
				return false;
			}
		};
	}
}
