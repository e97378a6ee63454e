/*
 * Keeps a row of TextView tabs, one per page of the bound ViewPager, in step with the pager both
 * ways. A tab click selects the page at that tab's index in the row. Page changes arrive through
 * onPageSelected, which marks the matching tab selected and then forwards the event to the
 * listener set with setOnPageChangeListener. notifyDataSetChanged rebuilds every tab from the
 * adapter, so it must be called again when the pages change. Centering the selected tab is posted
 * to run after layout.
 */
package com.obdera.chinaacc.ebook.view.viewPageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;

/**
 * 与ViewPager联动的一排标签，标签文字取自适配器的getPageTitle，超出屏幕时可横向滚动。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;
	private Runnable mTabSelector;

	/**
	 * A tab's index in the row equals its page number because notifyDataSetChanged adds tabs in
	 * page order.
	 */
	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int newSelected = mTabLayout.indexOfChild(view);
			mViewPager.setCurrentItem(newSelected);
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 放标签的那一行，宽度为所有标签宽度之和
	 */
	public LinearLayout getIcsLinearLayout() {
		return mTabLayout;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing, so the tabs are not rebuilt.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The old pager stops reporting here before the new one is checked and bound.
			mViewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// The indicator takes the pager's single listener slot; other code receives page events
		// through this class's setOnPageChangeListener instead.
		view.setOnPageChangeListener(this);
		// Needs the adapter checked above, because tabs are built from its count and titles.
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Throws until setViewPager has bound a pager.
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			// setSelected drives the tab's background and text color state lists.
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// All tabs are recreated, so the only state kept across a rebuild is the selected index.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(title == null ? "" : title);
		}
		// Clamps a stored index past the count, e.g. index 5 with 3 pages becomes 2.
		if (mSelectedTabIndex > count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	private void addTab(CharSequence text) {
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Horizontal padding comes from a dimension resource; vertically the tab fills the row
		// height.
		int padding = getResources().getDimensionPixelSize(R.dimen.tab_indicator_padding);
		tab.setPadding(padding, 0, padding, 0);
		tab.setBackgroundResource(R.drawable.tab_indicator_bg);
		tab.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text));
		tab.setFocusable(true);
		tab.setOnClickListener(mTabClickListener);
		mTabLayout.addView(tab, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		// Only one centering request stays pending; a newer selection cancels the older one.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// 选中的标签滚到中间
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				// Example: a tab at left 500 and width 200 in an indicator 1080 px wide scrolls to
				// 500 - 440 = 60.
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		// Posted so the tab's position and width are measured; tabs just added by
		// notifyDataSetChanged have not been laid out yet.
		post(mTabSelector);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending centering so it does not run after the view leaves the window.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(arg0);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (mListener != null) {
			mListener.onPageScrolled(arg0, arg1, arg2);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// Tabs update before the outside listener hears of the new page.
		setCurrentItem(arg0);
		if (mListener != null) {
			mListener.onPageSelected(arg0);
		}
	}
}
