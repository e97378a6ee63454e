/*
 * Fetches a payment response off the main thread and hands it to WeChat. onPreExecute creates the
 * API client in the api field, registers it and shows loading. doInBackground builds a URL from
 * four arguments and the app id, downloads it and parses it through Parser. onPostExecute sends
 * the resulting request through that same client and hides loading.
 */
package com.obdera.pay.wxpay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXTask extends AsyncTask<String, Void, PayReq>  {
	/**
	 * Set in onPreExecute and read in onPostExecute. It stays null when context or app id is
	 * missing, and then no request is sent.
	 */
	private IWXAPI api;
	private Context context;
	private String mAppId;
	WXCallback callback;
	
	public WXTask(Context context,String wxAppId,WXCallback callback) {
		this.context = context;
		this.mAppId = wxAppId;
		this.callback = callback;
	}
	@Override
	protected PayReq doInBackground(String... arg) {		
		PayReq payReq = null;
		// Expects at least four arguments, all non-empty. Any empty one returns null without a
		// network call.
		if (TextUtils.isEmpty(arg[0]) || TextUtils.isEmpty(arg[1]) || TextUtils.isEmpty(arg[2]) || TextUtils.isEmpty(arg[3])) {
			return payReq;
		}
		String url = Utils.getWXUrl(arg[0], arg[1],mAppId,arg[2],arg[3]);
		String json = Utils.httpGet(url);
		if (!TextUtils.isEmpty(json)) {
			// the response carries the app key, so it is not logged
			Log.v("WXPay", "doInBackground: response received");
			payReq = Parser.parseWXPayReq(json);
		}else{
			Log.e("WXPay","doInBackground:payReq = null!");
		}
		return payReq;
	}
	@Override
	protected void onPostExecute(PayReq payReq) {
		// A null request, from empty arguments, an empty response or a parse failure, is only
		// logged.
		if(payReq != null){
			if(api != null){
				api.sendReq(payReq);
			}
		}else{
			Log.e("WXPay","onPostExecute:payReq = null!");
		}
		
		// hideLoading runs on every outcome, even when onPreExecute never called showLoading.
		if(callback != null){
			callback.hideLoading();
		}
	}
	@Override
	protected void onPreExecute() {
		if(context == null || TextUtils.isEmpty(mAppId)){
			Log.e("WXPay","[WXTask]context==null||TextUtils.isEmpty(mAppId)");
			return;
		}
		api = WXAPIFactory.createWXAPI(context,mAppId);
		if(api != null && api.isWXAppInstalled()){
			// Registers the app and shows loading only when the installed WeChat reports an API
			// level at or above this threshold. Otherwise the user gets a short toast.
			if(api.getWXAppSupportAPI()>= 570425345){
				api.registerApp(mAppId);	
				if(callback != null){
					callback.showLoading();
				}
			}else{
				Toast.makeText(context, "您的微信版本过低不支持支付功能!", Toast.LENGTH_SHORT).show();
			}		
		}else{
			Toast.makeText(context, "您尚未安装微信!", Toast.LENGTH_SHORT).show();
		}
	}
}
