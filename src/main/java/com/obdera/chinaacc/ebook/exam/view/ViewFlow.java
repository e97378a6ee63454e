/*
 * Lays adapter pages side by side, one view width each, and turns pages by scrolling the whole
 * group horizontally, so the page on screen is the scroll offset divided by the width. setAdapter
 * and setSelection jump straight to a page. autoSnapToNextScreen and finger releases start a
 * Scroller animation, and computeScroll commits the new current index only after that animation
 * ends. loadViews keeps the current page and its neighbours as children in mLoadedViews, and moves
 * views that leave this window to mRecycledViews, which are passed back to the adapter as
 * convertView. Touch handling takes over drags that are mostly horizontal and longer than the
 * touch slop, follows the finger between the first and last page, and on release snaps by velocity
 * or to the nearest page.
 */
package com.obdera.chinaacc.ebook.exam.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向翻页的题目视图：一屏宽一页，左右滑动翻页。页面i放在横向i*宽度处，
 * 停止时getScrollX()正好是宽度的整数倍。只保留当前页和左右各一页的视图。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Pages kept loaded on each side of the current one; with 1, at most three page views are
	 * attached.
	 */
	private static final int SIDE_BUFFER = 1;
	/**
	 * Speed in pixels per second, after computeCurrentVelocity(1000, ...), above which a release
	 * turns one page however short the drag was.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Adapter mAdapter;
	/**
	 * Maps adapter position to its attached view; onLayout places each child by its key, so the
	 * key must be the adapter position.
	 */
	private final SparseArray<View> mLoadedViews = new SparseArray<View>();
	/**
	 * Views taken out of the window; each is detached before it is added here and is offered to
	 * the adapter again as convertView.
	 */
	private final LinkedList<View> mRecycledViews = new LinkedList<View>();
	/**
	 * The page the view rests on. During a snap it stays on the old page until computeScroll sees
	 * the scroller finish.
	 */
	private int mCurrentAdapterIndex;
	/**
	 * Target of a running snap, or INVALID_SCREEN. A direct jump, a new adapter or a width change
	 * clears it, so an old snap cannot change the page later.
	 */
	private int mNextScreen = INVALID_SCREEN;
	/**
	 * Starts at 0, so the first layout with a real width also scrolls to the current page.
	 */
	private int mLastWidth;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;
	private int mMaximumVelocity;

	private ViewSwitchListener mViewSwitchListener;
	/**
	 * Both a change and an invalidation rebuild every loaded page through reloadViews.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadViews();
		}

		@Override
		public void onInvalidated() {
			reloadViews();
		}
	};

	/**
	 * 翻到新的一页时回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	/* ----------------------------- 适配器 ----------------------------- */

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		// Resets everything tied to the old adapter (observer, running scroll, children and
		// recycled views) before attaching the new one. Recycled views are dropped because they
		// came from the old adapter's getView. A null or empty adapter leaves the scroll at 0 with
		// no children.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mScroller.forceFinished(true);
		mNextScreen = INVALID_SCREEN;
		removeAllViewsInLayout();
		mLoadedViews.clear();
		mRecycledViews.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mCurrentAdapterIndex = 0;
			scrollTo(0, 0);
			requestLayout();
			return;
		}
		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		// Null when no adapter is set or the current page has no loaded view.
		return mLoadedViews.get(mCurrentAdapterIndex);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/**
	 * 直接跳到某一页（无动画），并回调onSwitched
	 */
	@Override
	public void setSelection(int position) {
		// Cancels any pending snap first, so computeScroll cannot move the index away from this
		// position afterwards.
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Clamps to 0..count-1; for example, position 7 with 5 pages becomes 4 and scrolls to 4 *
		// width.
		position = Math.max(position, 0);
		position = Math.min(position, mAdapter.getCount() - 1);
		mCurrentAdapterIndex = position;
		loadViews();
		// Before the first layout getWidth() is 0, so this scrolls to 0; onLayout then sees a new
		// width and scrolls to the current page.
		scrollTo(position * getWidth(), 0);
		requestLayout();
		// The listener is called at once, with the new page's view already loaded.
		notifySwitched();
	}

	/**
	 * 动画翻到下一页
	 */
	public void autoSnapToNextScreen() {
		// On the last page the target is clamped to the current page, so no switch is reported.
		snapToScreen(mCurrentAdapterIndex + 1);
	}

	private void snapToScreen(int whichScreen) {
		// Clamps the target, records it in mNextScreen and animates from the current scroll to
		// target * width, without changing the index. The duration is twice the distance in
		// milliseconds, capped at 600. For example, a 720 px page turn gives 1440, capped to 600
		// ms, and a 150 px snap back takes 300 ms.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, mAdapter.getCount() - 1));
		mNextScreen = whichScreen;
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame moves the scroll and asks for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			int next = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			if (next != mCurrentAdapterIndex) {
				mCurrentAdapterIndex = next;
				loadViews();
				notifySwitched();
			}
		}
	}

	private void notifySwitched() {
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(mLoadedViews.get(mCurrentAdapterIndex),
					mCurrentAdapterIndex);
		}
	}

	/**
	 * 只保留当前页与左右各SIDE_BUFFER页的视图
	 */
	private void loadViews() {
		// Callers make sure the adapter is set and not empty; with a count of 0, last would be -1.
		int count = mAdapter.getCount();
		// For example, with 10 pages and index 6 the window is 5..7. Moving from 5 recycles page
		// 4, and that view is reused for page 7.
		int first = Math.max(0, mCurrentAdapterIndex - SIDE_BUFFER);
		int last = Math.min(count - 1, mCurrentAdapterIndex + SIDE_BUFFER);
		// Walks backwards because removeAt shifts the later entries. Views are recycled before the
		// gaps are filled, so a view dropped on one side can serve the new page on the other side.
		for (int i = mLoadedViews.size() - 1; i >= 0; i--) {
			int pos = mLoadedViews.keyAt(i);
			if (pos < first || pos > last) {
				View v = mLoadedViews.valueAt(i);
				removeViewInLayout(v);
				mRecycledViews.add(v);
				mLoadedViews.removeAt(i);
			}
		}
		for (int pos = first; pos <= last; pos++) {
			if (mLoadedViews.get(pos) == null) {
				View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.removeFirst();
				// Whatever view the adapter returns, convertView itself or a new one, is attached
				// and keyed by pos.
				addPage(pos, mAdapter.getView(pos, convertView, this));
			}
		}
		requestLayout();
	}

	private void reloadViews() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// Every loaded view is detached and recycled, then the window is rebuilt, so all page
		// content is fetched from the adapter again.
		for (int i = 0; i < mLoadedViews.size(); i++) {
			removeViewInLayout(mLoadedViews.valueAt(i));
			mRecycledViews.add(mLoadedViews.valueAt(i));
		}
		mLoadedViews.clear();
		if (count == 0) {
			requestLayout();
			return;
		}
		// If the data shrank below the current page, jumps to the new last page; no switch is
		// reported for this move.
		if (mCurrentAdapterIndex > count - 1) {
			mCurrentAdapterIndex = count - 1;
			scrollTo(mCurrentAdapterIndex * getWidth(), 0);
		}
		loadViews();
	}

	private void addPage(int position, View child) {
		// Children without layout params get MATCH_PARENT in both directions. The true argument
		// suppresses a layout request per page, and loadViews requests one layout afterwards.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, -1, lp, true);
		mLoadedViews.put(position, child);
	}

	/* ----------------------------- 布局 ----------------------------- */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super call meets the measure contract, then its result is replaced. The group takes
		// the full sizes from the specs, and each child is measured at exactly that size, so every
		// page fills one screen.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child sits in its page slot and only the scroll offset decides which page shows;
		// for example, with width 720, page 3 spans x 2160..2880.
		int width = r - l;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			int pos = mLoadedViews.keyAt(i);
			View child = mLoadedViews.valueAt(i);
			child.layout(pos * width, 0, (pos + 1) * width, child.getMeasuredHeight());
		}
		if (width != mLastWidth) {
			// 宽度变化（包括第一次布局）后停在当前页
			mLastWidth = width;
			// A running snap is dropped because its target x was worked out with the old width.
			mScroller.forceFinished(true);
			mNextScreen = INVALID_SCREEN;
			scrollTo(mCurrentAdapterIndex * width, 0);
		}
	}

	/* ----------------------------- 触摸 ----------------------------- */

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		final int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			// A DOWN while a snap is animating is intercepted at once, so the tap goes to this
			// group's onTouchEvent instead of to the page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			startTracking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackMovement(ev);
			checkStartScroll(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}
		// Once a drag is detected, later events of the gesture go to this group's onTouchEvent.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		final int action = ev.getActionMasked();
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Aborting does not move the view's scroll, which stays part-way between pages.
			// Starting in SCROLLING makes the following UP snap to a whole page even without any
			// movement.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastMotionX = x;
			mDownY = ev.getY();
			startTracking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackMovement(ev);
			if (mTouchState != TOUCH_STATE_SCROLLING) {
				checkStartScroll(ev);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// deltaX is positive when the finger moves left, which scrolls toward later pages.
				// The new x is clamped to 0..(count-1)*width, so nothing scrolls past the ends.
				// The int cast drops sub-pixel movement on each event.
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				final int maxX = (mAdapter.getCount() - 1) * getWidth();
				final int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
				scrollTo(newX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				trackMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// A positive velocity is a rightward swipe, toward the previous page. A fling
				// moves one page from mCurrentAdapterIndex, not from where the drag ended.
				if (velocityX > SNAP_VELOCITY && mCurrentAdapterIndex > 0) {
					snapToScreen(mCurrentAdapterIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& mCurrentAdapterIndex < mAdapter.getCount() - 1) {
					snapToScreen(mCurrentAdapterIndex + 1);
				} else {
					snapToDestination();
				}
			}
			endTracking();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture still snaps, so the view never rests between pages.
			snapToDestination();
			endTracking();
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}
		return true;
	}

	private void checkStartScroll(MotionEvent ev) {
		final float dx = Math.abs(ev.getX() - mDownX);
		final float dy = Math.abs(ev.getY() - mDownY);
		// Needs movement past the slop that is more horizontal than vertical. mLastMotionX is
		// reset here, so scrolling starts from this point and does not jump by the slop distance.
		if (dx > mTouchSlop && dx > dy) {
			mTouchState = TOUCH_STATE_SCROLLING;
			mLastMotionX = ev.getX();
		}
	}

	/**
	 * 松手时按滑过的距离停到最近的一页
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		if (screenWidth == 0) {
			return;
		}
		// Adding half a width before the integer division rounds to the nearest page. With width
		// 720, a scroll of 1100 gives 1460/720 = 2, and 1000 gives 1360/720 = 1.
		snapToScreen((getScrollX() + (screenWidth / 2)) / screenWidth);
	}

	private void startTracking(MotionEvent ev) {
		// One tracker per gesture; endTracking recycles it, and the next DOWN obtains a new one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void trackMovement(MotionEvent ev) {
		// Does nothing when no tracker exists, for example after endTracking.
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
	}

	private void endTracking() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
