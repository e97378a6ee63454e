/*
 * Runs a UnionPay payment as two separate requests to an IUnionPay delegate, each on its own
 * worker thread. pay() fetches a transaction number, and verify() asks for the payment outcome
 * afterwards. Results return as messages to the EventHandler built on the constructing thread's
 * looper, or on the main looper. The handler stores the transaction number in tranNum and launches
 * the UPPayAssistEx plugin, offering a bundled install when the plugin is missing or outdated.
 * Callbacks fire only from that handler.
 */
package com.obdera.pay.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obdera.chinaacc.ebook.shopping.core.ApiRequest;
import com.obdera.pay.R;
import com.obdera.pay.util.ApkInstaller;
import com.unionpay.UPPayAssistEx;

/**
 * 银联支付类
 * 
 */
public class UnionPayer {

	private static final String TAG = "UnionPayer";
	private Activity activity;
	private IUnionPay iUnionPay;
	private EventHandler mEventHandler;

	// 银联获取跳转的tn
	private String tranNum;

	// 银联返回码的值
	private static final int PLUGIN_NOT_INSTALLED = -1;
	/**
	 * Return values of UPPayAssistEx.startPay that lead to the install prompt in startYinLian.
	 */
	private static final int PLUGIN_NEED_UPGRADE = 2;

	// 回调
	private UnionPayerCallback callback;

	/**
	 * 构造函数
	 * 
	 */
	public UnionPayer(Activity activity, IUnionPay iUnionPay) {
		this.activity = activity;
		this.iUnionPay = iUnionPay;

		// A null activity or delegate is rejected before the handler is built. Because the
		// delegate is set nowhere else, the null checks in pay() and verify() never skip the work
		// for a constructed instance.
		if (activity == null || iUnionPay == null) {
			// 参数不能为空
			throw new RuntimeException("UnionPayer:参数不能为NULL!");
		}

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
	 * 构造函数：银联流水号与支付结果由银联服务端（UnionPayServer）查询
	 * 
	 */
	public UnionPayer(Activity activity, ApiRequest apiRequest) {
		// The ApiRequest is wrapped in a new UnionPayServer, which becomes the IUnionPay delegate
		// and so always passes the null check above.
		this(activity, new UnionPayServer(apiRequest));
	}

	/**
	 * 银联支付订单
	 * 
	 */
	public void pay(String sid, String orderID, String money) {
		pay();
	}

	/**
	 * 验证银联支付结果
	 * 
	 */
	public void verify(String sid) {
		verify();
	}

	/**
	 * 银联支付接口
	 * 
	 */
	public void pay() {
		// 创建一个线程，防止调用者在主线程中运行耗时操作
		new Thread() {
			@Override
			public void run() {
				if (iUnionPay != null) {
					// The delegate is expected to answer with sendGetTNSucMsg, carrying the
					// transaction number in msg.obj, or with sendGetTNFalMsg.
					iUnionPay.getTransactionNum(mEventHandler);
				}
			}
		}.start();
	}

	/**
	 * 验证银联的跳转结果<br>
	 * 验证订单状态，以及订单是否过期等<br>
	 */
	public void verify() {
		// 创建一个线程，防止调用者在主线程中运行耗时操作
		new Thread() {
			@Override
			public void run() {
				if (iUnionPay != null) {
					// The delegate is expected to answer with sendNotifyMsg or sendNotifyFalMsg,
					// which handleMessage maps to onUnionPaySuc and onUnionPayFal.
					iUnionPay.getPayNotify(mEventHandler);
				}
			}
		}.start();
	}

	/**
	 * 开始银联支付
	 * 
	 */
	private void startYinLian() {
		// 支付银联支付页面参数
		String serverMode = "00";
		// 开始支付
		int ret = UPPayAssistEx.startPay(activity, null, null, tranNum,
				serverMode);
		Log.v(TAG, "startPay return:ret=" + ret);
		// Runs from handleMessage, so on the handler's looper thread. Either plugin code shows the
		// install prompt, and a return of 0 reports onUnionPayCancelInstall directly. Any other
		// value makes no callback here, which leaves the outcome to verify().
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			// 提示安装插件
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// 确定安装
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 安装银联插件
					ApkInstaller.installFromRaw(activity,
							R.raw.uppay_plugin);
					// Installing from the bundled raw APK still reports onUnionPayCancelInstall,
					// the same as declining. The payment is not retried, so a new pay() is needed
					// after the install.
					dialog.dismiss();
					if (callback != null) {
						callback.onUnionPayCancelInstall();
					}
				}
			});
			// 不安装
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (callback != null) {
						callback.onUnionPayCancelInstall();
					}
				}
			});
			builder.create().show();
		} else if (ret == 0) {
			// 未通过支付直接返回
			if (callback != null) {
				callback.onUnionPayCancelInstall();
			}
		}
	}

	/**
	 * 银联支付接口的EventHandler
	 * 
	 */
	public final class EventHandler extends Handler {
		private UnionPayer unionPayer;

		public EventHandler(UnionPayer unionPayer, Looper looper) {
			super(looper);
			this.unionPayer = unionPayer;
		}

		/**
		 * 发送银联获取流水号成功的消息
		 * 
		 * @param msgStr
		 * 
		 */
		public void sendGetTNSucMsg(String msgStr) {
			// 产生消息
			Message msg = Message.obtain();
			// 设置消息的属性
			msg.what = IUnionPay.UNION_GET_TN_SUC;
			msg.obj = msgStr;
			// 发送消息
			sendMessage(msg);
		}

		/**
		 * 发送银联获取流水号失败的消息
		 * 
		 */
		public void sendGetTNFalMsg() {
			// 产生消息
			Message msg = Message.obtain();
			// 设置消息的属性
			msg.what = IUnionPay.UNION_GET_TN_FAL;
			// 发送消息
			sendMessage(msg);
		}

		/**
		 * 发送银联验证成功消息
		 * 
		 */
		public void sendNotifyMsg() {
			// 产生消息
			Message msg = Message.obtain();
			// 设置消息的属性
			msg.what = IUnionPay.UNION_NOTIFY_SUC;
			// 发送消息
			sendMessage(msg);
		}

		/**
		 * 发送银联验证失败消息
		 * 
		 */
		public void sendNotifyFalMsg() {
			// 产生消息
			Message msg = Message.obtain();
			// 设置消息的属性
			msg.what = IUnionPay.UNION_NOTIFY_FAL;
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
			// 获取银联流水号
			case IUnionPay.UNION_GET_TN_SUC:
				// tranNum is written before startYinLian reads it; an empty or null number becomes
				// onUnionPayFal without starting the plugin.
				String tranNumStr = (String) msg.obj;
				if (!TextUtils.isEmpty(tranNumStr)) {
					tranNum = tranNumStr;
					// 进行银联支付
					startYinLian();
				} else {
					if (callback != null) {
						callback.onUnionPayFal();
					}
				}
				break;

			case IUnionPay.UNION_GET_TN_FAL:
				if (callback != null) {
					callback.onUnionPayFal();
				}
				break;

			// 银联验证成功
			case IUnionPay.UNION_NOTIFY_SUC:
				if (callback != null) {
					callback.onUnionPaySuc();
				}
				break;

			case IUnionPay.UNION_NOTIFY_FAL:
				if (callback != null) {
					callback.onUnionPayFal();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 银联回调接口
	 * 
	 */
	public interface UnionPayerCallback {
		/**
		 * 银联支付成功
		 * 
		 */
		public void onUnionPaySuc();

		/**
		 * 银联支付失败
		 * 
		 */
		public void onUnionPayFal();

		/**
		 * 取消安装插件
		 * 
		 */
		public void onUnionPayCancelInstall();

	}

	/**
	 * 第三部分需要实现的接口
	 * 
	 */
	public interface IUnionPay {
		/**
		 * The four what codes share one switch in handleMessage and must stay distinct; any other
		 * code is ignored.
		 */
		public static final int UNION_GET_TN_FAL = 10;
		public static final int UNION_GET_TN_SUC = 11;
		public static final int UNION_NOTIFY_FAL = 20;
		public static final int UNION_NOTIFY_SUC = 21;

		/**
		 * 第三方需要实现这个方法来步骤返回来进行银联支付code的获取
		 * 
		 * @param eventHandler
		 */
		public void getTransactionNum(EventHandler eventHandler);

		/**
		 * 银联支付启动后处理的方法 <br>
		 * 
		 */
		public void getPayNotify(EventHandler eventHandler);
	}

	/**
	 * 设置回调
	 * 
	 */
	public void setCallback(UnionPayerCallback callback) {
		this.callback = callback;
	}
}
