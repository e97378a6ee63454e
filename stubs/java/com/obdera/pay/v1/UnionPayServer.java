// Stand-in for the maker's UnionPay order server (transaction number and pay notify), which can't be had here.
// Billing: no transaction number is ever issued and no payment is ever confirmed.
package com.obdera.pay.v1;

import com.obdera.chinaacc.ebook.shopping.core.ApiRequest;

/**
 * 银联流水号与支付结果的查询：替代品总是失败
 */
public class UnionPayServer implements UnionPayer.IUnionPay {

	/**
	 * apiRequest is dropped, so no request ever goes out. Both queries below fail at once on the
	 * caller's thread instead of after a server round trip.
	 */
	public UnionPayServer(ApiRequest apiRequest) {
	}

	@Override
	public void getTransactionNum(UnionPayer.EventHandler eventHandler) {
		eventHandler.sendGetTNFalMsg();
	}

	@Override
	public void getPayNotify(UnionPayer.EventHandler eventHandler) {
		eventHandler.sendNotifyFalMsg();
	}
}
