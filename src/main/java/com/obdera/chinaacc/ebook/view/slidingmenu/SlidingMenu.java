/*
 * Lays two full-size FrameLayouts one over the other, menu first and content second, and moves
 * them with translationX rather than by scrolling. All motion goes through setOffset, which clamps
 * one offset to [0, menu width] and applies it to both layers. A Scroller animates that offset
 * through computeScroll, and touch dragging changes it directly. mMenuShowing holds the intended
 * state and is set before any animation, so toggle and the touch checks see the target at once.
 * Shadow and fade are painted in drawChild around the two layers.
 */
package com.obdera.chinaacc.ebook.view.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 左侧滑动菜单：内容视图在上，菜单（behind view）在下。打开菜单时内容向右移开，
 * 只留出behindOffset宽的一条；菜单按scroll scale跟随移动，并按fade degree由暗变亮。
 */
public class SlidingMenu extends ViewGroup {

	/** 只能从内容左边缘拖出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 在整个内容上都能拖出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能拖出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIM_DURATION = 250;
	private static final int MARGIN_DP = 48;
	private static final int FLING_DP = 400;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private View mContent;
	private View mMenu;

	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private float mScrollScale;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mSlidingEnabled = true;

	private boolean mMenuShowing;
	/** 内容当前向右移开的距离，0为关闭，菜单宽度为打开 */
	private int mOffset;

	private final Scroller mScroller;
	private final Paint mFadePaint = new Paint();

	private final int mTouchSlop;
	private final int mMarginWidth;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mTouchAllowed;
	private boolean mDragging;
	private boolean mUnableToDrag;
	private boolean mQuickReturn;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// Child order sets drawing order: the menu layer is added first and so is drawn under the
		// content.
		addView(mBehind);
		addView(mAbove);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 48 dp at density 2 gives a 96 px strip along the left edge that can start a drag in
		// margin mode.
		mMarginWidth = (int) (MARGIN_DP * density);
		// Minimum fling speed in px per second, matching computeCurrentVelocity(1000) in
		// onTouchEvent.
		mMinFlingVelocity = (int) (FLING_DP * density);
		mFadePaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	/* ----------------------------- 视图 ----------------------------- */

	public void setContent(View view) {
		// Replacing keeps exactly one content view inside the content layer.
		if (mContent != null) {
			mAbove.removeView(mContent);
		}
		mContent = view;
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public void setMenu(View view) {
		setMenu(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		if (mMenu != null) {
			mBehind.removeView(mMenu);
		}
		mMenu = view;
		mBehind.addView(view, params);
	}

	public View getMenu() {
		return mMenu;
	}

	/* ----------------------------- 外观 ----------------------------- */

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable d) {
		mShadowDrawable = d;
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	/**
	 * 菜单打开时内容仍露出的宽度
	 */
	public void setBehindOffset(int pixels) {
		mBehindOffset = pixels;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		// Out-of-range values throw IllegalStateException and leave the old value in place.
		if (degree > 1.0f || degree < 0.0f) {
			throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
		}
		mFadeDegree = degree;
		invalidate();
	}

	/**
	 * 菜单跟随内容移动的比例，0为不动，1为与内容同步
	 */
	public void setBehindScrollScale(float scale) {
		if (scale < 0 || scale > 1) {
			throw new IllegalStateException("ScrollScale must be between 0 and 1");
		}
		mScrollScale = scale;
		// Applied at once so a new scale moves the menu even while it stays open or closed.
		applyOffset();
	}

	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_NONE) {
			throw new IllegalStateException("TouchMode must be set to either "
					+ "TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
		}
		mTouchModeAbove = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return mSlidingEnabled;
	}

	/* ----------------------------- 开关 ----------------------------- */

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		// Before layout the width is 0, so the target is 0; onSizeChanged later moves to the real
		// open position because mMenuShowing is already true.
		moveTo(getMenuWidth(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		moveTo(0, animate);
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private int getMenuWidth() {
		// Example: width 1080 and behindOffset 180 give 900; the max keeps it at 0 when the offset
		// exceeds the width.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void moveTo(int target, boolean animate) {
		// Stopping the running scroll first lets the new move start from the current offset
		// without the old animation overwriting it.
		mScroller.forceFinished(true);
		// With no width yet there is nothing to animate, so the offset is set directly.
		if (!animate || getWidth() == 0) {
			setOffset(target);
			return;
		}
		mScroller.startScroll(mOffset, 0, target - mOffset, 0, ANIM_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// Each frame copies the scroller's x into the offset and asks for another frame until the
		// scroll ends.
		if (mScroller.computeScrollOffset()) {
			setOffset(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	private void setOffset(int offset) {
		// Clamping stops drags and scrolls at fully closed or fully open.
		mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		applyOffset();
	}

	private void applyOffset() {
		mAbove.setTranslationX(mOffset);
		// The menu trails by (menuWidth - offset) * scale: with 900, offset 450 and scale 0.5 it
		// sits at -225; fully open it reaches 0, and scale 0 leaves it in place.
		mBehind.setTranslationX(-(getMenuWidth() - mOffset) * mScrollScale);
		// The covered menu is not drawn while the content fully hides it.
		mBehind.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	/* ----------------------------- 布局与绘制 ----------------------------- */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		// The menu layer is only as wide as the menu, so its views lay out within the part the
		// content uncovers.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset),
				MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), mBehind.getMeasuredHeight());
		mAbove.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 尺寸变化后保持当前开关状态
		mScroller.forceFinished(true);
		// The menu width depends on the new size, so the offset snaps to the matching open or
		// closed position without animation.
		setOffset(mMenuShowing ? getMenuWidth() : 0);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mAbove && mOffset > 0 && mShadowDrawable != null && mShadowWidth > 0) {
			// The shadow sits just left of the content's moved edge and is drawn before the
			// content layer, so it lies on top of the menu.
			mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mOffset > 0 && mFadeDegree > 0) {
			// Fade alpha falls as the menu opens: degree 0.4 at half open gives 0.4*255*0.5 = 51,
			// and fully open gives 0. max(1, ...) avoids dividing by zero when the menu width is
			// 0.
			float openPercent = (float) mOffset / Math.max(1, getMenuWidth());
			mFadePaint.setAlpha((int) (mFadeDegree * 255 * (1 - openPercent)));
			// Only the uncovered strip from 0 to the offset is darkened.
			canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
		}
		return more;
	}

	/* ----------------------------- 触摸 ----------------------------- */

	private boolean isTouchAllowed(float x) {
		if (!mSlidingEnabled) {
			return false;
		}
		if (mMenuShowing) {
			// 菜单打开时，只处理露出的内容部分
			return x >= mOffset;
		}
		// With the menu closed, margin mode accepts only x within mMarginWidth of the left edge;
		// TOUCHMODE_NONE falls to default and refuses.
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= mMarginWidth;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
			// Returning true on down takes taps on the exposed content while the menu is open, so
			// they close it instead of reaching the content.
			return mQuickReturn;
		}
		// Once a gesture is refused or judged vertical, the rest of it passes to the children
		// untouched.
		if (!mTouchAllowed || mUnableToDrag) {
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			checkStartDrag(ev);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endTouch();
		}
		// Interception starts once checkStartDrag sets mDragging; the rest of the gesture then
		// goes to onTouchEvent.
		return mDragging || mQuickReturn;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
			// Claiming the down only when allowed lets the parent handle gestures this view
			// refuses.
			return mTouchAllowed;
		}
		if (!mTouchAllowed) {
			return false;
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkStartDrag(ev);
			}
			if (mDragging) {
				float x = ev.getX();
				setOffset(mOffset + (int) (x - mLastX));
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// mVelocityTracker is non-null here because startTouch created it and endTouch
				// runs only after this block.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				boolean open;
				// Fast flings decide by direction; slower releases go to the nearer end, e.g.
				// offset 500 of 900 opens since 500 > 450.
				if (vx > mMinFlingVelocity) {
					open = true;
				} else if (vx < -mMinFlingVelocity) {
					open = false;
				} else {
					open = mOffset > getMenuWidth() / 2;
				}
				if (open) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mQuickReturn) {
				// 菜单打开时点一下内容即关闭菜单
				showContent();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag returns to the state held before it began, since dragging never
			// changes mMenuShowing.
			if (mDragging) {
				if (mMenuShowing) {
					showMenu();
				} else {
					showContent();
				}
			}
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mUnableToDrag = false;
		mTouchAllowed = isTouchAllowed(mDownX);
		// A quick return is a touch on the exposed content while open; releasing it without a drag
		// closes the menu.
		mQuickReturn = mTouchAllowed && mMenuShowing;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		// A fresh tracker per gesture keeps earlier movement out of the fling speed.
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	private void checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A drag needs horizontal motion past the touch slop that also exceeds the vertical
		// motion; a vertical move past the slop first marks the gesture as not draggable.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			// 关闭时只能向右拉开，打开时只能向左收回
			if ((!mMenuShowing && dx > 0) || (mMenuShowing && dx < 0)) {
				mDragging = true;
				// Stopping the scroller hands the offset to the finger even in mid-animation.
				mScroller.forceFinished(true);
				mLastX = ev.getX();
				if (getParent() != null) {
					// Keeps ancestors, such as a scrolling parent, from taking the rest of the
					// gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else {
				mUnableToDrag = true;
			}
		} else if (Math.abs(dy) > mTouchSlop) {
			mUnableToDrag = true;
		}
	}

	private void endTouch() {
		mDragging = false;
		mQuickReturn = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
