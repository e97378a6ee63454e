/*
 * Shows a question's table or image HTML in an embedded WebView, with a click overlay that opens
 * ShowImageActivity. findviews inflates view_exam_image_view into this layout, and then the
 * listener and WebView settings are applied. The string sent to the detail activity lives in the
 * content field. It is set through setContent separately from whatever loadDataWithBaseURL
 * renders, so callers set both. onDraw paints a shadowed rectangle behind the WebView's bounds.
 * The stored context launches the activity and resolves the shadow color, and setMyContext can
 * replace it.
 */
package com.obdera.chinaacc.ebook.exam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.ui.ShowImageActivity;

/**
 * @function <针对含有图形或表格的题自己写的View,集成LinearLayout>
 */
@SuppressLint("NewApi")
public class ExamImageView extends LinearLayout {
	/** 展示图形或表格的WebView */
	private WebView exam_image_view_webview;
	/** 点击事件监听的View */
	private View exam_image_view_clicker;
	/** webview展示的内容 */
	private String content;
	/** 上下文 */
	private Context context;

	public ExamImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init() inflates through this field, so it has to be assigned before init runs; the other
		// two constructors follow the same order.
		this.context = context;
		init();
	}

	public ExamImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ExamImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/** 网页的View初始化 */
	@SuppressLint("NewApi")
	private void init() {
		// findviews must come first, because setListeners and the settings below dereference the
		// views it looks up.
		findviews();
		setListeners();

		setBackgroundResource(R.color.trans);

		WebSettings settings = exam_image_view_webview.getSettings();
		// Turns off saved form data and passwords and disables zoom, and overview mode starts the
		// page zoomed out to fit its width.
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false); // 不允许用户操作缩放按钮
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * @Description 点击后打开页面展示详情
	 */
	private void setListeners() {
		exam_image_view_clicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// content is read when the click happens, so the latest setContent value is sent
				// under the "content" extra, or null if setContent was never called.
				Intent intent = new Intent(context, ShowImageActivity.class);
				intent.putExtra("content", content);
				context.startActivity(intent);
			}
		});
	}

	private void findviews() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_exam_image_view, null);
		// The inflated layout becomes this LinearLayout's child, and both inner views are looked
		// up inside it.
		this.addView(view);
		exam_image_view_webview = (WebView) view
				.findViewById(R.id.exam_image_view_webview);
		exam_image_view_clicker = view
				.findViewById(R.id.exam_image_view_clicker);
	}

	public WebSettings getSettings() {
		return exam_image_view_webview.getSettings();
	}

	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {
		// This passes straight through to the inner WebView and does not update content, which
		// only setContent changes.
		exam_image_view_webview.loadDataWithBaseURL(baseUrl, data, mimeType,
				encoding, historyUrl);
	}

	public void setInitialScale(int scale) {
		exam_image_view_webview.setInitialScale(scale);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @Description 用来得到该VIew所在的CONTEXT
	 * @return
	 */
	public Context getMyContext() {
		return context;
	}

	public void setMyContext(Context act) {
		// The replaced context is used by later clicks to start the activity and by onDraw to look
		// up the shadow color.
		this.context = act;

	}

	// 画一个阴影
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// A black shadow with a blur radius of 8 is offset 5 pixels right and 2 pixels down.
		paint.setShadowLayer(8, 5, 2, context.getResources().getColor(
				R.color.black));
		int left = exam_image_view_webview.getLeft();
		int top = exam_image_view_webview.getTop();
		int right = exam_image_view_webview.getRight();
		int bottom = exam_image_view_webview.getBottom();
		// The rectangle is built from the WebView's left, top, right and bottom in this layout's
		// coordinates, so the shadow follows the WebView wherever the layout places it.
		Rect r = new Rect(left, top, right, bottom);
		canvas.drawRect(r, paint);
		super.onDraw(canvas);
	}

}
