/*
 * Builds a dialog from one inflated layout and exposes chained setters that write straight into
 * its icon, title, message and two buttons, each returning the same dialog. getInstance hands out
 * one shared dialog per Context. Because of that, settings applied before one show stay on the
 * views until they are changed again. show() displays the dialog and then, if an effect was
 * chosen, plays it on the main layout.
 */
package com.obdera.chinaacc.ebook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;

/**
 * 链式设置的提示对话框：图标、标题、内容和两个按钮，显示时按Effectstype播放动画。
 * 同一个Context共用一个实例（getInstance）。
 */
public class NiftyDialogBuilder extends Dialog {

	public static NiftyDialogBuilder instance;
	private static Context tmpContext;

	private LinearLayout mMainLayout;
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mMessage;
	private Button mButton1;
	private Button mButton2;

	private Effectstype mEffect;
	/**
	 * -1 means unset; show() then uses 700 ms.
	 */
	private int mDuration = -1;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.nifty_dialog_layout, null);
		mMainLayout = (LinearLayout) dialogView.findViewById(R.id.nifty_main);
		mIcon = (ImageView) dialogView.findViewById(R.id.nifty_icon);
		mTitle = (TextView) dialogView.findViewById(R.id.nifty_title);
		mMessage = (TextView) dialogView.findViewById(R.id.nifty_message);
		mButton1 = (Button) dialogView.findViewById(R.id.nifty_button1);
		mButton2 = (Button) dialogView.findViewById(R.id.nifty_button2);
		setContentView(dialogView);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		// A new dialog is built when none exists or when the Context differs by reference from the
		// last one; repeated calls with the same Context get the same object.
		if (instance == null || tmpContext != context) {
			synchronized (NiftyDialogBuilder.class) {
				if (instance == null || tmpContext != context) {
					instance = new NiftyDialogBuilder(context, R.style.nifty_dialog_untran);
				}
			}
		}
		// Recorded after the check so the next call compares against this Context.
		tmpContext = context;
		return instance;
	}

	public NiftyDialogBuilder withBackGroundImage(int resId) {
		mMainLayout.setBackgroundResource(resId);
		return this;
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(int color) {
		mTitle.setTextColor(color);
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(String colorString) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		mMessage.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		// Setting an icon, like setting button text below, makes that view visible, and nothing in
		// this class hides it again.
		mIcon.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		mEffect = type;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	@Override
	public void show() {
		super.show();
		if (mEffect != null) {
			// A negative duration falls back to 700 ms, while withDuration(0) passes 0 through.
			mMainLayout.startAnimation(mEffect.getAnimation(mDuration < 0 ? 700 : mDuration));
		}
	}
}
