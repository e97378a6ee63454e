/*
 * A WebView for the enlarged preview of question tables or images. Each constructor applies the
 * same settings: no saved form data or passwords, no zoom, and overview mode so the page opens
 * fitted to its width. A Handler can be injected with setHandler, and getHandler returns it.
 */
package com.obdera.chinaacc.ebook.exam.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 
 * @function <针对含有图形或表格的题大图预览>
 */
public class ExamScaleImageView extends WebView {
	private long downTime = 0;
	private long upTime = 0;
	private int oldX;
	private int oldY;
	private int curX;
	private int curY;
	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	public ExamScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The same four settings are repeated in each constructor, so a change must be made in all
		// three.
		WebSettings settings = getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false); // 不允许用户操作缩放按钮
		settings.setLoadWithOverviewMode(true);
	}

	public ExamScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false); // 不允许用户操作缩放按钮
		settings.setLoadWithOverviewMode(true);
	}

	public ExamScaleImageView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false); // 不允许用户操作缩放按钮
		settings.setLoadWithOverviewMode(true);
	}
}
