/*
 * Tests XListView's pull-to-refresh and load-more. The tests send raw MotionEvents to onTouchEvent
 * and click the footer through the HeaderViewListAdapter. The listener only counts onRefresh and
 * onLoadMore calls in two fields that each test reads.
 */
package com.obdera.chinaacc.ebook.view.xlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	/**
	 * Starts at zero in every test, since JUnit makes a new instance for each test method.
	 */
	private int refreshes;
	private int loads;

	private final XListView.IXListViewListener listener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			refreshes++;
		}

		@Override
		public void onLoadMore() {
			loads++;
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		// Runs the work posted while the list was attached, before any test touches it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event uses x = 50 and only y changes, with meta state 0.
		MotionEvent ev = MotionEvent.obtain(now, now, action, 50, y, 0);
		list.onTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * Drags from y 10 to 400 in two moves and lifts there. That is far enough to pass the header
	 * and trigger a refresh, as the first test shows.
	 */
	private void pullDown() {
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 60);
		touch(MotionEvent.ACTION_MOVE, 400);
		touch(MotionEvent.ACTION_UP, 400);
	}

	@Test
	public void pullingDownPastTheHeaderRefreshes() {
		list.setXListViewListener(listener);
		// A short pull does not refresh.
		touch(MotionEvent.ACTION_DOWN, 10);
		// A pull of 20 px, from 10 to 30, stays short of the point that triggers a refresh.
		touch(MotionEvent.ACTION_MOVE, 30);
		touch(MotionEvent.ACTION_UP, 30);
		assertEquals(0, refreshes);

		pullDown();
		assertEquals(1, refreshes);
	}

	@Test
	public void refreshWaitsForTheGivenDelay() {
		// With the extra argument of 500, onRefresh fires only once the looper advances 500 ms
		// past the pull.
		list.setXListViewListener(listener, 500);
		pullDown();
		assertEquals(0, refreshes);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, refreshes);
	}

	@Test
	public void footerLoadsMoreOnceUntilStopped() {
		list.setXListViewListener(listener);
		// One header and one footer around the three rows.
		assertEquals(5, list.getCount());
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();

		// Index 4 is the footer; while load-more is not enabled, a click on it does nothing.
		adapter.getView(4, null, list).performClick();
		assertEquals(0, loads);

		list.setPullLoadEnable(true);
		adapter.getView(4, null, list).performClick();
		// A second click while loading does not start another load, so loads stays at 1.
		adapter.getView(4, null, list).performClick();
		assertEquals(1, loads);

		// stopLoadMore ends the load, so the next footer click can start one again.
		list.stopLoadMore();
		adapter.getView(4, null, list).performClick();
		assertEquals(2, loads);
	}
}
