// Stand-in for the UnionPay plugin SDK (com.unionpay.UPPayAssistEx), which can't be had here.
// Billing: the plugin is never installed, so no payment starts.
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * 启动银联支付控件，此处总是返回控件未安装
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo,
			String mode) {
		// Every argument is ignored; the SDK starts the plugin when it is installed.
		return PLUGIN_NOT_FOUND;
	}
}
