/*
 * A WebView that decides, for each drag, whether it or its parent handles a horizontal swipe.
 * onInterceptTouchEvent blocks parent interception and records the scroll offset and horizontal
 * range. onTouchEvent then hands the gesture back to the parent when content is at an edge and the
 * drag points past it, when there is nothing to scroll sideways, or when the drag is clearly
 * vertical. Lifting the finger always restores parent interception.
 */
package com.obdera.chinaacc.ebook.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SelfWebView extends WebView {
	/**
	 * Raw screen coordinates recorded at ACTION_DOWN, which serve as the origin for move deltas.
	 */
	int startX;
	int startY;
	int scrollX;
	/**
	 * The scrollable horizontal distance, equal to the content width minus the view width.
	 */
	int range;
	int computeHorizontalScrollRange;
	int width;

	public SelfWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false); // 不允许用户操作缩放按钮
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR); // 设置默认缩放倍数为FAR
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
	}

	public SelfWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false); // 不允许用户操作缩放按钮
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR); // 设置默认缩放倍数为FAR
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
	}

	public SelfWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WebSettings settings = getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false); // 不允许用户操作缩放按钮
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR); // 设置默认缩放倍数为FAR
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are used so that this view's own scrolling does not shift the
			// origin.
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int x2 = (int) (event.getRawX() - startX);
			int y2 = (int) (event.getRawY() - startY);
			// A move with no horizontal change and more than 20 pixels of vertical travel goes
			// back to the parent.
			if (x2 == 0 && Math.abs(y2) > 0 && Math.abs(y2) > 20) {
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			// At the left edge a rightward drag (x2 > 0) cannot scroll further, so the parent
			// takes it. With a range of 400, x2 = +30 goes to the parent and x2 = -30 stays here.
			if (scrollX == 0) {
				if (range != 0) {
					if (x2 > 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
					} else if (x2 < 0) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else if (scrollX == range) {
				if (range != 0) {
					if (x2 > 0) {
						getParent().requestDisallowInterceptTouchEvent(true);
					} else if (x2 < 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			// On release the parent may intercept again before the next gesture starts.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// The event still reaches WebView's own handling, so scrolling works whichever way
		// interception was set.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Parent interception is blocked first, so only the checks in onTouchEvent can hand a
		// gesture to the parent.
		getParent().requestDisallowInterceptTouchEvent(true);
		scrollX = getScrollX();
		computeHorizontalScrollRange = computeHorizontalScrollRange();
		width = getWidth();
		// For example, a scroll range of 1480 and a width of 1080 give 400; content that fits
		// exactly gives 0.
		range = computeHorizontalScrollRange - width;
		return true;
	}

}
