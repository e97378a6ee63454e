/*
 * Shows a user-warning web page and closes itself when the page asks. onCreate configures the
 * WebView with JavaScript and an "exam" bridge, then installs the clients. It must read the "uid"
 * and "username" extras before buildWarningUrl uses them to sign and load the address. The page's
 * close call posts message 1 to closeHandler, which finishes the activity on the main thread.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.chinaacc.ebook.R;
import com.obdera.frame.analysis.AnalysisConfig;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.TextUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户行为警告的webActivity
 */
@SuppressLint("SetJavaScriptEnabled")
public class UserWarningWebActivity extends Activity {
	private WebView webView;
	private Context context;
	private final int warningType = 1;
	private String warningUrl = "http://member.site.example/mobilewap/wap/moniexam/login/logWarning.shtm";
	/**
	 * Replaced by the intent extras; a missing extra makes the value null, and the hash input then
	 * contains the text "null".
	 */
	private String userId = "";
	private String userName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_web);
		context = this;
		initWebView();
		initClients();
		initExtra();
		
		userId = getIntent().getStringExtra("uid");
		userName = getIntent().getStringExtra("username");
		webView.loadUrl(buildWarningUrl());
	}
	
	@SuppressLint("SimpleDateFormat")
	private String buildWarningUrl() {
		Map<String, String> ps = new HashMap<String, String>();
		
		// One timestamp feeds both the hash and the "time" parameter, so the two always agree.
		String timestamp = TimeUtil.format(new Date());
		ps.put("platformSource", "1");

		String version = PhoneUtil.getVersionName(context);
		// Signature is the md5 of uid + "1" + version name + timestamp + key, in that order; any
		// change to the order or to a sent value changes pkey.
		String pkey = HashUtil.md5(userId+ "1" + version+ timestamp+ "YOUR_WARNING_KEY");
		ps.put("pkey", pkey);
		ps.put("time", timestamp);
		ps.put("version", version);
		ps.put("uid", userId);
		ps.put("userName", userName);
		String url = TextUtil.buildUrl(AnalysisConfig.USER_WARNING_URL, ps);
		Logger.debug("WebActivity", url);
		return url;
	}
	
	// 初始化view
	private void initWebView() {
		webView = (WebView) findViewById(R.id.exam_web_webview);
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		WarningJsInterface examJs = new WarningJsInterface();
		webView.addJavascriptInterface(examJs, "exam");
	}
	
	// 初始化客户端
	private void initClients() {
		// setWebViewClient keeps only the last client set, so the WarningWebViewClient installed
		// at the end of this method is the one in effect.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				WarningJsInterface examJs = new WarningJsInterface();
				webView.addJavascriptInterface(examJs, "exam");
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
		webView.setWebViewClient(new WarningWebViewClient());
	}

	private void initExtra() {
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
	}

	// js调用java方法的接口
	class WarningJsInterface {
		@JavascriptInterface
		public void close() {
			// Bridge methods run off the main thread, so the close request is handed to
			// closeHandler instead of calling finish here.
			closeHandler.sendEmptyMessage(1);
		}
	}

	// 用webview中跳转
	class WarningWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler closeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://close
				finish();
				break;
			}
		}
	};
}
