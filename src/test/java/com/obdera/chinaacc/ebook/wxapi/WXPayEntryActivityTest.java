/*
 * Tests WXPayEntryActivity. onResp writes the payment result text on screen. onBackPressed then
 * sends the result as a local broadcast with the action package name + ".action.WXPayResult" and a
 * WXPayResult boolean extra, which a receiver on LocalBroadcastManager catches here.
 */
package com.obdera.chinaacc.ebook.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 微信支付结果页：显示微信返回的结果，返回时用本地广播把结果告诉订单页（没有微信的结果时为未支付）
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	@Test
	public void showsResultAndBroadcastsItOnBack() {
		WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		assertEquals("微信支付结果", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
		AtomicReference<Intent> sent = new AtomicReference<Intent>();
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.set(intent);
			}
		}, new IntentFilter(activity.getPackageName() + ".action.WXPayResult"));

		// An anonymous BaseResp sets errCode -2 in an instance initializer and returns 5 from
		// getType; the screen shows that code in its failure message.
		activity.onResp(new BaseResp() {
			{
				errCode = -2;
			}

			@Override
			public int getType() {
				return 5;
			}
		});
		assertEquals("微信支付失败!错误码:-2",
				((TextView) activity.findViewById(R.id.tvWXPayResult)).getText().toString());

		activity.onBackPressed();
		// The local broadcast reaches the receiver through the main looper, so the looper is idled
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(sent.get());
		// The default of true means this passes only if the extra was actually sent as false.
		assertFalse(sent.get().getBooleanExtra("WXPayResult", true));
	}
}
