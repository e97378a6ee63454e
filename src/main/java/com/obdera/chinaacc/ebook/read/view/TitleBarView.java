/*
 * Builds the reader's title bar from a layout, sends its button clicks to one OnTitleBarClick
 * callback, and slides the bar down into view or up out of it. It is not a View itself; callers
 * place the layout returned by getTitleBarView. Each button listener reads the callback field at
 * click time, so setOnTitleBarClick can be called before or after construction, and clicks are
 * ignored while it is null. The two animation listeners raise and clear animationIsRuning, and
 * showOut and hideIn ignore calls while it is set.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;

public class TitleBarView {

	private ImageView back, faq, seach, addMark, setting, buy_book_btn;
	private TextView faqAnswerCount;
	private RelativeLayout titleBarView;
	private Context context;
	private TranslateAnimation showOutAnimation, hideInAnimation;
	/**
	 * Set by the listeners when an animation starts and cleared when it ends, so showOut and
	 * hideIn do nothing during a slide.
	 */
	private boolean animationIsRuning = false;

	public TitleBarView(Context context) {
		this.context = context;
		// Inflated with no parent, so the caller must add the returned layout to its own
		// hierarchy.
		titleBarView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_titlebar, null);
		titleBarView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Fires on a press of the bar outside the buttons; returning false leaves the
				// event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN && titleBarClick != null) {
					titleBarClick.onBackTitleClick(v);
				}
				return false;
			}
		});
		back = (ImageView) titleBarView.findViewById(R.id.back);
		buy_book_btn = (ImageView) titleBarView.findViewById(R.id.buy_book_btn);
		faq = (ImageView) titleBarView.findViewById(R.id.faq);
		seach = (ImageView) titleBarView.findViewById(R.id.seach);
		addMark = (ImageView) titleBarView.findViewById(R.id.addmark);
		setting = (ImageView) titleBarView.findViewById(R.id.setting);
		faqAnswerCount = (TextView) titleBarView.findViewById(R.id.faq_number);
		// The listener fields are declared further down, but field initializers run before the
		// constructor body, so they are already set here.
		back.setOnClickListener(backClickListener);
		faq.setOnClickListener(faqClickListener);
		seach.setOnClickListener(seachClickListener);
		addMark.setOnClickListener(addMarkClickListener);
		setting.setOnClickListener(settingClickListener);
		buy_book_btn.setOnClickListener(shoppingClickListener);
	}

	public void setFaqAnswerCount(String count) {
		faqAnswerCount.setVisibility(View.VISIBLE);
		faqAnswerCount.setText(count);
	}

	public void hideFaqAnswerCount() {
		faqAnswerCount.setVisibility(View.GONE);
	}

	public RelativeLayout getTitleBarView() {
		return titleBarView;
	}

	/**
	 * 如果isBuy是true，就隐藏购买按钮
	 * 
	 * @param isBuy
	 */
	public void setShoppingBtnVisible(boolean isBuy) {
		if (isBuy) {
			buy_book_btn.setVisibility(View.GONE);
		} else {
			buy_book_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both animations are built once and reused; each moves 80 px on the Y axis over 300 ms.
	 */
	private void initAnimation() {
		if (showOutAnimation == null) {
			showOutAnimation = new TranslateAnimation(0, 0, -80, 0);
			showOutAnimation.setDuration(300);
			showOutAnimation.setAnimationListener(showOutAnimationListener);
		}
		if (hideInAnimation == null) {
			hideInAnimation = new TranslateAnimation(0, 0, 0, -80);
			hideInAnimation.setDuration(300);
			hideInAnimation.setAnimationListener(hideInAnimationListener);
		}
	}

	public void showOut() {
		if (!animationIsRuning) {
			initAnimation();
			titleBarView.clearAnimation();
			titleBarView.startAnimation(showOutAnimation);
			// Made visible at once so the slide down can be seen; clearAnimation drops any
			// animation still attached.
			titleBarView.setVisibility(View.VISIBLE);
		}
	}

	public void hideIn() {
		if (!animationIsRuning) {
			initAnimation();
			titleBarView.clearAnimation();
			// The bar stays visible during the slide and is made INVISIBLE only when the animation
			// ends, so it keeps its layout space.
			titleBarView.startAnimation(hideInAnimation);
		}
	}

	private Animation.AnimationListener showOutAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			titleBarView.setVisibility(View.VISIBLE);
		}
	};

	private Animation.AnimationListener hideInAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			titleBarView.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * May stay null; every forwarding listener checks it first.
	 */
	private OnTitleBarClick titleBarClick;
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onBackBtnClick(v);
			}
		}
	};
	private View.OnClickListener faqClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onFaqBtnClick(v);
			}
		}
	};

	private View.OnClickListener seachClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onSeachBtnClick(v);
			}
		}
	};
	private View.OnClickListener addMarkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onMarkBtnClick(v);
			}
		}
	};
	private View.OnClickListener settingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onSettingBtnClick(v);
			}
		}
	};
	private View.OnClickListener shoppingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onShoppingClick(v);
			}
		}
	};

	public void setOnTitleBarClick(OnTitleBarClick click) {
		titleBarClick = click;
	}

	/**
	 * Swaps the bookmark button's background between the highlighted and normal drawables.
	 */
	public void setMarkBtnState(boolean isSelect) {
		if (isSelect) {
			addMark.setBackgroundResource(R.drawable.btn_read_bookmarker_highlight);
		} else {
			addMark.setBackgroundResource(R.drawable.btn_read_bookmarker_normal);
		}
	}

	/**
	 * onBackTitleClick comes from the bar's touch listener; each other method is called by its
	 * button's click listener.
	 */
	public interface OnTitleBarClick {
		public void onBackBtnClick(View v);

		public void onFaqBtnClick(View v);

		public void onSeachBtnClick(View v);

		public void onMarkBtnClick(View v);

		public void onSettingBtnClick(View v);

		public void onBackTitleClick(View v);

		public void onShoppingClick(View v);
	}
}
