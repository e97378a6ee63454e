/*
 * Wraps ApiRequest.getOrder with a network check and turns the result into the two callbacks of
 * OrderGeterCallback. setCallback returns this so it can be chained after the constructor, and it
 * should be called before getOrder; with no callback the result is dropped. The callback is read
 * when the response arrives, so the one set at that moment is used.
 */
package com.obdera.chinaacc.ebook.shopping.core;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.lib.utils.NetUtil;

import java.util.Map;

/**
 * 获取订单
 */
public class OrderGeter {
	private Context context;
	private ApiRequest apiRequest;
	private OrderGeterCallback callback;

	public OrderGeter(Context context, ApiRequest apiRequest) {
		this.context = context;
		this.apiRequest = apiRequest;
	}

	public OrderGeter setCallback(OrderGeterCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * 获取订单，成功（code为"1"）回调onGetOrderSuc，否则onGetOrderFal
	 */
	public void getOrder(String uid, String ebookIDs) {
		// With no network, the failure callback runs at once and no request is queued.
		if (!NetUtil.detectAvailable(context)) {
			if (callback != null) {
				callback.onGetOrderFal();
			}
			return;
		}
		apiRequest.getOrder(uid, ebookIDs,
				new Response.Listener<Map<String, Object>>() {
					@Override
					public void onResponse(Map<String, Object> map) {
						if (callback == null) {
							return;
						}
						// The code must be the String "1"; a missing map, another code, or a code
						// of another type all count as failure. On success the whole map is
						// wrapped in an OrderItem.
						if (map != null && "1".equals(map.get("code"))) {
							callback.onGetOrderSuc(new OrderItem(map));
						} else {
							callback.onGetOrderFal();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.onGetOrderFal();
						}
					}
				});
	}

	/**
	 * 获取订单回调接口
	 */
	public interface OrderGeterCallback {
		public void onGetOrderSuc(Item orderItem);

		public void onGetOrderFal();
	}
}
