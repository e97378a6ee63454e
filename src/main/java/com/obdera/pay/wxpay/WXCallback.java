/*
 * Lets the caller show and hide a loading indicator during a WXTask payment.
 */
package com.obdera.pay.wxpay;

public interface WXCallback {
	public void showLoading();
	public void hideLoading();
}
