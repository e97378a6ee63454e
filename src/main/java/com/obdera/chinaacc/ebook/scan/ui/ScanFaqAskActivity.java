/*
 * Lets the user type a question about a scanned exam question or knowledge point and send it.
 * initData unpacks the launch bundle, initViews binds the header and input views, and initDisplay
 * quotes the target item, relying on the fields initData set. onResume raises the keyboard. The
 * send button checks for empty text and network, shows a loading dialog, copies the text into the
 * ScanFaq and builds a ScanFaqSubmitter. For a first ask or a follow-up, the submitter gets either
 * the question or the point, and its outcome goes to submitCallback.
 */
package com.obdera.chinaacc.ebook.scan.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.widget.LoadingDialog;
import com.obdera.chinaacc.ebook.app.widget.TipsHelper;
import com.obdera.chinaacc.ebook.scan.bean.ScanFaq;
import com.obdera.chinaacc.ebook.scan.bean.ScanPoint;
import com.obdera.chinaacc.ebook.scan.bean.ScanQuestion;
import com.obdera.chinaacc.ebook.scan.bean.ScanResult;
import com.obdera.chinaacc.ebook.scan.callback.SubmitCallback;
import com.obdera.chinaacc.ebook.scan.request.ScanFaqSubmitter;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

/**
 * 答疑提问界面
 * 
 */
public class ScanFaqAskActivity extends BaseActivity {

	private TextView titleView;
	private TextView leftView;
	private TextView rightView;
	private RelativeLayout headLayout;

	EditText contentEdit;
	private TextView quoteView;
	private TextView typeView;

	private String faqType;
	private String askOrAgainAsk;

	private ScanPoint pointBean;

	private ScanQuestion questionBean;

	private ScanFaq faqBean;

	private ScanResult scanResult;

	ScanFaqSubmitter submitter;

	// 数据提交回调
	private SubmitCallback submitCallback = new FaqAskCallback(this);

	LoadingDialog loadingDialog;

	@Override
	protected void release() {

	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_scan_ask);
	}

	@Override
	protected void initData() {
		// All input arrives in a bundle under the "value" extra. A faqType of "3" loads a question
		// and any other value loads a point. An askOrAgainAsk of "0" is a first ask, and any other
		// value is a follow-up that also carries the existing ScanFaq.
		Bundle bundle = this.getIntent().getBundleExtra("value");
		askOrAgainAsk = bundle.getString("askOrAgainAsk");
		faqType = bundle.getString("faqType");
		scanResult = (ScanResult) bundle.getSerializable("scanResult");
		// For a first ask this empty ScanFaq is the one whose content is set and sent; a follow-up
		// replaces it with the bundled one.
		faqBean = new ScanFaq();
		if (faqType.equals("3")) {
			if (askOrAgainAsk.equals("0")) {
				questionBean = (ScanQuestion) bundle
						.getSerializable("scanQuestion");
			} else {
				faqBean = (ScanFaq) bundle.getSerializable("scanFaq");
				questionBean = (ScanQuestion) bundle
						.getSerializable("scanQuestion");
			}
		} else {
			if (askOrAgainAsk.equals("0")) {
				pointBean = (ScanPoint) bundle.getSerializable("scanPoint");
			} else {
				faqBean = (ScanFaq) bundle.getSerializable("scanFaq");
				pointBean = (ScanPoint) bundle.getSerializable("scanPoint");
			}
		}
	}

	@Override
	protected void initViews() {

		titleView = (TextView) findViewById(R.id.head_title);
		leftView = (TextView) findViewById(R.id.head_left_tv);
		rightView = (TextView) findViewById(R.id.head_right_tv);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		initTitleBar();

		contentEdit = (EditText) findViewById(R.id.ask_content);
		quoteView = (TextView) findViewById(R.id.faq_quote);
		typeView = (TextView) findViewById(R.id.faq_type);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initDisplay() {
		showQuote();
	}

	private void showQuote() {
		contentEdit.setHintTextColor(getResources().getColor(
				R.color.line_gray_color));

		// Only types "3" and "4" fill the quote; any other type leaves the quote, the type label
		// and the hint unchanged. Quoted content is rendered as HTML, so markup in it shows
		// formatted.
		if (faqType.equals("3")) {
			quoteView.setText(Html.fromHtml(questionBean.getContent()));
			typeView.setText("@针对题目");
			contentEdit.setHint(R.string.scan_faq_ask_hint_question);
		} else if (faqType.equals("4")) {
			quoteView.setText(Html.fromHtml(pointBean.getContent()));
			typeView.setText("@针对知识点");
			contentEdit.setHint(R.string.scan_faq_ask_hint_point);
		}

	}

	/**
	 * 隐藏虚拟键盘
	 */
	final void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	/**
	 * 弹出虚拟键盘，传入焦点的view
	 */
	private void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the keyboard comes up again whenever the screen returns to the
		// front.
		showKeyboard(contentEdit);
	}

	private void initTitleBar() {
		Resources res = getResources();
		headLayout.setBackgroundColor(res.getColor(R.color.common_blue));
		titleView.setText("提问");
		titleView.setTextColor(res.getColor(R.color.white));

		leftView.setText("关闭");
		// Both header buttons use this activity as listener, so their taps arrive in onClick
		// below.
		leftView.setOnClickListener(this);
		leftView.setTextAppearance(context, R.style.public_title_text);
		leftView.setVisibility(View.VISIBLE);

		rightView.setText("发送");
		rightView.setOnClickListener(this);
		rightView.setTextAppearance(context, R.style.public_title_text);
		rightView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_left_tv:
			finish();
			break;

		case R.id.head_right_tv:
			// 发送按钮
			if (StringUtil.isEmpty(contentEdit.getText().toString())) {
				Toast.makeText(context, "请输入提问内容", Toast.LENGTH_SHORT).show();
				return;
			}
			submitQuestion();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交问答题目内容
	 */
	private void submitQuestion() {
		// When offline only a tip is shown: no loading dialog appears and the typed text is not
		// copied into faqBean.
		if (NetUtil.isNetworkAvailable(context)) {
			showLoading();
			// Must run before the submitter is built, because faqBean is handed to it and its
			// content is what gets sent.
			setAskContent();
			if (faqType.equals("3")) {
				if (askOrAgainAsk.equals("0")) {
					// Either the question bean or the point bean is passed, with the other as
					// null. The boolean is false for a first ask and true for a follow-up.
					submitter = new ScanFaqSubmitter(this, faqBean, faqType,
							questionBean, null, false, submitCallback,
							scanResult);
				} else {
					submitter = new ScanFaqSubmitter(context, faqBean, faqType,
							questionBean, null, true, submitCallback,
							scanResult);
				}

			} else if (faqType.equals("4")) {
				if (askOrAgainAsk.equals("0")) {
					submitter = new ScanFaqSubmitter(this, faqBean, faqType,
							null, pointBean, false, submitCallback, scanResult);
				} else {
					submitter = new ScanFaqSubmitter(context, faqBean, faqType, null,
							pointBean, true, submitCallback, scanResult);
				}
			}
			submitter.submit();
		} else {
			TipsHelper.show(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * 设置提问内容
	 */
	private void setAskContent() {
		faqBean.setContent(contentEdit.getText().toString());
	}

	/**
	 * 提交中的loading
	 */
	private void showLoading() {
		// The dialog is created on the first send and reused for later sends.
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(this, R.string.sending,
					android.R.style.Theme_Translucent_NoTitleBar);
		}
		loadingDialog.show();
	}

	/**
	 * 关闭提交中loading
	 */
	final void dismissLoading() {
		// Does nothing if no send has shown the dialog yet.
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
	}

}
