/*
 * Adds a pull-down refresh header and a pull-up or tap load-more footer to a ListView. The
 * header's shown part is its container's layout height, starting at 0, and the footer's pull is
 * its content's bottom margin. onTouchEvent grows them while the list sits at its top or bottom.
 * On release it starts a refresh or load, then animates header or footer back through one Scroller
 * driven in computeScroll. mPullRefreshing and mPullLoading mark a running operation until the
 * caller ends it with stopRefresh or stopLoadMore. The view listens to its own scrolling to learn
 * the total row count and forwards those events to any outside listener.
 */
package com.obdera.chinaacc.ebook.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 固定有一个头部（刷新提示）和一个底部（加载更多），所以列表的数据行数为getCount()-2。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过此距离（px）松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 手指移动距离与头部拉开距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/**
	 * -1 marks no touch in progress; onTouchEvent then takes the current raw y as the start.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the one Scroller is animating the header or the footer; starting
	 * one replaces the other's animation.
	 */
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	/** 松开后延迟多少毫秒调用onRefresh */
	private int mRefreshDelay;

	// 头部
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private String mFootText;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgress;
	private int mFooterState = STATE_NORMAL;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * Total rows reported by onScroll, header and footer included, so the footer is at
	 * mTotalItemCount - 1.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// super is used because this class's setOnScrollListener only stores the outside listener.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = (LinearLayout) header.findViewById(R.id.xlistview_header_container);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Collapsed to height 0 until pulled.
		setHeaderVisibleHeight(0);
		addHeaderView(header);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load more starts disabled: footer content gone and taps ignored.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在所有调用者的头部之后，保证它是最后一行
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/* ----------------------------- 开关 ----------------------------- */

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content's size, which getHeaderContentHeight reads.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		} else {
			// Enabling clears a load that was still marked running.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setClickable(true);
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 底部提示文字的可见性
	 */
	public void setFootHintViewVisi(int visibility) {
		mFooterHintView.setVisibility(visibility);
	}

	/**
	 * 底部平时显示的文字（如“共找到N条结果，点击加载更多”）
	 */
	public void setFootText(String text) {
		mFootText = text;
		// Also stored so setFooterState shows it again whenever the footer leaves the ready hint.
		mFooterHintView.setText(text);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * @param refreshDelay 松开后延迟多少毫秒调用onRefresh，让头部先回到刷新位置
	 */
	public void setXListViewListener(IXListViewListener l, int refreshDelay) {
		mListViewListener = l;
		mRefreshDelay = refreshDelay;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stored; events reach it through onScroll and onScrollStateChanged below.
		mScrollListener = l;
	}

	/* ----------------------------- 刷新与加载 ----------------------------- */

	/**
	 * 显示头部的“正在加载”进度
	 */
	public void showProgressTitle() {
		mPullRefreshing = true;
		setHeaderState(STATE_REFRESHING);
		// Opens the header to full height at once, without animation, and calls no listener.
		setHeaderVisibleHeight(getHeaderContentHeight());
	}

	/**
	 * 隐藏头部的进度，结束刷新
	 */
	public void hiddenProgressTitle() {
		stopRefresh();
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderState(STATE_NORMAL);
		// Animates the header closed now that mPullRefreshing is false.
		resetHeaderHeight();
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_REFRESHING);
		if (mListViewListener != null) {
			final IXListViewListener l = mListViewListener;
			// The listener is captured when the refresh starts, so replacing it during the delay
			// does not change which one is called.
			if (mRefreshDelay > 0) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						l.onRefresh();
					}
				}, mRefreshDelay);
			} else {
				l.onRefresh();
			}
		}
	}

	private void startLoadMore() {
		// Blocks a second load while one runs, whether it comes from a tap or a pull.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/* ----------------------------- 头部与底部 ----------------------------- */

	private int getHeaderContentHeight() {
		int h = mHeaderContent.getLayoutParams().height;
		// Uses a fixed layout height when one is set, else the measured height, which is 0 before
		// layout.
		return h > 0 ? h : mHeaderContent.getHeight();
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights from upward moves are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees in the ready state to show that releasing will refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		switch (state) {
		case STATE_READY:
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Ready once the header is pulled taller than its content; a running refresh keeps its
			// loading state.
			setHeaderState(getHeaderVisibleHeight() > getHeaderContentHeight() ? STATE_READY
					: STATE_NORMAL);
		}
		// Keeps the list pinned to its first row while the header grows.
		setSelection(0);
	}

	/**
	 * 头部回到应有的高度：正在刷新时露出整个头部，否则收起
	 */
	public void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		int contentHeight = getHeaderContentHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header pulled no further than its content stays where it is.
		if (mPullRefreshing && height <= contentHeight) {
			return;
		}
		// Example: refreshing at height 200 with content 120 scrolls by -80 to 120; when not
		// refreshing it scrolls to 0.
		int finalHeight = mPullRefreshing ? contentHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (mFootText != null) {
			mFooterHintView.setText(mFootText);
		} else {
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getFooterBottomMargin() {
		return ((ViewGroup.MarginLayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFooterContent
				.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// Ready when the margin would exceed 50 px; a running load keeps its loading state.
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	/* ----------------------------- 触摸与滚动 ----------------------------- */

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only at the top; a header already open also follows upward moves, which shrink
			// it.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉开头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Consuming the move keeps the list from scrolling while the header changes by
				// deltaY / 1.8.
				return true;
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉，拉开底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
				// Consumed like the header pull; the footer grew by -deltaY / 1.8, so 90 px of
				// upward finger travel adds 50 px of margin.
				return true;
			}
			break;
		default:
			// 松开或取消
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Refresh starts only if released past the content height; resetHeaderHeight then
				// settles at the refreshing height or closes.
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > getHeaderContentHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// Load starts when the footer was pulled more than 50 px.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still gets every event not consumed above, so taps and normal scrolling keep
		// working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The scroller's y is a header height or footer margin, not a scroll position.
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Recorded before forwarding so the next touch can tell whether the footer is visible.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新与加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
