/*
 * Runs the checkout screen for a set of selected ebooks. It takes the book ID string from the
 * "selectBooks" extra, asks OrderGeter for an order and shows the order number and amounts. Each
 * pay button checks login, records the chosen method in buttonType and hands orderID and
 * orderMoneyStr to AccountPayer, AliPayer or UnionPayer, whose callbacks come back to this
 * activity. On success the stored selection is cleared and startOnlineDate fetches the user's
 * ordered books, saves them on a BookThread, requests download paths and starts DownLoadBookThrad.
 * Those threads report through handler, which offers the shelf or more shopping.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.shopping.core.ApiRequest;
import com.obdera.chinaacc.ebook.shopping.core.Item;
import com.obdera.chinaacc.ebook.shopping.core.OrderGeter;
import com.obdera.chinaacc.ebook.shopping.core.OrderItem;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.shopping.task.DownLoadPathRequest;
import com.obdera.chinaacc.ebook.shopping.thread.DownLoadBookThrad;
import com.obdera.chinaacc.ebook.view.dialog.Effectstype;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;
import com.obdera.pay.v1.AccountPayer;
import com.obdera.pay.v1.AliPayer;
import com.obdera.pay.v1.UnionPayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: OrderActivity <br>
 * Description: 产生订单的Activity <br>
 */

public class OrderActivity extends AppBaseActivity implements
		OrderGeter.OrderGeterCallback, AccountPayer.AccountPayerCallback,
		AliPayer.AliPayerCallback, UnionPayer.UnionPayerCallback {
	/**
	 * The activity itself, assigned in init. Anonymous listeners use it, and it is registered as
	 * the callback target of every payer.
	 */
	private OrderActivity context;
	/* 业务对象 */
	private HasSelectedService hasSelectedService;
	/**
	 * Replaced by the list delivered to pathSuccessListener; the empty list made in init is only
	 * the starting value.
	 */
	private ArrayList<DownLoadBook> downBooks;
	/**
	 * Built in handleMessage(). It is passed to BookThread and DownLoadBookThrad so their results
	 * reach the UI thread, and onDestroy clears its queue.
	 */
	private Handler handler;
	/* 视图 */
	/** 显示订单编号的TextView */
	private TextView orderNumTX;
	/** 显示我的学币的TextView */
	private TextView LearnMoneyTX;
	/** 显示应付金额的TextView */
	private TextView orderMoneyTX;
	/** 显示需支付金额的TextView */
	private TextView AvailTX;
	/** 显示总计的TextView */
	private TextView totalMoneyTX;
	/** 显示我的预存款的TextView */
	private TextView reserveMoneyTX;
	/**
	 * Label in front of the amount still to pay; updateView switches its text depending on whether
	 * the full total is due.
	 */
	private TextView order_money_text;
	/**
	 * Row holding AvailTX. It is hidden when the amount to pay equals the total and shown
	 * otherwise.
	 */
	private RelativeLayout AvailLayout;
	/**
	 * Shown only when payMoney is non-zero; updateView hides it when nothing is left to pay.
	 */
	private LinearLayout orderLayout;
	private ImageView order_lin;

	private ImageView zhifubaoPay;
	private ImageView bookcardPay;
	/**
	 * Account-payment button, visible only when payMoney parses to zero.
	 */
	private Button wangxiaoPay;
	private ImageView yinlianPay;
	private ImageView weixin_pay;
	/**
	 * In-page spinner panel that replaces order_scroll while an order request is running.
	 */
	private LinearLayout ll_progress;
	private ImageView iv_loading;
	private TextView tv_loading_text;
	private ScrollView order_scroll;
	/* 数据 */
	private ProgressDialog progressDialog;
	/** 应付金额 */
	private String orderMoneyStr;
	/** 总计 */
	private String totalMoneyStr;
	/** 我的预存款 */
	private String reserveMoneyStr;
	/** 我的学币 */
	private String LearnMoneyStr;
	/** 选购图书的ID串，作为请求数据 */
	private String orderStr;
	/** 服务端返回的订单号 */
	private String orderID;
	/**
	 * Holds the dialog last built by getInstance(this), so the button listeners can dismiss
	 * whichever dialog is showing.
	 */
	private NiftyDialogBuilder dialogBuilder;
	/**
	 * Set by the pay buttons. RetryClickListener repeats only "wangxiaoPay", "zhifubaoPay" or
	 * "yinlianPay", so for "weixin" or "" a retry only dismisses the dialog.
	 */
	private String buttonType = "";
	/**
	 * Replaced by the getUserOrderBook response before it is handed to BookThread.
	 */
	private List<Book> books;
	/** 银联在线SDK支付，需要的参数 */
	protected UnionPayer mUnionPayer;
	/** 微信支付广播接收 */
	private WxBroadcastReceiver receiver;
	/** 首次onResume时订单已由fillData请求 */
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and uses context and the progress views, so both must already
		// be set by that point.
		fillData();
	}

	@Override
	protected void onResume() {
		// This runs on every resume after the first one, whose request fillData already made. The order
		// amounts are therefore fetched again when returning from a payment or card screen.
		if (!firstResume && orderStr != null) {
			// Shows the spinner again and requests a fresh order for the same IDs; the reply
			// overwrites orderID and every amount.
			startOrderTask(orderStr);
		}
		// Cleared after the check so that only the very first resume is skipped.
		firstResume = false;
		super.onResume();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_order_main);
	}

	@Override
	protected void init() {
		context = this;
		downBooks = new ArrayList<DownLoadBook>();
		books = new ArrayList<Book>();
		// Used after each payment success to delete the stored selection of books.
		hasSelectedService = new HasSelectedService(context);
		PageExtra.setUserData(true);
	}

	@Override
	protected void findViews() {
		this.orderNumTX = (TextView) findViewById(R.id.orderNumTX);
		this.LearnMoneyTX = (TextView) findViewById(R.id.learnMoneyTX);
		this.totalMoneyTX = (TextView) findViewById(R.id.totalMoneyTX);
		this.orderMoneyTX = (TextView) findViewById(R.id.orderMoneyTX);
		this.reserveMoneyTX = (TextView) findViewById(R.id.reserveMoneyTX);
		this.AvailTX = (TextView) findViewById(R.id.availTX);
		this.order_money_text = (TextView) findViewById(R.id.order_money_text);
		this.AvailLayout = (RelativeLayout) findViewById(R.id.AvailLayout);
		this.orderLayout = (LinearLayout) findViewById(R.id.orderLayout);
		this.order_lin = (ImageView) findViewById(R.id.order_lin);
		this.zhifubaoPay = (ImageView) findViewById(R.id.zhifubao_pay);
		this.bookcardPay = (ImageView) findViewById(R.id.bookcard_pay);
		this.wangxiaoPay = (Button) findViewById(R.id.wangxiao_pay);
		this.yinlianPay = (ImageView) findViewById(R.id.yinlian_pay);
		this.weixin_pay = (ImageView) findViewById(R.id.weixin_pay);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
		order_scroll = (ScrollView) findViewById(R.id.order_scroll);
		// The loading dialog is closed before finish so it is not left showing over an activity
		// that is going away.
		findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLoadingDialog();
				context.finish();
				context.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		((TextView) findViewById(R.id.head_title)).setText("支付页面");
	}

	@Override
	protected void setListeners() {
		weixin_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns at once when AppUtil reports a frequent click, so a quick second tap
				// cannot start a second payment.
				if (AppUtil.isFrequentClick()) {
					return;
				}
				if (!PageExtra.isLogin()) {
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.shopping_hasselect_nologin);
				} else {
					// No loading dialog is opened here because weixinSubmitPay only shows a toast
					// and starts no request.
					buttonType = "weixin";
					weixinSubmitPay();
				}

			}
		});
		zhifubaoPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtil.isFrequentClick()) {
					return;
				}
				if (!PageExtra.isLogin()) {
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.shopping_hasselect_nologin);
				} else {
					buttonType = "zhifubaoPay";
					// The dialog opened here stays up until a payer callback or the download
					// handler closes it.
					showLoadingDialog("正在提交，请稍候...");
					zhifubaoSubmitPay();
				}

			}
		});
		wangxiaoPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtil.isFrequentClick()) {
					return;
				}
				if (!PageExtra.isLogin()) {
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.shopping_hasselect_nologin);
				} else {
					buttonType = "wangxiaoPay";
					showLoadingDialog("正在提交，请稍候...");
					wangxiaoSubmitPay();
				}

			}
		});
		yinlianPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtil.isFrequentClick()) {
					return;
				}
				if (!PageExtra.isLogin()) {
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.shopping_hasselect_nologin);
				} else {
					buttonType = "yinlianPay";
					showLoadingDialog("正在提交，请稍候...");
					yinlianSubmitPay();
				}

			}
		});
		// Leaves buttonType unchanged; this activity is not finished, so onResume reloads the
		// order when the user returns.
		bookcardPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtil.isFrequentClick()) {
					return;
				}
				if (!PageExtra.isLogin()) {
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.shopping_hasselect_nologin);
				} else {
					intentBookVerify();
				}

			}
		});
	}

	/**
	 * 银联支付
	 */
	private void yinlianSubmitPay() {
		ApiRequest apiRequest = new ApiRequest();
		// Kept in a field rather than a local because onActivityResult later calls verify on this
		// same instance.
		mUnionPayer = new UnionPayer(context, apiRequest);
		mUnionPayer.setCallback(context);
		// Sends the session id, the order id and the amount shown as payable.
		mUnionPayer.pay(PageExtra.getSid(), orderID, orderMoneyStr);
	}

	/**
	 * 账户支付
	 */
	private void wangxiaoSubmitPay() {
		ApiRequest apiRequest = new ApiRequest();
		AccountPayer accountPayer = new AccountPayer(context, apiRequest);
		accountPayer.setCallback(context);
		// Account payment needs only orderID; the amount is not passed.
		accountPayer.pay(orderID);
	}

	/**
	 * 支付宝支付
	 */
	private void zhifubaoSubmitPay() {
		ApiRequest apiRequest = new ApiRequest();
		AliPayer aliPayer = new AliPayer(context, apiRequest);
		aliPayer.setCallback(context);
		// Passes the order id and the payable amount string as received from the server.
		aliPayer.pay(orderID, orderMoneyStr);
	}

	/**
	 * 微信支付
	 */
	private void weixinSubmitPay() {
		AppUtil.showToast(context, R.drawable.tips_smile,
				R.string.order_weixin_error);
	}

	/** 更新订单页面 */
	private void updateView() {
		// Each value is written only when it is non-null and non-empty; otherwise the view keeps
		// its previous text.
		if (!"".equals(orderID) && orderID != null) {
			// 订单编号
			this.orderNumTX.setText(orderID);
		}
		if (!"".equals(totalMoneyStr) && totalMoneyStr != null) {
			// 总计
			this.totalMoneyTX.getPaint().setFakeBoldText(true);
			this.totalMoneyTX.setText("￥ " + totalMoneyStr);
		}
		if (!"".equals(reserveMoneyStr) && reserveMoneyStr != null) {
			// 预存款
			this.reserveMoneyTX.getPaint().setFakeBoldText(true);
			this.reserveMoneyTX.setText("￥ " + reserveMoneyStr);
		}
		if (!"".equals(LearnMoneyStr) && LearnMoneyStr != null) {
			// 我的学币
			this.LearnMoneyTX.getPaint().setFakeBoldText(true);
			this.LearnMoneyTX.setText("￥ " + LearnMoneyStr);
		}
		if (!"".equals(orderMoneyStr) && orderMoneyStr != null) {
			// parseDouble throws NumberFormatException on a string that is not a number.
			double money = Double.parseDouble(orderMoneyStr);
			// Nothing left to pay: the account-payment button and AvailLayout are shown, and
			// AvailTX displays the full total instead of a difference.
			if (money == 0) {
				this.AvailLayout.setVisibility(View.VISIBLE);
				this.orderLayout.setVisibility(View.GONE);
				this.wangxiaoPay.setVisibility(View.VISIBLE);
				this.order_lin.setVisibility(View.VISIBLE);
				this.AvailTX.getPaint().setFakeBoldText(true);
				this.AvailTX.setText("￥ " + totalMoneyStr);
			} else {
				this.order_lin.setVisibility(View.GONE);
				this.orderLayout.setVisibility(View.VISIBLE);
				this.wangxiaoPay.setVisibility(View.GONE);
				// totalMoneyStr is parsed here without its own check, so this branch requires it
				// to hold a number.
				double total = Double.parseDouble(totalMoneyStr); // 总计
				double avail = total - money; // 可用
				// The double difference is rounded half up to one decimal place. For example, a
				// total of 100 and payMoney of 29.9 gives about 70.0999, shown as "￥ 70.1".
				BigDecimal bd = new BigDecimal(avail).setScale(1,
						BigDecimal.ROUND_HALF_UP);
				// Exact double comparison; for example, a total of "50" and payMoney of "50" hides
				// AvailLayout and the label reads "支付金额：".
				if (total == money) {
					this.AvailLayout.setVisibility(View.GONE);
					this.order_money_text.setText("支付金额：");
				} else {
					this.AvailLayout.setVisibility(View.VISIBLE);
					this.order_money_text.setText("还需支付金额：");
					this.AvailTX.getPaint().setFakeBoldText(true);
					this.AvailTX.setText("￥ " + bd.toString());
				}
				// 应付金额
				this.order_money_text.getPaint().setFakeBoldText(true);
			}
			this.orderMoneyTX.getPaint().setFakeBoldText(true);
			this.orderMoneyTX.setText("￥ " + orderMoneyStr);
		}
		// The spinner is removed even when some or all fields were empty, so the scroll view
		// always reappears after a reply.
		this.hideZBDialog();
	}

	/** 填充数据 */
	private void fillData() {
		Intent intent = getIntent();
		String Ids2 = intent.getStringExtra("selectBooks");
		// The extra must be present and non-empty; otherwise no order request is made and only an
		// error toast appears, leaving the spinner state unchanged.
		if (!"".equals(Ids2) && Ids2 != null) {
			orderStr = Ids2;
			this.startOrderTask(orderStr);
		} else {
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.order_code_error);
		}
	}

	/** 下载完成提示 **/
	private void showSkipDialog(String info) {
		// Reached from the handler after a download message; one button leads to the shelf, the
		// other back to the book list.
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder
				.withBackGroundImage(R.drawable.dialog_bg)
				.withTitle("温馨提示")
				.withTitleColor(Color.BLACK)
				.withMessage(info)
				.withMessageColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog))
				.isCancelableOnTouchOutside(true).withDuration(700)
				.withEffect(Effectstype.SlideBottom).withButton1Text("去往书架")
				.withButton2Text("继续购书").setButton1Click(shelfClickListener)
				.setButton2Click(bookClickListener).show();
	}

	/**
	 * Both skip-dialog listeners dismiss through dialogBuilder, which holds the dialog built by
	 * showSkipDialog.
	 */
	private View.OnClickListener shelfClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogBuilder.dismiss();
			intentBookShelf();
		}
	};
	private View.OnClickListener bookClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogBuilder.dismiss();
			intentBookList();
		}
	};

	/**
	 * Receives the user's ordered books after a payment succeeded.
	 */
	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {
		@Override
		public void onResponse(List<Book> response) {
			// pd was opened by showDialog in startOnlineDate, which always runs before this
			// request is queued.
			pd.dismiss();
			books = response;
			if (books != null && books.size() > 0) {
				// 写入数据库
				new Thread(new BookThread(context, handler, books, PageExtra
						.getUid(), "OrderActivity")).start();
				// 下载书
				downLoadBook(orderStr);
			} else {
				// An empty or null list is treated like a failure: the dialog closes, a toast
				// appears and the user goes to the shelf.
				hideLoadingDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.user_no_shopingbook);
				intentBookShelf();
			}
		}
	};
	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The same cleanup as an empty reply: both dialogs close and the user is sent to the
			// shelf.
			pd.dismiss();
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.user_no_shopingbook);
			intentBookShelf();
		}
	};
	/** 加载图书信息时的进度框 **/
	private ProgressDialog pd;

	Response.Listener<List<DownLoadBook>> pathSuccessListener = new Response.Listener<List<DownLoadBook>>() {
		@Override
		public void onResponse(List<DownLoadBook> response) {
			// The cast requires DownLoadPathRequest to deliver an ArrayList; any other List type
			// throws ClassCastException here.
			downBooks = (ArrayList<DownLoadBook>) response;
			if (downBooks != null && downBooks.size() > 0) {
				// The download thread posts its result to handler, whose DOWNLOAD_INFO_SUCCESS
				// case shows the finish dialog.
				new Thread(new DownLoadBookThrad(context, handler, downBooks,
						PageExtra.getUid())).start();
			} else {
				hideLoadingDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.book_download_fault);
				intentBookShelf();
			}
		}
	};
	Response.ErrorListener pathErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed path request ends on the shelf, even though payment has already succeeded.
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_download_fault);
			intentBookShelf();
		}
	};

	@Override
	protected void handleMessage() {
		// Must be assigned before any payment success, because the listeners pass this field to
		// the worker threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message closes the loading dialog. Only DOWNLOAD_INFO_SUCCESS opens the finish dialog.
				hideLoadingDialog();
				switch (msg.what) {
				case Config.DOWNLOAD_INFO_SUCCESS:
					showSkipDialog("购买完成，请到书架界面下载");
					break;
				default:
					break;
				}
				// Passes the message on to the default Handler handling after the switch.
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Called by every payment success path, after the stored selection has been deleted.
	 */
	private void startOnlineDate() {
		if (NetUtil.detectAvailable(context)) {
			String time = DateUtil.getString(new Date());
			// pkey is the MD5 of uid, the formatted time and PathUtil.getPersonkey(), concatenated
			// in that order; time and uid are also sent as plain parameters.
			String md5 = MD5.getMD5(PageExtra.getUid() + time
					+ PathUtil.getPersonkey());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", md5);// 第一次加密结果
			params.put("time", time);
			params.put("uid", PageExtra.getUid());
			// classIDs comes from the stored major id; smallClassIDs is sent empty and phoneType
			// is "1".
			params.put("classIDs", Preference.getInstance().readMajorid());
			params.put("smallClassIDs", "");
			params.put("phoneType", "1");
			String path = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getUserOrderBook.shtm", params);
			// pd is shown before the request is queued; both listeners dismiss it.
			showDialog("正在加载图书信息...");
			BaseApplication.getInstance().getRequestQueue()
					.add(new BookShelfRequest(path, userBookSuccessListener,
							userBookErrorListener));
		} else {
			// Offline after a payment: the dialog closes and the user goes straight to the shelf
			// without loading the books.
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			intentBookShelf();
		}
	}

	/**
	 * 联网解析下载图书地址
	 * 
	 * @param ebookIDs
	 */
	private void downLoadBook(String ebookIDs) {
		if (NetUtil.detectAvailable(context)) {
			String uid = PageExtra.getUid();
			String time = DateUtil.getString(new Date());
			// Unlike startOnlineDate, this uses getMD5Asp, and ebookIDs sits between uid and time
			// in the hashed string.
			String md5 = MD5.getMD5Asp(uid + ebookIDs + time
					+ PathUtil.getPersonkey());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", md5);// 第一次加密结果
			params.put("time", time);
			params.put("uid", uid);
			params.put("ebookIDs", ebookIDs);
			String path = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getdownEbookURL.shtm", params);
			BaseApplication.getInstance().getRequestQueue()
					.add(new DownLoadPathRequest(path, pathSuccessListener,
							pathErrorListener));
		} else {
			// When offline, only a toast is shown; the loading dialog stays open and no navigation
			// happens.
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/* ******************************获取订单号************************************* */
	/**
	 * 开启获取订单的任务，显示进度条
	 * 
	 * @param ebookIDs
	 */
	private void startOrderTask(String ebookIDs) {
		showZBDialog();
		ApiRequest apiRequest = new ApiRequest();
		// OrderGeter gets the application context, while this activity is registered as its
		// callback.
		OrderGeter orderGeter = new OrderGeter(this.getApplicationContext(),
				apiRequest);
		orderGeter.setCallback(this);
		// The reply arrives in onGetOrderSuc or onGetOrderFal.
		orderGeter.getOrder(PageExtra.getUid(), ebookIDs);
	}

	/**
	 * 隐藏数据加载对话框
	 */
	private void hideLoadingDialog() {
		// Both dialog helpers do nothing while the inherited mContext is null.
		if (mContext == null) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	private void showLoadingDialog(String msg) {
		if (mContext == null) {
			return;
		}
		// Any dialog already open is cancelled first, so progressDialog refers to at most one open
		// dialog.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = MyDialog.createLoadingDialog(this, msg);
		// Not cancelable, so the back key does not close it by itself; onKeyDown closes it
		// explicitly.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 显示重试对话框
	 */
	private void showFaultDialog(String errorMsg) {
		// Retry dialog for payment failures; its retry button repeats the payment named by
		// buttonType.
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		Effectstype effect = Effectstype.SlideBottom;
		dialogBuilder
				.withBackGroundImage(R.drawable.dialog_bg)
				.withTitle("温馨提示")
				.withTitleColor(Color.BLACK)
				.withMessage(errorMsg)
				.withMessageColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog))
				.isCancelableOnTouchOutside(true).withDuration(700)
				.withEffect(effect).withButton1Text("重试").withButton2Text("取消")
				.setButton1Click(RetryClickListener)
				.setButton2Click(CancelClickListener).show();
	}

	/**
	 * 获取订单信息失败重试对话框
	 * 
	 * @param msg
	 */
	private void showOrderInfoDialog(String msg) {
		// Retry dialog for order-loading failures; its retry button requests the order again for
		// orderStr.
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		Effectstype effect = Effectstype.SlideBottom;
		dialogBuilder
				.withBackGroundImage(R.drawable.dialog_bg)
				.withTitle("温馨提示")
				.withTitleColor(Color.BLACK)
				.withMessage(msg)
				.withMessageColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog))
				.isCancelableOnTouchOutside(true).withDuration(700)
				.withEffect(effect).withButton1Text("重试").withButton2Text("取消")
				.setButton1Click(OrderInfoRetryClickListener)
				.setButton2Click(OrderInfoCancelClickListener).show();
	}

	private View.OnClickListener CancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogBuilder.dismiss();
			// Cancelling a retry closes the whole payment screen.
			context.finish();
		}
	};

	private View.OnClickListener OrderInfoCancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogBuilder.dismiss();
			context.finish();
		}
	};
	/** 重试监听 */
	private View.OnClickListener RetryClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogBuilder.dismiss();
			// The payment is repeated with the current orderID and orderMoneyStr; no new loading
			// dialog is shown for the retry.
			if ("wangxiaoPay".equals(buttonType)) {
				wangxiaoSubmitPay();
			} else if ("zhifubaoPay".equals(buttonType)) {
				zhifubaoSubmitPay();
			} else if ("yinlianPay".equals(buttonType)) {
				yinlianSubmitPay();
			}
		}
	};

	private View.OnClickListener OrderInfoRetryClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogBuilder.dismiss();
			// Re-requests with the same ID string that fillData stored.
			startOrderTask(orderStr);
		}
	};

	/**
	 * 按返回键时隐藏加载对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Closes the loading dialog; the event still goes to super, so the usual back handling
			// follows.
			hideLoadingDialog();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 跳转到书架 */
	private void intentBookShelf() {
		Intent intent = new Intent(context, MainActivity.class);
		// MainActivity receives target_name 1; this activity finishes so it is not left in the
		// back stack.
		intent.putExtra("target_name", 1);
		startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.activity_anim,
				R.anim.activity_setting_in);
	}

	/** 跳转到图书列表 */
	private void intentBookList() {
		Intent intent = new Intent(context, BookShopActivity.class);
		// With CLEAR_TOP, an existing BookShopActivity in the task is brought forward and the
		// activities above it are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.activity_anim,
				R.anim.activity_setting_in);
	}

	/** 跳转到卡券验证界面 */
	private void intentBookVerify() {
		Intent intent = new Intent(context, BookVerifyActivity.class);
		// Not finished here, so returning from verification runs onResume and refreshes the order.
		startActivity(intent);
		context.overridePendingTransition(R.anim.activity_left_out,
				R.anim.activity_anim);
	}

	/**
	 * ******************************获取订单号回调部分*************************************
	 */

	@Override
	public void onGetOrderSuc(Item orderItem) {
		hideLoadingDialog();
		OrderItem item = (OrderItem) orderItem;
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) item.get("map");
		this.reserveMoneyStr = (String) map.get("cardMoney"); // 我的预存款
		this.orderMoneyStr = (String) map.get("payMoney"); // 应付金额
		this.totalMoneyStr = (String) map.get("countMoney"); // 总计
		this.LearnMoneyStr = (String) map.get("usercard"); // 我的学币
		// All five values are read as strings; a key that is missing leaves its field null, and
		// updateView skips it.
		this.orderID = (String) map.get("orderid");
		this.updateView();
	}

	@Override
	public void onGetOrderFal() {
		// hideLoadingDialog acts only on progressDialog; the in-page spinner stays until a retry
		// succeeds.
		hideLoadingDialog();
		showOrderInfoDialog("数据加载错误");
	}

	/**
	 * 显示转圈对话框
	 */
	private void showZBDialog() {
		ll_progress.setVisibility(View.VISIBLE);
		order_scroll.setVisibility(View.GONE);
		tv_loading_text.setText("正在获取订单,请稍候...");
		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		// Each turn takes 1000 ms at constant speed around the image centre and repeats
		// Integer.MAX_VALUE times, so it runs until clearAnimation.
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	/**
	 * 隐藏转圈对话框
	 */
	private void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		order_scroll.setVisibility(View.VISIBLE);
		// Clearing the animation stops the rotation that showZBDialog started.
		iv_loading.clearAnimation(); // 去除动画效果
	}

	/**
	 * ******************************账户支付回调部分*************************************
	 */

	/**
	 * 账户支付成功
	 */
	@Override
	public void onAccountPaySuc() {
		AppUtil.showToast(context, R.drawable.tips_smile,
				R.string.order_success_ok);
		hasSelectedService.deleteHasSelect();
		// The loading dialog stays open through the book fetch and closes when the handler or a
		// failure listener runs.
		startOnlineDate();
	}

	/**
	 * 账户支付失败
	 */
	@Override
	public void onAccountPayFal() {
		hideLoadingDialog();
		// Uses the order retry dialog, so a retry re-fetches the order instead of repeating the
		// account payment.
		showOrderInfoDialog("数据加载错误");
	}

	/*
	 * *********************************支付宝回调部分***************************************
	 */

	@Override
	public void onAliPaySuccess() {
		AppUtil.showToast(context, R.drawable.tips_smile,
				R.string.order_success_ok);
		hasSelectedService.deleteHasSelect();
		// Same success path as account payment: the selection is cleared, then the books are
		// loaded and downloaded.
		startOnlineDate();
	}

	@Override
	public void onCancelInstall() {
		// Only the loading dialog is closed; no retry dialog is shown.
		hideLoadingDialog();
	}

	@Override
	public void onAliPayFailure() {
		hideLoadingDialog();
		// Its retry button repeats the payment chosen in buttonType.
		showFaultDialog("支付宝支付失败");
	}

	/*
	 * *********************************银联回调部分***************************************
	 */
	/**
	 * 银联支付界面结束后返回的结果，成功时向服务端验证支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result intent this returns early and the loading dialog stays open.
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if (str != null) {
			// Success is not final here: verify runs with the session id and answers through
			// onUnionPaySuc or onUnionPayFal.
			if (str.equalsIgnoreCase("success")) {
				// 对支付结果进行验证
				mUnionPayer.verify(PageExtra.getSid());
			} else if (str.equalsIgnoreCase("fail")) {
				// 支付失败！
				onUnionPayFal();
			} else if (str.equalsIgnoreCase("cancel")) {
				// 交易取消！
				hideLoadingDialog();
				// A cancelled payment gets the same retry dialog as a failure, with its own
				// message.
				showFaultDialog("您取消了支付");
			}
		}
	}

	/**
	 * 银联支付成功
	 */
	@Override
	public void onUnionPaySuc() {
		AppUtil.showToast(context, R.drawable.tips_success,
				R.string.order_success_yinlian);
		hasSelectedService.deleteHasSelect();
		// Runs after verify confirms the payment, so the selection is cleared and the books are
		// loaded as in the other success paths.
		startOnlineDate();
	}

	/**
	 * 当用户尚未安装银联支付控件时
	 */
	@Override
	public void onUnionPayCancelInstall() {
		// Closes the loading dialog and shows nothing else.
		hideLoadingDialog();
	}

	/**
	 * 支付失败
	 */
	@Override
	public void onUnionPayFal() {
		// The loading dialog is closed before the retry dialog is shown.
		hideLoadingDialog();
		showFaultDialog("银联支付失败");
	}

	/**
	 * 显示对话框
	 * 
	 * @param string
	 */
	private void showDialog(String string) {
		// Each call builds a new dialog and replaces pd; the Holo light dialog theme is applied
		// through a ContextThemeWrapper around mContext.
		pd = new ProgressDialog(new ContextThemeWrapper(mContext,
				android.R.style.Theme_Holo_Light_Dialog));
		pd.setMessage(string);
		pd.show();
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so the worker threads cannot open dialogs on a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		// Unregistered only when a receiver was stored.
		if (receiver != null) {
			LocalBroadcastManager
					.getInstance(getApplicationContext())
					.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * 微信支付广播
	 * 
	 */
	class WxBroadcastReceiver extends BroadcastReceiver {

		/**
		 * The context parameter shadows the activity's context field inside this method.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// Only a broadcast whose action is the package name followed by ".action.WXPayResult"
			// is handled; others are ignored.
			if (intent.getAction().equals(getPackageName() + ".action.WXPayResult")) {
				// A missing extra counts as failure because the default is false.
				boolean wxPayResult = intent.getBooleanExtra("WXPayResult",
						false);
				if (wxPayResult) {
					// 微信支付成功
					AppUtil.showToast(context, R.drawable.tips_smile,
							R.string.order_success_ok);
					hasSelectedService.deleteHasSelect();
					// Same success path as the other payment methods.
					startOnlineDate();
				} else {
					// 微信支付失败
					showFaultDialog("微信支付失败");
				}
				// Unregisters after the first matching broadcast, so only one result is handled.
				if (receiver != null) {
					LocalBroadcastManager.getInstance(
							getApplicationContext()).unregisterReceiver(
							receiver);
				}
			}
		}
	}

}
