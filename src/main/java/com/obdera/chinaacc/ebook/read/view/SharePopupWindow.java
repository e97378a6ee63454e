/*
 * Shows a full-screen popup with two share targets and a cancel button, and sends a fixed text
 * recommendation that includes the current book name through the WeChat SDK. init reads the WeChat
 * app id from BaseConfig before any click can use it. Each share click first checks the network
 * with NetUtil, then shareByWeixin builds a text message and sends it with scene 0 for
 * weixin_share or scene 1 for friend_share. A toast is shown instead when the network is
 * unavailable or WeChat is not installed.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 
 * 阅读器分享，目前只提供分享到微信
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private View friend, weixin;
	private Button cancel;
	private Context context;
	private View shareView;
	private String shareContent;
	private String weixinID;
	private int sence = 0;// 0表示朋友，1表示朋友圈
	private Resources rs;

	public SharePopupWindow(Context context) {
		super(context);
		this.context = context;
		shareView = LayoutInflater.from(context).inflate(R.layout.share_popup, null);
		this.setContentView(shareView);
		init();
		findView();
		setListener();
	}

	private void init() {

		shareContent = "分享给好友";
		// This id is used both to create the API object and to register the app before each send.
		weixinID = BaseConfig.getInstance().getConfig().getProperty("weixinappid");
		Logger.i("sharepopupWindow", "weixinappkey----" + weixinID);
		rs = context.getResources();

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.AnimBottom);
		// A translucent backdrop: with MATCH_PARENT height it covers the screen behind the share
		// panel.
		ColorDrawable dw = new ColorDrawable(0x44000000);
		this.setBackgroundDrawable(dw);
	}

	private void findView() {
		friend = shareView.findViewById(R.id.friend_share);
		weixin = shareView.findViewById(R.id.weixin_share);
		cancel = (Button) shareView.findViewById(R.id.cancel_btn);
	}

	private void setListener() {
		friend.setOnClickListener(this);
		weixin.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			this.dismiss();
			break;

		case R.id.weixin_share:
			// The network check comes before any SDK call, so nothing is sent while offline.
			if (NetUtil.detectAvailable(context)) {

				shareByWeixin(0);
			} else {
				MyToast.show(context, "请先连接网络...");
			}
			break;

		case R.id.friend_share:
			if (NetUtil.detectAvailable(context)) {
				shareByWeixin(1);
			} else {
				MyToast.show(context, "请先连接网络...");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 调用微信SDK分享内容(目前只分享文本)
	 * 
	 * @param sence
	 */
	private void shareByWeixin(int sence) {
		// Both branches build the same text and differ only in the scene value they send and in
		// the title, which is set only for scene 1. A scene other than 0 or 1 does nothing.
		if (sence == 0) {
			IWXAPI api;
			api = WXAPIFactory.createWXAPI(context, weixinID);
			// 判断是否安装微信客户端
			if (api.isWXAppInstalled()) {
				api.registerApp(weixinID);
				WXTextObject textObj = new WXTextObject();
				// 看”树学社名著精讲班”的图书
				String bookName = "";
				// The book-name phrase is added only when StringUtil.isNotNull accepts
				// ReadActivity.cruBookName; otherwise the message leaves it out.
				if (StringUtil.isNotNull(ReadActivity.cruBookName))
					bookName = "看“" + ReadActivity.cruBookName + "”的图书";
				textObj.text = "我正使用“梦想成真电子书”软件" + bookName + "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：http://www.ebook-vendor.example/dzswap/";

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = "我正使用“梦想成真电子书”软件" + bookName + "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：http://www.ebook-vendor.example/dzswap/";

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene = sence;
				// Raises the static ReadView.noNeedRecyle flag just before control passes to the
				// WeChat app.
				ReadView.noNeedRecyle = true;
				api.sendReq(req);
			} else {
				MyToast.show(context, "抱歉，您未安装微信应用，不能分享到微信朋友圈");
			}
		} else if (sence == 1) {

			IWXAPI api;
			api = WXAPIFactory.createWXAPI(context, weixinID);
			// 判断是否安装微信客户端
			if (api.isWXAppInstalled()) {
				api.registerApp(weixinID);
				WXTextObject textObj = new WXTextObject();
				// 看”树学社名著精讲班”的图书
				String bookName = "";
				if (StringUtil.isNotNull(ReadActivity.cruBookName))
					bookName = "看“" + ReadActivity.cruBookName + "”的图书";
				textObj.text = "我正使用“梦想成真电子书”软件" + bookName + "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：http://www.ebook-vendor.example/dzswap/";
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.title = "title";
				msg.description = "我正使用“梦想成真电子书”软件" + bookName + "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：http://www.ebook-vendor.example/dzswap/";

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene = sence;
				ReadView.noNeedRecyle = true;
				api.sendReq(req);
			} else {
				MyToast.show(context, "抱歉，您未安装微信应用，不能分享到微信朋友圈");
			}
		}

	}

	@SuppressLint("SdCardPath")
	private boolean QQIsInstall() {
		String packageName = "com.tencent.mobileqq";
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Builds a request id by appending the current time in milliseconds to type, for example
	 * "text" followed by the millisecond count. With a null type, only the timestamp is used.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
