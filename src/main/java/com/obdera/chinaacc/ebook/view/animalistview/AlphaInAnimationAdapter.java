/*
 * Fades each newly shown list row from fully transparent to opaque, giving the base class a single
 * alpha animator per row.
 */
package com.obdera.chinaacc.ebook.view.animalistview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 行逐渐显现
 */
public class AlphaInAnimationAdapter extends AnimationAdapter {

	public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		return new Animator[] { ObjectAnimator.ofFloat(view, "alpha", 0, 1) };
	}
}
