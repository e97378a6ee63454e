/*
 * Lists the dialog entrance effects; each constant builds a new Animation for the duration passed
 * in.
 */
package com.obdera.chinaacc.ebook.view.dialog;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 对话框出现时的动画效果
 */
public enum Effectstype {

	/** 从底部滑入并渐显 */
	SlideBottom {
		@Override
		public Animation getAnimation(long duration) {
			// true makes the set's decelerate interpolator apply to both child animations.
			AnimationSet set = new AnimationSet(true);
			// Y starts one full parent height below and ends at the view's own position, so the
			// dialog rises from the bottom of its parent.
			set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_SELF, 0));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(duration);
			return set;
		}
	};

	public abstract Animation getAnimation(long duration);
}
