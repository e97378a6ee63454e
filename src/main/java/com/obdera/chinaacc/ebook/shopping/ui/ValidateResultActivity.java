/*
 * Shows the outcome of a book-card validation from the "code" and "msg" intent extras, where code
 * "1" means success. findViews reads the extras and fills the icon, texts and button label. The
 * same button then either opens the shelf or closes the screen. The header's left view goes back
 * with a slide-out transition.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

/**
 * 图书卡验证结果界面
 *
 */
public class ValidateResultActivity extends BaseActivity {

	private ImageView iv_validate_icon;
	private TextView tv_validate_desc1;
	private TextView tv_validate_desc2;
	private Button btn_retry;
	private String code;
	private boolean success;

	/** 设置自定义视图ID **/
	protected void setContentView() {
		setContentView(R.layout.activity_validate_result);
	}
	// 设置默认页面数据
	protected void init() {

	}

	protected void findViews() {
		iv_validate_icon = (ImageView)findViewById(R.id.iv_validate_icon);
		tv_validate_desc1 = (TextView)findViewById(R.id.tv_validate_desc1);
		tv_validate_desc2 = (TextView)findViewById(R.id.tv_validate_desc2);
		btn_retry = (Button)findViewById(R.id.btn_retry);
		Intent intent = getIntent();
		String msg = intent.getStringExtra("msg");
		code = intent.getStringExtra("code");
		// Any code other than "1", including a missing one, is shown as failure with the server's
		// message.
		success = "1".equals(code);
		updateUI(success, msg);

		
		this.findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				onBackPressed();
				// Plays the left-to-right slide after going back.
				mContext.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText("图书卡验证");
	}

	@Override
	protected void setListeners() {
		btn_retry.setOnClickListener(this);
	}

	// 处理信息传输
	protected void handleMessage() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retry:
			// "Retry" just finishes, returning to the previous screen so the card can be entered
			// again.
			if(success){
				intentBookShelf();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void intentBookShelf() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("target_name", 1);
		// CLEAR_TOP returns to an existing MainActivity and closes the screens above it;
		// target_name 1 is passed for MainActivity to read.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

    private void updateUI(boolean success, String msg) {
        if(success){
			iv_validate_icon.setImageResource(R.drawable.verify_success);
			tv_validate_desc1.setText("验证成功");
			tv_validate_desc2.setText("图书已经添加到书架中");
			btn_retry.setText("去书架");
		}else{
			iv_validate_icon.setImageResource(R.drawable.verify_fault);
			tv_validate_desc1.setText("验证失败");
			// Uses the "msg" extra as given; the text may be null.
			tv_validate_desc2.setText(msg);
			btn_retry.setText("重试");
		}

    }

	/** 释放资源 **/
    protected void release() {
	}
	
    // 清除对象占用的内存
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication application = (BaseApplication) getApplication();
		application.getActivityManager().popActivity(this);
	}
	


}
