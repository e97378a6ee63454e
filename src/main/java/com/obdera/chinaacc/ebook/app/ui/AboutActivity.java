/*
 * Shows the about screen. findViews fills the version line from the installed package's
 * versionName. handleMessage sets the title and loads the body text from the assets file
 * about.txt. Clicks on the header back button or the call row are routed through onClick. The back
 * button and the hardware Back key both finish the activity with the same pair of exit animations,
 * which rely on the context field assigned in init.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 关于页
 */
public class AboutActivity extends AppBaseActivity {

	/**
	 * Number dialed by the call row; it is prefixed with "tel:" to form the call URI.
	 */
	private static final String COMPANY_PHONE = "4001234567";

	/**
	 * 版本信息
	 */
	private TextView tv_version;

	private TextView about_text;

	private Button head_left;

	private TextView head_title;

	/**
	 * 拨打公司电话
	 */
	private View ll_call_company;
	private AboutActivity context;

	public void findView() {
	}

	public void setupView() {
	}

	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:// 返回
			finish();
			// overridePendingTransition is called right after finish so the exit uses these
			// animations instead of the default ones.
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;

		case R.id.ll_call_company:// 拨打公司电话
			// ACTION_CALL starts the call directly rather than opening the dialer for
			// confirmation.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ COMPANY_PHONE));
			startActivity(intent);
			break;
		}
		// Runs for every click, after the case handling, so the base class also receives the view.
		super.onClick(v);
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.setting_about_layout);

	}

	@Override
	protected void init() {
		this.context = this;
	}

	@Override
	protected void findViews() {
		tv_version = (TextView) findViewById(R.id.version_info);
		about_text = (TextView) findViewById(R.id.about_text);
		head_left = (Button) findViewById(R.id.head_left);
		head_title = (TextView) findViewById(R.id.head_title);
		ll_call_company = findViewById(R.id.ll_call_company);

		// 当前应用的版本名称
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// The version_info string is a format pattern whose placeholder receives versionName;
			// on NameNotFoundException the text view keeps its layout text.
			tv_version.setText(String.format(
					getResources().getString(R.string.version_info),
					info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void setListeners() {

		head_left.setOnClickListener(this);
		ll_call_company.setOnClickListener(this);

	}

	@Override
	protected void handleMessage() {
		head_title.setText(R.string.aboutus);
		try {
			// 读取assets中的文本并显示
			InputStream is = getResources().getAssets().open("about.txt");
			// Bytes are copied one at a time, and toString decodes them with the platform default
			// charset.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			about_text.setText(baos.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
