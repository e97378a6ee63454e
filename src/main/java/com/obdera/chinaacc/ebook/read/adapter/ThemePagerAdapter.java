/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per view, and uses each view
 * object itself as the page key.
 */
package com.obdera.chinaacc.ebook.read.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 主题选择的翻页
 */
public class ThemePagerAdapter extends PagerAdapter {

	private List<View> views;

	public ThemePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of throwing.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// The view is not re-added while it still has a parent, because adding a view that already
		// has one throws IllegalStateException.
		if (v.getParent() == null) {
			container.addView(v);
		}
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
