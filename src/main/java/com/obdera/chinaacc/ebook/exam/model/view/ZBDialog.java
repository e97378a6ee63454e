/*
 * Loading indicator built from the dialog_zb layout, made of a text, a centre icon and a ring
 * image that spins while shown. show makes the root visible and starts the spin, hide removes the
 * root from layout and stops it, and isShowing mirrors whichever of these ran last. The setters
 * update their views at once.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewID;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewLayout;

/**
 * 加载 Dialog
 */
@ViewLayout(R.layout.dialog_zb)
public class ZBDialog extends ViewHolder {

	@ViewID(R.id.tv_loading_text)
	private TextView tv_loading_text; // 提示文字
	@ViewID(R.id.iv_loading)
	private ImageView iv_loading; // 旋转转圈图标
	@ViewID(R.id.iv_loading_icon)
	private ImageView iv_loading_icon; // 龙头图标

	private String loading_text; // 提示文字
	private int loading_icon; // 龙头图标(中间图标)
	private int loading_circle; // 转圈图标
	private boolean isShowing; //Dialog 是否正在显示 

	public ZBDialog(Context context) {
		super(context);

	}

	public void setLoading_text(String loading_text) {
		this.loading_text = loading_text;
		tv_loading_text.setText(this.loading_text);
	}

	public int getLoading_icon() {
		return loading_icon;
	}

	/**
	 * @param loading_icon 图片资源 ID
	 */
	public void setLoading_icon(int 	loading_icon) {
		this.loading_icon = loading_icon;
		iv_loading_icon.setImageResource(this.loading_icon);
	}

	public int getLoading_circle() {
		return loading_circle;
	}

	public void setLoading_circle(int loading_circle) {
		this.loading_circle = loading_circle;
		iv_loading.setImageResource(this.loading_circle);
	}

	public void show() {
		mRootView.setVisibility(View.VISIBLE);

		// One full turn about the image's own centre every 1000 ms at constant speed. A repeat
		// count of Integer.MAX_VALUE keeps it turning for as long as it is shown. Each show starts
		// a fresh animation, replacing any running one.
		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);

		iv_loading.startAnimation(ra);
		isShowing = true;
	}

	public void hide() {
		mRootView.setVisibility(View.GONE);
		// Clearing the animation stops the spin so it does not keep running on a hidden view.
		iv_loading.clearAnimation();
		isShowing = false;
	}

	public boolean isShowing() {
		return isShowing;
	}

	@Override
	protected View initView(Context context) {
		return inject(context);
	}

}
