/*
 * Shows a single web page inside this activity, with a title bar whose back button closes it.
 * launch checks the address with StringUtil.isUrl and passes it in the "url" intent extra, and
 * initParams reads it back from there. initView must bind webView and titleView before
 * initWebClient and loadPage use them. After each page finishes loading, the page's own title
 * replaces the bar text, and loadPage loads the stored address only when it is not empty.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.widget.AppToast;
import com.obdera.sdk.util.StringUtil;

/**
 * 隐私政策的webview页面
 */
public class PrivacyPolicyWebViewActivity extends BaseActivity {


    /**
     * Set only from the "url" extra; it stays null when the activity is started without launch,
     * and loadPage then leaves the WebView blank.
     */
    private String url;
    private WebView webView;
    private Button backButton;
    private TextView titleView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_privacy_webview);
    }

    @Override
    protected void initParams() {
        url = getIntent().getStringExtra("url");
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        backButton = (Button) findViewById(R.id.bar_left_btn);
        titleView = (TextView) findViewById(R.id.bar_title);
        // Back closes the whole activity; it does not step back through the WebView's history.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void inject() {

    }


    @Override
    protected void initWebClient() {
        // 页面加载完成后用网页标题作为标题栏文字
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page without a title yields an empty string, so the check below keeps the
                // previous bar text. The null check covers a layout where bar_title was not found.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title) && titleView != null) {
                    titleView.setText(title);
                }
            }
        });
    }


    @Override
    protected void loadPage() {
        // A null or empty address skips loading altogether rather than passing it to the WebView.
        if (!StringUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 使用前必须调用该方法设置url
     */
    public static void launch(Context context, String url) {
        // 验证合法性，若不合法则不跳转
        if (!StringUtil.isUrl(url)) {
            // An address that fails the check only shows a toast, so no intent is ever started
            // with it.
            AppToast.show(context, R.string.urlErrorTip);
        } else {
            Intent intent = new Intent(context, PrivacyPolicyWebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
