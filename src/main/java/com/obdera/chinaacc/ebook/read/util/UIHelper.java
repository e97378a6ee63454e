/*
 * Computes the straight-line distance between the first two pointers of a touch event.
 */
package com.obdera.chinaacc.ebook.read.util;

import android.view.MotionEvent;

public class UIHelper {

	/**
	 * 两个触点之间的距离，出错时返回-1
	 */
	public static float distance(MotionEvent event) {
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			return -1;
		}
	}
}
