/*
 * Loading overlay: inflates the loading layout and spins its image endlessly around its own
 * centre, one turn per second at constant speed.
 */
package com.obdera.chinaacc.ebook.exam.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obdera.chinaacc.ebook.R;

/**
 * exam 统一加载中图片
 */
public class ExamLoadingFrag extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_exam_loading, container,
				false);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_loading);
		// 设置动画
		RotateAnimation anim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Pivot sits at half the image's own width and height. The linear interpolator keeps the
		// speed even across repeats.
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(anim);
		// 拦截事件
		view.setFocusable(true);
		// The root takes focus so focus rests on the overlay rather than on views behind it.
		view.requestFocus();
		return view;
	}
}
