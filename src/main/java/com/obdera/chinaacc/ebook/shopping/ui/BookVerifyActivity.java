/*
 * Runs the study-card redemption screen. A logged-in user submits a code, which is signed with an
 * MD5 pkey and sent through the shared Volley queue, and the reply opens a VerifyDialog in success
 * or fail mode. A second chain uses the same loading dialog and handler: it fetches the user's
 * order books and hands them to BookThread, reacts to BOOK_SAVE_SUCCESS by reading stored book ids
 * and requesting download URLs, then passes them to DownLoadBookThrad. Worker results come back as
 * Config message codes on handler, and DOWNLOAD_INFO_SUCCESS closes the page.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.LoginActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shelf.dialog.VerifyDialog;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.shelf.task.BookVerifyRequest;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.task.DownLoadPathRequest;
import com.obdera.chinaacc.ebook.shopping.thread.DownLoadBookThrad;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图书验证码验证
 */

public class BookVerifyActivity extends AppBaseActivity{
	private boolean flag = true;
	/**
	 * Set to this activity in init(), so the anonymous listeners and callbacks declared above can
	 * reach it once responses arrive.
	 */
	private BookVerifyActivity context;
	private ModelApplication model;
	// 进度条对话框
	private ProgressDialog progressDialog;
	private EditText codeText;
	private Button certainButton;
	private BookshelfService bookShelfService;
	/**
	 * Created in handleMessage(). Both worker threads receive it to post their results, and
	 * onDestroy() clears it, so it must exist before the activity is destroyed.
	 */
	private Handler handler;
	// 验证结果对话框的按钮回调：0 清空输入，1 关闭页面
	VerifyDialog.VerifyDialogcallback verifyDialogcallBack = new VerifyDialog.VerifyDialogcallback() {
		@Override
		public void dialogdo(int dialogbutton) {
			// The two checks are independent; any button value other than 0 or 1 does nothing.
			if (0 == dialogbutton) {
				codeText.setText("");
			}
			if (1 == dialogbutton) {
				context.finish();
			}
		}
	};
	// 接收学习卡验证返回结果
	Response.Listener<Map<String, Object>> bookVerifySuccessListener = new Response.Listener<Map<String, Object>>() {
		@Override
		public void onResponse(Map<String, Object> map) {
			// Only the exact string "1" counts as success. A missing code, or any other value such
			// as "0" or "2", opens the dialog in fail mode 0.
			String code = (String) map.get("code");
			if (code != null && "1".equals(code)) {
				VerifyDialog verifySuccessDialog = new VerifyDialog(context, 1);
				verifySuccessDialog.setDialogCallback(verifyDialogcallBack);
				verifySuccessDialog.show();
			} else {
				VerifyDialog verifyFailDialog = new VerifyDialog(context, 0);
				verifyFailDialog.setDialogCallback(verifyDialogcallBack);
				verifyFailDialog.show();
			}
		}
	};
	// 学习卡验证请求失败
	Response.ErrorListener bookVerifyErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport error opens the same fail dialog as a rejected card, so the user sees no
			// difference between the two.
			VerifyDialog verifyFailDialog = new VerifyDialog(context, 0);
			verifyFailDialog.setDialogCallback(verifyDialogcallBack);
			verifyFailDialog.show();
		}
	};
	// 接收网络返回结果
	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {

		@Override
		public void onResponse(List<Book> bookList) {
			// A null or empty list starts no thread and posts no message, so nothing here hides
			// the loading dialog.
			if (bookList != null && bookList.size() > 0) {
				// BookThread gets the handler and uid; its outcome arrives as a message such as
				// BOOK_SAVE_SUCCESS or BOOK_SAVE_FAULT.
				new Thread(new BookThread(context, handler, bookList,
						PageExtra.getUid(),"BookVerifyActivity")).start();
			}
		}
	};
	// 接收网络返回结果
	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Failing to fetch the order books hides the dialog, shows a toast and closes the
			// page.
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_info_error);
			finish();
		}
	};
	// 接收图书下载地址返回结果
	Response.Listener<List<DownLoadBook>> pathSuccessListener = new Response.Listener<List<DownLoadBook>>() {
		@Override
		public void onResponse(List<DownLoadBook> downBooks) {
			// DownLoadBookThrad reports through the handler, ending in DOWNLOAD_INFO_SUCCESS or
			// DOWNLOAD_INFO_FAULT.
			if (downBooks != null && downBooks.size() > 0) {
				new Thread(new DownLoadBookThrad(context,handler, downBooks,PageExtra.getUid())).
				start();
			}
		}
	};

	// 接收图书下载地址返回结果
	Response.ErrorListener pathErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Unlike the order-book error, this one leaves the page open.
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_download_fault);
		}
	};
	
	// 获取所有的图书id并请求下载地址
	private void startUserUrl() {
		// The id string from the local shelf is sent unchanged as ebookIDs. If it is null or
		// empty, no request is made and the page closes.
		String pdfPfbookIds = bookShelfService.selectBookid(PageExtra.getUid());
		if(pdfPfbookIds != null && pdfPfbookIds.length()>0){
			downLoadBook(pdfPfbookIds);
		}else {
			hideLoadingDialog();
			finish();
		}
	}

	// 请求用户订单数据
	private void startUserDate() {
		showLoadingDialog("正在为您获取图书信息");
		startOnlineDate();
	}

	
	/**
	 * 显示加载数据对话框
	 * @param title
	 */
	private void showLoadingDialog(String title) {
		// Each call replaces the reference, so hideLoadingDialog() cancels only the most recently
		// created dialog.
		progressDialog = MyDialog.createLoadingDialog(this, title);
		progressDialog.show();
	}
	/**
	 * 隐藏加载数据对话框
	 * 
	 */
	private void hideLoadingDialog(){
		// The field is null until the first show, so this can run from any error path.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bookverify_main);
	}
	@Override
	protected void init() {
		context = this;
		flag = true;
		model = (ModelApplication) getApplicationContext();
		bookShelfService = new BookshelfService(context);
	}
	@Override
	protected void findViews() {
		codeText = (EditText) findViewById(R.id.codetext);
		certainButton = (Button) findViewById(R.id.certainbutton);
		// The header back button hides the dialog, goes back, and applies a left-to-right slide.
		findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = false;
				hideLoadingDialog();
				onBackPressed();
				context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		TextView titleText = (TextView) findViewById(R.id.head_title);
		titleText.setText("学习卡充值");
	}
	@Override
	protected void setListeners() {
		certainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeated taps are dropped here before any check or request.
				if(!AppUtil.isFrequentClick()){
					// Both a login flag and a non-empty uid are required, because uid enters the
					// signature and the query.
					if (PageExtra.isLogin()
							&& StringUtil.isNotNull(PageExtra.getUid())) {
						String code = codeText.getText().toString().trim();
						// A code that is empty after trimming shows an error toast and sends
						// nothing.
						if(code != null && StringUtil.isNotNull(code)){
							startVerify(code);
						}else{
							AppUtil.showToast(context,R.drawable.tips_error,R.string.please_verify_code_fault);
							return;
						}
					} else {
						AppUtil.showToast(context, R.drawable.tips_warning,
								R.string.shopping_hasselect_nologin);
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						context.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_anim);
					}
				}
			}
		});
	}
	
	@Override
	protected void handleMessage() {
		// The no-argument Handler binds to the looper of the thread running this method, and
		// messages from the worker threads are handled there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Codes not listed here skip the switch and go straight to super.handleMessage().
				switch (msg.what) {
				// BOOK_SAVE_SUCCESS continues the chain from the stored book ids to the download-URL
				// request.
				case Config.BOOK_SAVE_SUCCESS:
					startUserUrl();
					break;
				// A save failure keeps the page open and does not request download URLs.
				case Config.BOOK_SAVE_FAULT:
					hideLoadingDialog();
					AppUtil.showToast(context, R.drawable.tips_error,
							R.string.book_keep_error);
					break;
				case Config.BOOK_GAIN_FAULT:
					hideLoadingDialog();
					AppUtil.showToast(context, R.drawable.tips_error,
							R.string.book_info_error);
					break;
				case Config.DOWNLOAD_PATH_FAULT:
					hideLoadingDialog();
					AppUtil.showToast(context, R.drawable.tips_error,
							R.string.book_download_fault);
					break;
				// DOWNLOAD_INFO_SUCCESS is the only message that closes the page. DOWNLOAD_INFO_FAULT only hides the
				// dialog.
				case Config.DOWNLOAD_INFO_SUCCESS:
					hideLoadingDialog();
					context.finish();
					break;
				case Config.USER_NO_SHOPINGBOOK:
					hideLoadingDialog();
					AppUtil.showToast(context, R.drawable.tips_error,
							R.string.user_no_shopingbook);
					break;
				case Config.DOWNLOAD_INFO_FAULT:
					hideLoadingDialog();
					break;
				case Config.ONLINE_FAULT:
					hideLoadingDialog();
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.please_online_fault);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	  private void startVerify(String code) {
		    // Both checks must pass: a network must be available, and the app's own NetUtil must
		    // not report WAP. Otherwise only a toast is shown.
		    if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
		      Map<String, String> params = new HashMap<String, String>();
		      String uid = PageExtra.getUid();
		      String userName = PageExtra.getUserName();
		      String pkey = "";
		      String time = DateUtil.getString(new Date());
		      // The concatenation order is userName, code, uid, time, person key. With userName
		      // "u1", code "A", uid "9" and time T, the hashed string is "u1A9" followed by T and
		      // the key, so any change of order changes pkey.
		      String key = userName + code + uid + time + PathUtil.getPersonkey();
		      // Uses MD5.getMD5Asp, like downLoadBook, while startOnlineDate uses MD5.getMD5.
		      pkey = MD5.getMD5Asp(key);
		      params.put("pkey", pkey);
		      params.put("uid", uid);
		      params.put("cardNum", code);
		      params.put("userName", userName);
		      params.put("time", time);
		      // The base member API path plus the five params become the request URL.
		      String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
		          + "/mobile/bookshop/rechargeCard.shtm", params);
		      BookVerifyRequest volleyRequest = new BookVerifyRequest(
		          url, bookVerifySuccessListener, bookVerifyErrorListener);
		      // The request runs asynchronously, and the result reaches bookVerifySuccessListener
		      // or bookVerifyErrorListener.
		      BaseApplication.getInstance().getRequestQueue()
		          .add(volleyRequest);
		      
		    } else {
		      hideLoadingDialog();
		      AppUtil.showToast(context, R.drawable.tips_warning,
		          R.string.please_online_fault);
		    }
		  }
	
	
	
	
	private void startOnlineDate() {
		if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			// 获取用户的订单图书
			String time = DateUtil.getString(new Date());
			String pkey = "";
			// This signature covers only uid, time and the person key; the user name is not part
			// of it.
			String key = PageExtra.getUid() + time + PathUtil.getPersonkey();
			pkey = MD5.getMD5(key);
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", time);
			params.put("uid", PageExtra.getUid());
			// classIDs comes from the stored major id, smallClassIDs is always empty, and
			// phoneType is fixed at "1".
			params.put("classIDs", Preference.getInstance().readMajorid());
			params.put("smallClassIDs","");
			params.put("phoneType","1");
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getUserOrderBook.shtm", params);
			// 请求任务开始
			BookShelfRequest bookShelfRequest = new BookShelfRequest(url,
					userBookSuccessListener, userBookErrorListener);
			BaseApplication.getInstance().getRequestQueue()
					.add(bookShelfRequest);
		} else {
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}
	
	private void downLoadBook(String Pfbookids) {
		// 检查网络状态,无可用网络时显示提示
		if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			// 获取图书下载地址
			String uid = PageExtra.getUid();
			String time = DateUtil.getString(new Date());
			String pkey = "";
			// The signature string is uid, then the comma-free id string as returned, then time,
			// then the person key, hashed with MD5.getMD5Asp.
			String key = uid + Pfbookids + time + PathUtil.getPersonkey();
			pkey = MD5.getMD5Asp(key);
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", time);
			params.put("uid", uid);
			params.put("ebookIDs", Pfbookids);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getdownEbookURL.shtm", params);
			// 请求任务开始
			DownLoadPathRequest downLoadPathRequest = new DownLoadPathRequest(
					url, pathSuccessListener, pathErrorListener);
			BaseApplication.getInstance().getRequestQueue()
					.add(downLoadPathRequest);
		} else {
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Hides the dialog, then still passes the key to super so the default back handling runs.
		case KeyEvent.KEYCODE_BACK:
			flag = false;
			hideLoadingDialog();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every message and callback already queued, so worker results waiting in the queue
		// are not handled after destruction.
		handler.removeCallbacksAndMessages(null);
	}

}
