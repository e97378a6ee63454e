/*
 * Displays an HTML string, received as the "content" extra, in a zoomable web view, with buttons
 * to close it and to zoom in or out. The content read in init is loaded in handleMessage. The view
 * is given handler so it can post FINISH and close the activity itself.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.exam.view.ExamScaleImageView;

public class ShowImageActivity extends AppBaseActivity {

	private String content;
	private ExamScaleImageView show_image_wv;
	private Button close_image_btn;
	private Button enlarge_image_btn;
	private Button narrow_image_btn;

	@Override
	protected void init() {
		super.init();
		content = getIntent().getStringExtra("content");
	}

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_show_image);
	}

	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		super.findViews();
		show_image_wv = (ExamScaleImageView) findViewById(R.id.show_image_wv);
		show_image_wv.setHandler(handler);
		// Pinch zoom is enabled. On API 11 and above, setDisplayZoomControls(false) hides the
		// on-screen zoom widget, leaving the buttons of this layout for stepped zoom.
		WebSettings settings = show_image_wv.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= 11) {
			settings.setDisplayZoomControls(false);
		}
		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		close_image_btn = (Button) findViewById(R.id.close_image_btn);
		enlarge_image_btn = (Button) findViewById(R.id.enlarge_image_btn);
		narrow_image_btn = (Button) findViewById(R.id.narrow_image_btn);

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		close_image_btn.setOnClickListener(this);
		enlarge_image_btn.setOnClickListener(this);
		narrow_image_btn.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		super.handleMessage();
		// An empty base URL and history URL are passed, and the string is treated as UTF-8 HTML.
		show_image_wv.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any pending FINISH message, so finish is not called again after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Public so the image view can post this code to handler to close the activity.
	 */
	public static final int FINISH = 1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				finish();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.close_image_btn:
			finish();
			break;
		case R.id.enlarge_image_btn:
			show_image_wv.zoomIn();
			break;
		case R.id.narrow_image_btn:
			show_image_wv.zoomOut();
			break;
		default:
			break;
		}
	}
}
