// Stand-in for the Alipay layer of the pay library (com.obdera.pay.alipay.MobileSecurePayer),
// whose Alipay secure-pay service can't be had here. Billing: every payment ends unpaid.
package com.obdera.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 调用支付宝安全支付，结果以消息发给handler
 */
public class MobileSecurePayer {

	/**
	 * 发起支付；没有支付宝服务，结果总是“订单支付失败”(4000)
	 */
	public boolean pay(String orderInfo, Handler callback, int myWhat, Activity activity) {
		// orderInfo and activity are ignored, whereas the real payer hands the order string to the
		// Alipay service. Here the failure reply is queued on the handler before pay returns
		// false.
		Message msg = Message.obtain(callback, myWhat);
		msg.obj = "resultStatus={4000};memo={订单支付失败};result={}";
		msg.sendToTarget();
		return false;
	}
}
