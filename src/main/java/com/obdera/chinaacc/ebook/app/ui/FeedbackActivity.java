/*
 * Collects a feedback message and an optional phone number, then uploads them with AFeedback after
 * checking the network and the message length. onCreate sets context and the header title after
 * super.onCreate, relying on head_title having been bound in findViews by then. The confirm button
 * runs the checks and then hides the keyboard whatever the outcome. The header back button and the
 * Back key finish with the same exit animations.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.frame.analysis.AFeedback;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends AppBaseActivity implements
		View.OnClickListener {
	private FeedbackActivity context;
	/**
	 * 意见
	 */
	private EditText ideaEditText;
	/**
	 * 手机
	 */
	private EditText phoneEditText;
	/**
	 * 确认提交按钮
	 */
	private Button confirm_btn;

	private Button head_left;

	private TextView head_title;
	/**
	 * 意见反馈
	 */
	private String feedbackContent;
	/**
	 * 手机
	 */
	private String feedbackPhone;

	
	@Override
	protected void init() {
		
	}

	@Override
	protected void findViews() {
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		ideaEditText = (EditText) findViewById(R.id.ideaEditText);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		head_left = (Button) findViewById(R.id.head_left);
		head_title = (TextView) findViewById(R.id.head_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		this.setupView();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.setting_feedback_layout);
	}

	@Override
	protected void handleMessage() {
	}

	/**
	 * Must run after findViews, since head_title is null before it.
	 */
	public void setupView() {
		head_title.setText(R.string.feedback);
	}

	@Override
	protected void setListeners() {
		confirm_btn.setOnClickListener(this);
		head_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;

		case R.id.confirm_btn:
			feedback();
			// Runs even when feedback only showed a warning, so the keyboard closes on every tap
			// of confirm.
			hideSoftInput(v.getWindowToken());
			break;
		}

	}

	/**
	 * 提交反馈意见
	 */
	private void feedback() {
		// 判断网络是否可用
		if (!NetUtil.detectAvailable(mContext)) {
			// No input is read while offline, and the fields keep their text.
			AppUtil.showToast(mContext, R.drawable.tips_warning,
					R.string.please_check_network);
			return;
		}
		// 如果当前网络是可用的
		feedbackContent = ideaEditText.getText().toString().trim();
		feedbackPhone = phoneEditText.getText().toString().trim();
		// Length is taken after trimming, so surrounding spaces do not count toward the limits
		// below.
		int contentLength = feedbackContent.length();
		if (!StringUtil.isNotNull(feedbackContent)) {
			AppUtil.showToast(mContext, R.drawable.tips_warning,
					R.string.feedback_warning);
		} else if (300 < contentLength) {
			AppUtil.showToast(mContext, R.drawable.tips_warning,
					R.string.content_more);
		} else if (6 > contentLength) {
			AppUtil.showToast(mContext, R.drawable.tips_warning,
					R.string.content_few);
		} else if (StringUtil.isEmpty(feedbackPhone)) {
			AFeedback aFeedback = new AFeedback(mContext);
			aFeedback.upload(feedbackContent);
		} else {
			AFeedback aFeedback = new AFeedback(mContext);
			aFeedback.upload(feedbackContent, feedbackPhone);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏软件盘
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
