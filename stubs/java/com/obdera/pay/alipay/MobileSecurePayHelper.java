// Stand-in for the Alipay layer of the pay library (com.obdera.pay.alipay.MobileSecurePayHelper),
// whose Alipay secure-pay plugin can't be had here. Billing: the plugin is never installed.
package com.obdera.pay.alipay;

import android.content.Context;

/**
 * 检测支付宝安全支付控件
 */
public class MobileSecurePayHelper {
	private Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	/**
	 * 安全支付控件是否已安装，此处总是未安装
	 */
	public boolean detectMobile_sp() {
		return false;
	}
}
