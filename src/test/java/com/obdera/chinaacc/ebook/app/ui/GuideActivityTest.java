/*
 * Checks that the guide has four pages and that a left swipe opens major selection only on the
 * last page. swipeLeft sends raw touch events to the activity, and the started activity is read
 * back from the shadow.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import android.support.v4.view.ViewPager;

import com.obdera.chinaacc.ebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 引导页：4页图片，只有在最后一页向左滑才进入选专业
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	/**
	 * Sends a down at x=200 and then a move to x=160, a 40 px drag to the left. No up event is
	 * sent, so the swipe is detected while the finger is still down.
	 */
	private static void swipeLeft(GuideActivity activity) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 100, 0));
	}

	@Test
	public void swipeOnLastPageOpensLeadMajor() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The pager is taken as the first child of root_view, so this depends on that layout
		// order.
		ViewPager pager = (ViewPager) ((LinearLayout) activity.findViewById(R.id.root_view)).getChildAt(0);
		assertEquals(4, pager.getAdapter().getCount());

		swipeLeft(activity);
		// A swipe on page 0 must not leave the guide.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Passing false jumps straight to index 3, the last of the 4 pages, with no scroll
		// animation to wait for.
		pager.setCurrentItem(3, false);
		swipeLeft(activity);
		assertEquals(LeadMajorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
