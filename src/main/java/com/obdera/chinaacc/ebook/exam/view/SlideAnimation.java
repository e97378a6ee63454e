/*
 * Slides a menu view sideways by animating its left margin and relaying it out each frame, either
 * collapsing it away or expanding it back to a margin of 0. The target margin is computed once in
 * the constructor from the current sizes of the menu and drag button, so both must already be laid
 * out. When the animation reaches its end, the drag button's background is switched once to match
 * the new state.
 */
package com.obdera.chinaacc.ebook.exam.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obdera.chinaacc.ebook.R;

public class SlideAnimation extends Animation {

	public static final int EXPAND = 1;
	public static final int COLLAPSE = 2;
	private View mAnimateView;
	private ViewGroup.MarginLayoutParams layoutParams;
	private int endLeftMargin;
	public int mType;
	private View mDragButton;
	private int count = 1;

	/**
	 * 菜单动画实现
	 * @param menuContent
	 * @param dragButton
	 * @param type
	 * 
	 */
	public SlideAnimation(View menuContent, View dragButton, int type) {
		super();
		mAnimateView = menuContent;
		mType = type;
		mDragButton = dragButton;

		// These sizes are read at construction, and a view that has not yet been laid out reports
		// 0.
		int menuWidth = menuContent.getWidth();
		int dragRight = mDragButton.getRight();
		int menuButtonWidth = dragButton.getWidth();

		layoutParams = (ViewGroup.MarginLayoutParams) mAnimateView.getLayoutParams();
		int endRightMargin = layoutParams.rightMargin;

		if (type == COLLAPSE) {
			// Example: with a menu width of 600, right margin 0, drag right 80 and button width
			// 60, the target is 600 + 0 - 80 + 20 = 540.
			endLeftMargin = menuWidth + endRightMargin - dragRight + menuButtonWidth / 3;
		} else {
			// Expanding starts from the current left margin and moves toward 0.
			endLeftMargin = layoutParams.leftMargin;
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// At time 0.5 with an end margin of 540, collapse sets 270 and expand sets 540 - 270 =
		// 270.
		if (interpolatedTime < 1.0f) {
			if (mType == COLLAPSE) {
				layoutParams.leftMargin = (int) (endLeftMargin * interpolatedTime);
			} else {
				layoutParams.leftMargin = (int) (endLeftMargin - endLeftMargin * interpolatedTime);
			}
			// Margins take effect only on a layout pass, so each frame requests one.
			mAnimateView.requestLayout();// request layout
		} else if (count == 1) {
			if (mType == EXPAND) {
				mDragButton.setBackgroundResource(R.drawable.btn_test_arrowzk_highlight);
			} else {
				mDragButton.setBackgroundResource(R.drawable.btn_test_arrowzk_normal);
			}
			count++;
		}

		super.applyTransformation(interpolatedTime, t);
	}

}
