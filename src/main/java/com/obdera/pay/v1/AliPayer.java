/*
 * Runs an Alipay payment in two steps. First, a worker thread asks an IAliPay delegate for a
 * signed order string. The EventHandler, on the constructing thread's looper or the main one,
 * receives that string and passes it to MobileSecurePayer, whose result comes back to the same
 * handler as RQF_PAY. handleMessage then takes the status between "resultStatus={" and "};memo="
 * and maps it to AliPayerCallback calls. The ApiRequest constructor supplies a delegate that
 * fetches the signature for the orderID and money stored by pay(String, String).
 */
package com.obdera.pay.v1;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.shopping.core.ApiRequest;
import com.obdera.pay.alipay.MobileSecurePayHelper;
import com.obdera.pay.alipay.MobileSecurePayer;

/**
 * 支付宝支付类
 * 
 */
public class AliPayer {
	private static final String TAG = "AliPayer";
	private Activity activity;
	private IAliPay iAliPay;
	private EventHandler mEventHandler;

	/**
	 * Shares the handler's switch with GET_SIGN_FAL (10) and GET_SIGN_SUC (11), so it must stay
	 * distinct from both.
	 */
	private static final int RQF_PAY = 0; // 回调标识

	private AliPayerCallback callback;
	private String orderID;
	private String money;

	/**
	 * 构造函数
	 * 
	 */
	public AliPayer(Activity activity, IAliPay iAliPay) {
		this.activity = activity;
		this.iAliPay = iAliPay;

		// 获取当前线程就的Looper，主线程时即为主线程的Looper
		final Looper looper = Looper.myLooper();
		if (looper != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			// 如果不存在Looper则可能当前层在一个子线程，此时需要获取默认的主线程Looper
			final Looper mainLooper = Looper.getMainLooper();
			if (mainLooper != null) {
				mEventHandler = new EventHandler(this, mainLooper);
			} else {
				// 应该不会出现的
				mEventHandler = null;
			}
		}
	}

	/**
	 * 构造函数：签名串从应用服务端获取
	 * 
	 */
	public AliPayer(Activity activity, final ApiRequest apiRequest) {
		// The delegate reads orderID and money when getSign runs on the worker thread, so
		// pay(String, String) must set them beforehand; a plain pay() reuses whatever was stored
		// last.
		this(activity, (IAliPay) null);
		this.iAliPay = new IAliPay() {
			@Override
			public void getSign(final EventHandler eventHandler) {
				apiRequest.getSign(orderID, money, new Response.Listener<String>() {
					@Override
					public void onResponse(String sign) {
						// Only null counts as failure here; an empty string is posted as success
						// and is rejected later in handleMessage.
						if (sign != null) {
							eventHandler.sendSucMsg(sign);
						} else {
							eventHandler.sendFalMsg();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						eventHandler.sendFalMsg();
					}
				});
			}
		};
	}

	/**
	 * 支付宝支付订单
	 * 
	 */
	public void pay(String orderID, String money) {
		this.orderID = orderID;
		this.money = money;
		pay();
	}

	/**
	 * 支付宝支付接口
	 * 
	 */
	public void pay() {
		// 创建一个线程，防止调用者在主线程中运行耗时操作
		new Thread() {
			@Override
			public void run() {
				if (iAliPay != null) {
					iAliPay.getSign(mEventHandler);
				}
			}
		}.start();
	}

	/**
	 * 进行支付宝支付发起
	 * 
	 * @param orderInfo
	 */
	protected void alipay(String orderInfo) {
		// 保证收到非空的签名信息
		if (TextUtils.isEmpty(orderInfo)) {
			// An empty order string ends the flow with a log line only; no callback fires from
			// this path.
			Log.e(TAG, "orderInfo is empty!");
			return;
		}
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// When the check returns false, no payment is started and the caller hears
		// onCancelInstall.
		if (!isMobile_spExist) { // 如果安全支付控件没安装
			// 需要进行安装安全控件
			if (callback != null) {
				callback.onCancelInstall();
			}
			return;
		}

		// 使用safepaypaln的外部接口
		try {
			// 准备完毕，开始转到支付宝去进行付款
			MobileSecurePayer msp = new MobileSecurePayer();
			// The handler and RQF_PAY passed here are how the payment result returns; the RQF_PAY
			// case in handleMessage expects msg.obj to be the result String.
			msp.pay(orderInfo, mEventHandler, RQF_PAY, activity);
		} catch (Exception e) {
		}

		if (callback != null) {
			callback.onCancelInstall();
		}
	}

	/**
	 * 支付宝支付接口的EventHandler
	 * 
	 */
	public final class EventHandler extends Handler {
		private AliPayer aliPayer;

		public EventHandler(AliPayer aliPayer, Looper looper) {
			super(looper);
			this.aliPayer = aliPayer;
		}

		/**
		 * 发送获取成功的消息
		 * 
		 * @param orderInfo
		 */
		public void sendSucMsg(String orderInfo) {
			// 产生消息
			Message msg = Message.obtain();
			// 设置消息的属性
			msg.what = IAliPay.GET_SIGN_SUC;
			msg.obj = orderInfo;
			// 发送消息
			sendMessage(msg);
		}

		/**
		 * 发送获取失败的消息
		 * 
		 */
		public void sendFalMsg() {
			// 产生消息
			Message msg = Message.obtain();
			// 设置消息的属性
			msg.what = IAliPay.GET_SIGN_FAL;
			// 发送消息
			sendMessage(msg);
		}

		/**
		 * 将子线程中的消息转发给主线程的消息队列中处理
		 * 
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 关于alipay的消息
			case RQF_PAY:
				try {
					String strRet = (String) msg.obj;
					Log.v(TAG, "AliPayer:" + strRet);

					// 获取交易状态码
					String tradeStatus = "resultStatus={";
					// Example: for "resultStatus={9000};memo=..." indexOf gives 0. Adding the 14
					// characters of "resultStatus={" gives 14, and the "};memo=" match is at 18,
					// so substring(14, 18) is "9000". A null or malformed result throws here and
					// lands in the catch as onAliPayFailure.
					int imemoStart = strRet.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf("};memo=");
					tradeStatus = strRet.substring(imemoStart, imemoEnd);
					// 只有在为9000时，才正确
					if (tradeStatus.equals("9000")) {
						if (callback != null) {
							callback.onAliPaySuccess();
						}
					} else if ("6000".equals(tradeStatus)) {
						// 正在支付，期待通知
						// 暂无，需要自己考虑到用户的意图
					} else {
						if (callback != null) {
							callback.onAliPayFailure();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					if (callback != null) {
						callback.onAliPayFailure();
					}
				}
				break;

			// 关于签名的消息
			case IAliPay.GET_SIGN_SUC:
				String orderInfo = (String) msg.obj;
				// Repeats the empty check so that an empty signature becomes onAliPayFailure
				// rather than the silent return inside alipay.
				if (!TextUtils.isEmpty(orderInfo)) {
					alipay(orderInfo);
				} else {
					if (callback != null) {
						callback.onAliPayFailure();
					}
				}
				break;

			case IAliPay.GET_SIGN_FAL:
				if (callback != null) {
					callback.onAliPayFailure();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 支付宝支付回调接口
	 * 
	 */
	public interface AliPayerCallback {
		/**
		 * 支付宝支付成功
		 * 
		 */
		public void onAliPaySuccess();

		/**
		 * 支付宝支付失败
		 * 
		 */
		public void onAliPayFailure();

		/**
		 * 取消安装安全控件
		 * 
		 */
		public void onCancelInstall();
	}

	/**
	 * 第三部分需要实现的接口
	 * 
	 */
	public interface IAliPay {
		public static final int GET_SIGN_FAL = 10;
		public static final int GET_SIGN_SUC = 11;

		/**
		 * 第三方需要实现这个方法来获取签名
		 * 
		 * @param eventHandler
		 */
		public void getSign(EventHandler eventHandler);

	}

	public void setCallback(AliPayerCallback callback) {
		this.callback = callback;
	}
}
