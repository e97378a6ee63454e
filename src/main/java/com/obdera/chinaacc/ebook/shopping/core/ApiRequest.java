/*
 * Builds signed GET URLs for the member API and adds the matching request object to the
 * application's shared Volley queue. Each call stamps the current time, puts it both in the
 * parameters and in the pkey signature, which is the MD5 of the fields joined in a fixed order
 * with PathUtil.getPersonkey(), and appends the parameters to the URL with
 * StringUtil.getRequestUrl. getOrder takes the uid as an argument, while openCourse and getSign
 * read it from PageExtra.
 */
package com.obdera.chinaacc.ebook.shopping.core;

import com.android.volley.Response;
import com.obdera.chinaacc.ebook.app.config.IConstants;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shopping.task.OpenCourseRequest;
import com.obdera.chinaacc.ebook.shopping.task.OrderRequest;
import com.obdera.chinaacc.ebook.shopping.task.SignRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单与支付的网络接口：获取订单、账户支付、支付宝签名。
 * 结果在主线程通过Volley的监听返回。
 */
public class ApiRequest {

	/**
	 * 获取订单详情，返回的map见OrderRequest
	 * 
	 * @param uid 用户id
	 * @param ebookIDs 选购图书的id串，逗号分隔
	 */
	public void getOrder(String uid, String ebookIDs,
			Response.Listener<Map<String, Object>> listener,
			Response.ErrorListener errorListener) {
		// The same time string must go into both pkey and the "time" parameter, so it is read once
		// and reused.
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// The signed fields are joined with no separator in the order uid, ebookIDs, time and key;
		// changing the order, or a parameter's value after this line, gives a different hash.
		params.put("pkey", MD5.getMD5(uid + ebookIDs + time + PathUtil.getPersonkey()));
		params.put("time", time);
		params.put("uid", uid);
		params.put("ebookIDs", ebookIDs);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ IConstants.ORDER_INTERFACE, params);
		BaseApplication.getInstance().getRequestQueue()
				.add(new OrderRequest(url, listener, errorListener));
	}

	/**
	 * 账户支付（用预存款和学币开通订单中的图书），成功时返回true
	 * 
	 * @param orderID 订单号
	 */
	public void openCourse(String orderID, Response.Listener<Boolean> listener,
			Response.ErrorListener errorListener) {
		String uid = PageExtra.getUid();
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// The signature here covers uid, orderID, time and key, in that order.
		params.put("pkey", MD5.getMD5(uid + orderID + time + PathUtil.getPersonkey()));
		params.put("time", time);
		params.put("uid", uid);
		params.put("orderID", orderID);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ IConstants.OPEN_CASHPAY_INTERFACE, params);
		BaseApplication.getInstance().getRequestQueue()
				.add(new OpenCourseRequest(url, listener, errorListener));
	}

	/**
	 * 获取支付宝支付的签名串，失败时返回null
	 * 
	 * @param orderID 订单号
	 * @param money 支付金额
	 */
	public void getSign(String orderID, String money,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		String uid = PageExtra.getUid();
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// money is part of the signature, so the amount sent must be exactly the string that was
		// hashed.
		params.put("pkey", MD5.getMD5(uid + orderID + money + time + PathUtil.getPersonkey()));
		params.put("time", time);
		params.put("uid", uid);
		params.put("orderID", orderID);
		params.put("money", money);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ IConstants.SINGN_INTERFACE, params);
		BaseApplication.getInstance().getRequestQueue()
				.add(new SignRequest(url, listener, errorListener));
	}
}
