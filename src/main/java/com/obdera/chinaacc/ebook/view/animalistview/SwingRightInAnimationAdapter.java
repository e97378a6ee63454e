/*
 * Slides each new row in from its parent's right edge while fading it in, with rows staggered 150
 * ms apart instead of the default 100 ms.
 */
package com.obdera.chinaacc.ebook.view.animalistview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 行从右侧滑入并逐渐显现
 */
public class SwingRightInAnimationAdapter extends AnimationAdapter {

	public SwingRightInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		// The start offset is the parent's width, so a parent of width 0 gives a fade only.
		return new Animator[] { ObjectAnimator.ofFloat(view, "translationX", parent.getWidth(), 0),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1) };
	}

	@Override
	protected long getAnimationDelayMillis() {
		return 150;
	}
}
