/*
 * Shows lecture notes in a WebView and keeps the displayed section in step with a player. The
 * constructor applies the saved text size, wires the size buttons, enables JavaScript with a
 * bridge named "js", loads blank.html and only then creates an OnlinePaper whose listener pushes
 * escaped HTML into the page. Content is injected with javascript: calls to functions the loaded
 * page must define. Anything arriving before blank.html finishes is held in pendingContent and
 * injected from onPageFinished. The page calls back through the bridge to unescape content and to
 * report sections to the player, and syncPaper and onLayout select sections by element id.
 */
package com.obdera.frame.player.paper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.IRelease;
import com.obdera.frame.db.AppPreference;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerPreference;
import com.obdera.lib.crypto.Encoder;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

/**
 * @ClassName PaperUI
 * @Description 在线和离线的UI展示
 */
public class PaperUI extends WebView implements IRelease {
	private static final String TAG = "PaperUI";
	private Activity context;
	/** 装载讲义数据的容器 */
	private static final String BLANK_PAGE = "file:///android_asset/blank.html";
	public Paper paper;
	private JavaScriptInterface js;
	/**
	 * divID (public, also changed by setDivID) and divid below are both set by syncPaper; only
	 * divid is read back, by onLayout, to re-select the section after a relayout.
	 */
	public String divID;
	private Handler handler;
	private Button player_txt_biger, player_txt_smaller;
	private String divid;
	/**
	 * False until blank.html finishes loading; while false, the content calls store or drop their
	 * text instead of running setContent.
	 */
	private boolean isBlankpageload = false;
	/** blank.html加载完成前收到的讲义内容 */
	private String pendingContent;
	private OnSyncPlayerListener mOnSyncPlayerListener;

	/**
	 * Success and error are handled alike: the text is escaped and shown in place of the notes,
	 * then the stored background colour is reapplied.
	 */
	private IPaperSuccessListener paperSuccessListener = new IPaperSuccessListener() {
		@Override
		public void onSuccess(String bodyContent) {
			String content = Encoder.escape(bodyContent);
			shwoPaper(content);
			setIBackgroundColor(AppPreference.getInstance().getBackgroundColor());
		}

		@Override
		public void onError(String errorMsg) {
			String content = Encoder.escape(errorMsg);
			shwoPaper(content);
			setIBackgroundColor(AppPreference.getInstance().getBackgroundColor());
		}
	};

	public String getDivID() {
		return divID;
	}

	public void setDivID(String divID) {
		this.divID = divID;
	}

	public PaperUI(Activity context, String cwID, String cwareurl, String vid,
			IPaperSuccessListener oldPaperSuccessListener) {
		super(context);
		if (context == null || StringUtil.isEmpty(cwID) || StringUtil.isEmpty(cwareurl)
				|| StringUtil.isEmpty(vid)) {
			Logger.e(TAG, context.getString(R.string.global_error_params));
			return;
		}
		// Assigned before findViews, which resolves the size buttons through this activity; when a
		// parameter check fails, the constructor returns with no settings, bridge or paper set up.
		this.context = context;
		findViews();
		init();
		paper = new OnlinePaper(context, cwID, cwareurl, vid);
		paper.setOnPaperSuccessListener(paperSuccessListener);
		paper.setOnOldPaperSuccessListener(oldPaperSuccessListener);
	}

	private void findViews() {
		final WebSettings ws = getSettings();
		// The stored preference maps to a WebView size: SMALL to SMALLER, NORMAL to NORMAL, BIG to
		// LARGER and BIGER to LARGEST; any other stored value keeps the LARGER default.
		int size = PlayerPreference.getInstance().readPaperTextSize();
		TextSize textSize = TextSize.LARGER;
		switch (size) {
		case FontSizeConstants.PAPER_TEXT_SIZE_SMALL:
			textSize = TextSize.SMALLER;
			break;
		case FontSizeConstants.PAPER_TEXT_SIZE_NORMAL:
			textSize = TextSize.NORMAL;
			break;
		case FontSizeConstants.PAPER_TEXT_SIZE_BIG:
			textSize = TextSize.LARGER;
			break;
		case FontSizeConstants.PAPER_TEXT_SIZE_BIGER:
			textSize = TextSize.LARGEST;
			break;
		}
		ws.setTextSize(textSize);
		// Both buttons are looked up in the activity's current layout, so that layout must contain
		// these ids before this view is built.
		player_txt_biger = (Button) context.findViewById(R.id.player_txt_biger);
		player_txt_smaller = (Button) context.findViewById(R.id.player_txt_smaller);
		player_txt_biger.setOnClickListener(bigerClickListener);
		player_txt_smaller.setOnClickListener(smallerClickListener);
	}

	/** 字体大小设置按钮 **/
	private OnClickListener bigerClickListener = new OnClickListener() {
		// Steps the WebView size up one level and persists the matching constant; for example,
		// NORMAL becomes LARGER and stores PAPER_TEXT_SIZE_BIG. At LARGEST it only shows the
		// maximum toast and stores BIGER again; an unlisted size returns without writing.
		@Override
		public void onClick(View view) {
			int size = FontSizeConstants.PAPER_TEXT_SIZE_BIGER;
			WebSettings ws = getSettings();
			TextSize ts = ws.getTextSize();
			if (ts == TextSize.SMALLEST) {
				ws.setTextSize(TextSize.SMALLER);
				size = FontSizeConstants.PAPER_TEXT_SIZE_SMALL;
			} else if (ts == TextSize.SMALLER) {
				ws.setTextSize(TextSize.NORMAL);
				size = FontSizeConstants.PAPER_TEXT_SIZE_NORMAL;
			} else if (ts == TextSize.NORMAL) {
				ws.setTextSize(TextSize.LARGER);
				size = FontSizeConstants.PAPER_TEXT_SIZE_BIG;
			} else if (ts == TextSize.LARGER) {
				ws.setTextSize(TextSize.LARGEST);
				size = FontSizeConstants.PAPER_TEXT_SIZE_BIGER;
			} else if (ts == TextSize.LARGEST) {
				MyToast.showAtCenter(context.getApplicationContext(),
						context.getString(R.string.player_max_font));
			} else {
				return;
			}
			PlayerPreference.getInstance().writePaperTextSize(size);
		}
	};

	/**
	 * Mirrors the larger handler one step down; for example, LARGEST becomes LARGER and stores
	 * BIG. SMALLER is the floor here: it shows the minimum toast and stores SMALL, while SMALLEST
	 * is left as it is and SMALL is stored.
	 */
	private OnClickListener smallerClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int size = FontSizeConstants.PAPER_TEXT_SIZE_SMALL;
			WebSettings ws = getSettings();
			TextSize ts = ws.getTextSize();
			if (ts == TextSize.SMALLEST) {
				size = FontSizeConstants.PAPER_TEXT_SIZE_SMALL;
			} else if (ts == TextSize.SMALLER) {
				MyToast.showAtCenter(context.getApplicationContext(),
						context.getString(R.string.player_min_font));
			} else if (ts == TextSize.NORMAL) {
				ws.setTextSize(TextSize.SMALLER);
				size = FontSizeConstants.PAPER_TEXT_SIZE_SMALL;
			} else if (ts == TextSize.LARGER) {
				ws.setTextSize(TextSize.NORMAL);
				size = FontSizeConstants.PAPER_TEXT_SIZE_NORMAL;
			} else if (ts == TextSize.LARGEST) {
				ws.setTextSize(TextSize.LARGER);
				size = FontSizeConstants.PAPER_TEXT_SIZE_BIG;
			} else {
				return;
			}
			PlayerPreference.getInstance().writePaperTextSize(size);
		}
	};

	/** 传入按钮控件 */
	public void setTextSizeControl(Button biger, Button smaller) {
		// Hides the activity's own buttons and attaches the same handlers to the supplied ones, so
		// both sets read and write the same WebView setting and preference.
		player_txt_biger.setVisibility(View.GONE);
		player_txt_smaller.setVisibility(View.GONE);
		biger.setOnClickListener(bigerClickListener);
		smaller.setOnClickListener(smallerClickListener);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(true);
		setWebChromeClient(new MyWebChromeClient());
		setWebViewClient(new MyWebViewClient());
		// Bridge methods run on a WebView background thread, so calls that touch the WebView are
		// posted through this main-looper handler.
		handler = new Handler(Looper.getMainLooper());
		js = new JavaScriptInterface();
		// Exposed to page scripts as the global object js.
		this.addJavascriptInterface(js, "js");
		// Loading is asynchronous; completion arrives in MyWebViewClient.onPageFinished, which
		// sets isBlankpageload.
		loadUrl(BLANK_PAGE);
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // webview内容右侧不占位显示滚动条
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Online content held back by shwoPaper(String) takes precedence; otherwise the
			// paper's offline HTML is injected. The field is cleared before the call and
			// isBlankpageload is already true, so the content is shown rather than stored again.
			if (url.equals(BLANK_PAGE)) { // 说明这个blank.html页面加载完成
				isBlankpageload = true;
				if (pendingContent != null) {
					String content = pendingContent;
					pendingContent = null;
					shwoPaper(content);
				} else {
					shwoPaper();
				}
			}
			super.onPageFinished(view, url);
		}

	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Confirms every alert at once and returns true, so no dialog appears and the script
			// continues.
			result.confirm();
			return true;
		}
	}

	class JavaScriptInterface {
		/**
		 * Runs on the bridge thread and posts a setContent() call without arguments back to the
		 * main thread.
		 */
		@JavascriptInterface
		public void clickOnAndroid() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadUrl("javascript:setContent()");
				}
			});
		}

		/**
		 * Forwards the id to the listener directly on the bridge thread, not on the main thread.
		 */
		@JavascriptInterface
		public void syncPlayer(String divid) {
			if (mOnSyncPlayerListener != null) {
				mOnSyncPlayerListener.onSyncPlayer(divid);
			}
		}

		/**
		 * Decodes text for the page; when decoding throws, the localized error text is logged and
		 * returned in its place, so the page still gets a string.
		 */
		@JavascriptInterface
		public String unescape(String value) {
			try {
				return Encoder.unescape(value);
			} catch (Exception e) {
				e.printStackTrace();
				String errorMsg = context.getString(R.string.player_error_paper);
				Logger.e(TAG, errorMsg);
				return errorMsg;
			}
		}
	}

	/** 网络获取讲义 */
	public void shwoPaper(String content) {
		// Content goes into the single-quoted literal as passed, so callers escape it with
		// Encoder.escape first. Before blank.html has loaded the content is kept, and
		// onPageFinished injects it.
		if (!paper.isReady() || StringUtil.isNotNull(content) == false) {
			return;
		}
		if (!isBlankpageload) {
			pendingContent = content;
			return;
		}
		// The line breaks are appended after escaping, so they reach setContent as raw markup.
		if (isBlankpageload) {
			content = content + "<br/><br/>";
			loadUrl("javascript:setContent('" + content + "')");
		}
	}

	/** 离线获取讲义 */
	public void shwoPaper() {
		// Offline variant: it escapes the paper's own HTML itself. Before blank.html has loaded it
		// returns, and onPageFinished injects the content later.
		String html = paper != null ? paper.getHtml() : null;
		if (StringUtil.isNotNull(html)) {
			String content = Encoder.escape(html);
			if (StringUtil.isNotNull(content)) {
				if (!isBlankpageload) {
					// onPageFinished injects the content once blank.html has loaded
					return;
				}
				if (isBlankpageload) {
					content = content + "<br/><br/>";
					loadUrl("javascript:setContent('" + content + "')");
				}
			}
		}
	}

	/** 切换到指定的div，同步播放器与讲义 */
	public void syncPaper(String elementId) {
		// Both id fields are set so that onLayout can reapply this section later; the id goes
		// through toJsLiteral so that quotes in it cannot end the script string.
		if (!paper.isReady() || StringUtil.isNotNull(elementId) == false) {
			return;
		}
		divID = elementId;
		divid = elementId;
		loadUrl("javascript:setDIV('" + toJsLiteral(divID) + "')");
	}

	public void setStyle(String elementId) {
		if (!paper.isReady() || StringUtil.isNotNull(elementId) == false) {
			return;
		}
		// Makes the same page call as syncPaper but does not remember the id, so a relayout goes
		// back to the last synced section.
		loadUrl("javascript:setDIV('" + toJsLiteral(elementId) + "')");
	}

	public void setIBackgroundColor(String color) {
		// Unlike syncPaper, there is no readiness check; the call is issued even before blank.html
		// has loaded.
		loadUrl("javascript:setBackgroundColor('" + toJsLiteral(color) + "')");
	}

	/** 转换为可放入单引号JS字符串中的内容 */
	private static String toJsLiteral(String value) {
		// A null value becomes the text null inside the quotes.
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public void setStyleDay() {
		loadUrl("javascript:setStyleDay()");
	}

	public void setStyleNight() {
		loadUrl("javascript:setStyleNight()");
	}

	public void setOnSyncPlayerListener(OnSyncPlayerListener listener) {
		mOnSyncPlayerListener = listener;
	}

	/** 当视图大小发生改变时调用 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs on every layout pass. It reinjects the offline notes, which does nothing until
		// blank.html has loaded or when the paper has no HTML, and then re-selects the last synced
		// section.
		shwoPaper();
		if (StringUtil.isNotNull(divid)) {
			syncPaper(divid);
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Clears context and handler, cancels application requests tagged with this class's TAG and
	 * detaches the paper's listeners so its callbacks stop reaching this view. Call it last, since
	 * the click handlers and the bridge still dereference context and handler.
	 */
	@Override
	public void release() {
		context = null;
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		if (paper != null) {
			paper.paperSuccessListener = null;
			paper.timelistLocalListener = null;
			paper.timelistSuccessListener = null;
		}
		handler = null;
	}

	public interface OnSyncPlayerListener {
		public void onSyncPlayer(String divid);
	}
}
