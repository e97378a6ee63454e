/*
 * Lets an ExpandableListView sit inside a scrolling parent by always measuring its full height, so
 * every group and child row is laid out at once and nothing is left to scroll inside the list.
 */
package com.obdera.chinaacc.ebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在ScrollView里的ExpandableListView：按全部内容的高度显示，不再自己滚动
 */
public class MyExpandListView extends ExpandableListView {

	public MyExpandListView(Context context) {
		super(context);
	}

	public MyExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size it can hold; with AT_MOST the list measures to the height of all its rows instead
		// of the height it was offered.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
