/*
 * Dialog-style activity for an update prompt. It reads the url and HTML message from the intent
 * sent by UpdateCommand and uses the app label with a fixed suffix as the title. Download starts
 * UpdateDownAppService with that title and url and then closes the dialog; cancel only closes it.
 */
package com.obdera.frame.jpush.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.app.AppUtil;

public class DownLoadDailog extends Activity {
	/** 生成不重复文件名格式 **/
	private static String TEMPAPK = System.currentTimeMillis() + "_.apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dailog_layout);
		intitView();
	}

	private String downloadUrl;
	private String title;

	private void intitView() {
		Intent intent = getIntent();
		// These extra keys must match the ones UpdateCommand puts; the NOTIFICATION_TITLE extra is
		// ignored in favour of a title built from the app label.
		downloadUrl = intent.getStringExtra("NOTIFICATION_URI");
		String msg = intent.getStringExtra("NOTIFICATION_MESSAGE");
		TextView titleTextView = (TextView) findViewById(R.id.activity_dailog_title);
		TextView msgTextView = (TextView) findViewById(R.id.activity_dailog_msg);

		PackageInfo pi = AppUtil.getPackageInfo(this);
		String appNameString = pi.applicationInfo.loadLabel(getPackageManager()).toString();
		title = appNameString + " 升级提醒";
		titleTextView.setText(title);
		// The message is trimmed and rendered as HTML, so tags sent in msg appear as formatting.
		msgTextView.setText(Html.fromHtml(msg.trim()));
		findViewById(R.id.activity_dailog_cancel).setOnClickListener(new MyOnclickListener());
		findViewById(R.id.activity_dailog_download).setOnClickListener(new MyOnclickListener());

	}

	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.activity_dailog_cancel) {
				DownLoadDailog.this.finish();
			} else if (id == R.id.activity_dailog_download) {
				// The service is started before finish, so the download goes on after the dialog
				// closes.
				doDownLoad();
				DownLoadDailog.this.finish();
			}
		}

	}

	private void doDownLoad() {
		Intent i = new Intent(getApplicationContext(), UpdateDownAppService.class);
		i.putExtra("title", title);
		i.putExtra("url", downloadUrl);
		startService(i);
	}
}
