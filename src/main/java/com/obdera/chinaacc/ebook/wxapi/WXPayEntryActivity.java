/*
 * Shows the outcome of a WeChat payment: the SDK hands the result through handleIntent to onResp,
 * which writes a success or failure message and records a flag. When the user leaves,
 * onBackPressed broadcasts that flag locally so another part of the app can react. The api is
 * created in onCreate and reused by onNewIntent, so it must exist before any later intent arrives.
 */
package com.obdera.chinaacc.ebook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.frame.config.BaseConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    /**
     * Read once from the shared configuration when the class loads and passed as the app id to
     * WXAPIFactory.
     */
    private static final String APP_PAY_ID = BaseConfig.getInstance()
	    .getConfig().getProperty("wxapppayid");

    private IWXAPI api;
    private TextView titleText;
    private Button backButton;

    private TextView tvWXPayResult;
    /**
     * Stays false until a pay response with errCode 0 arrives, so leaving before any response
     * reports failure.
     */
    private boolean result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.order_pay_result);

	titleText = (TextView) findViewById(R.id.titleText);
	backButton = (Button) findViewById(R.id.backButton);
	tvWXPayResult = (TextView) findViewById(R.id.tvWXPayResult);

	titleText.setText("微信支付结果");

	// 通过WXAPIFactory工厂，获取IWXAPI的实例
	api = WXAPIFactory.createWXAPI(this, APP_PAY_ID);

	// The SDK inspects the launching intent and calls back onReq or onResp on this activity.
	api.handleIntent(getIntent(), this);

	backButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		WXPayEntryActivity.this.onBackPressed();
	    }
	});
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// Keeps getIntent in step with the latest delivery when this activity instance is reused.
	setIntent(intent);
	api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
	Log.d(TAG,
		String.format("openId=%s,transaction=%s.", req.openId,
			req.transaction));
    }

    @Override
    public void onResp(BaseResp resp) {
	Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

	// 5: 微信支付的返回类型
	if (resp.getType() == 5) {
	    if (resp.errCode == 0) {
		tvWXPayResult.setText("微信支付成功!");
		result = true;
	    } else {
		tvWXPayResult.setText("微信支付失败!错误码:"
			+ String.valueOf(resp.errCode));
		result = false;
	    }

	}

    }

    @Override
    public void onBackPressed() {
	// 发送广播
	Intent intent = new Intent(getPackageName() + ".action.WXPayResult");
	// The broadcast is sent before super.onBackPressed, so it goes out before the activity
	// finishes.
	intent.putExtra("WXPayResult", result);
	LocalBroadcastManager.getInstance(getApplicationContext())
		.sendBroadcast(intent);
	super.onBackPressed();
    }
}
