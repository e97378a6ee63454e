/*
 * Pays an order from the user's account by giving an IAccountPay delegate an EventHandler on a
 * worker thread. The delegate posts a success or failure message, and the handler turns it into an
 * AccountPayerCallback call on its looper thread. Callers set a callback, then call pay(orderID).
 * The ApiRequest constructor supplies a delegate that asks the server to open the course for the
 * stored orderID. Both orderID and callback are shared fields read only when the worker or handler
 * uses them, so setCallback works as long as it runs before the message is handled.
 */
package com.obdera.pay.v1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.shopping.core.ApiRequest;

/**
 * 帐户支付类
 * 
 */
public class AccountPayer {
	private static final String TAG = "AccountPayer";
	/**
	 * Replaced right after construction by the ApiRequest constructor; while it is null, pay()
	 * starts a thread that does nothing and no callback is ever made.
	 */
	private IAccountPay iAccountPay;
	private EventHandler mEventHandler;
	private AccountPayerCallback callback;
	private String orderID;

	/**
	 * 构造函数
	 * 
	 */
	public AccountPayer(IAccountPay iAccountPay) {
		this.iAccountPay = iAccountPay;

		// 获取当前线程就的Looper，主线程时即为主线程的Looper
		final Looper looper = Looper.myLooper();
		// The looper picked here decides which thread runs handleMessage and so every callback:
		// the constructing thread's own looper if it has one, otherwise the main looper.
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
	 * 构造函数：通过应用服务端的帐户支付接口开通订单
	 * 
	 */
	public AccountPayer(Context context, final ApiRequest apiRequest) {
		// Reuses the one-argument constructor for the handler set-up, then replaces the null
		// delegate. The anonymous delegate reads orderID when openCourse runs, not now, so
		// pay(String) must store it first; a plain pay() reuses the last stored value.
		this((IAccountPay) null);
		this.iAccountPay = new IAccountPay() {
			@Override
			public void openCourse(final EventHandler eventHandler) {
				apiRequest.openCourse(orderID, new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean success) {
						// A false reply and a Volley error both end as OPEN_COURSE_FAL, so the
						// callback cannot tell them apart.
						if (success) {
							eventHandler.sendSucMsg();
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
	 * 帐户支付订单
	 * 
	 */
	public void pay(String orderID) {
		this.orderID = orderID;
		pay();
	}

	/**
	 * 帐户支付接口
	 * 
	 */
	public void pay() {
		// 创建一个线程，防止调用者在主线程中运行耗时操作
		new Thread() {
			@Override
			public void run() {
				if (iAccountPay != null) {
					iAccountPay.openCourse(mEventHandler);
				}
			}
		}.start();
	}

	/**
	 * 帐户支付接口的EventHandler
	 * 
	 */
	public final class EventHandler extends Handler {
		private AccountPayer accountPayer;

		public EventHandler(AccountPayer accountPayer, Looper looper) {
			super(looper);
			this.accountPayer = accountPayer;
		}

		/**
		 * 发送获取成功的消息
		 * 
		 */
		public void sendSucMsg() {
			// 产生消息
			Message msg = Message.obtain();
			// 设置消息的属性
			msg.what = IAccountPay.OPEN_COURSE_SUC;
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
			msg.what = IAccountPay.OPEN_COURSE_FAL;
			// 发送消息
			sendMessage(msg);
		}

		/**
		 * 将子线程中的消息转发给主线程的消息队列中处理
		 * 
		 */
		@Override
		public void handleMessage(Message msg) {
			// Only the two IAccountPay codes are handled, so delegates must post through
			// sendSucMsg or sendFalMsg; any other what value is dropped without a callback.
			switch (msg.what) {
			case IAccountPay.OPEN_COURSE_SUC:
				if (callback != null) {
					callback.onAccountPaySuc();
				}
				break;

			case IAccountPay.OPEN_COURSE_FAL:
				if (callback != null) {
					callback.onAccountPayFal();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 帐户支付回调接口
	 * 
	 */
	public interface AccountPayerCallback {
		/**
		 * 帐户支付成功
		 * 
		 */
		public void onAccountPaySuc();

		/**
		 * 帐户支付失败
		 * 
		 */
		public void onAccountPayFal();
	}

	/**
	 * 第三部分需要实现的接口
	 * 
	 */
	public interface IAccountPay {
		public static final int OPEN_COURSE_FAL = 10;
		public static final int OPEN_COURSE_SUC = 11;

		/**
		 * 第三方需要实现这个方法来获取开始支付
		 * 
		 */
		public void openCourse(EventHandler eventHandler);

	}

	public void setCallback(AccountPayerCallback callback) {
		this.callback = callback;
	}
}
