/*
 * Draws a page turn by splitting the screen at a vertical fold line taken from mTouch.x. Left of
 * the fold it shows the front bitmap, with a mirrored curl strip and shadow; the back bitmap shows
 * through elsewhere. Callers set the bitmaps, call calcCornerXY on press, feed moves and the
 * release to doTouchEvent, then redraw while mScroller runs. All geometry comes from
 * Settings.deviceWidth and deviceHeigh.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 仿真翻页：上层页面从翻起的折线处掀开，露出下层页面。
 * vec小于0为翻到下一页（上层为当前页），大于0为翻回上一页（上层为上一页）。
 * 松手后由mScroller把折线移到终点：终点x小于0表示翻到下一页，大于0表示翻回上一页，
 * 由ReadView.computeScroll根据终点完成翻页。
 */
public class TurnPageAnim {

	public Scroller mScroller;

	/** 当前的触摸点（折线位置） */
	public PointF mTouch = new PointF();

	private Bitmap mFront;
	private Bitmap mBack;
	private int mCornerX;
	private int mCornerY;
	private Paint mPaint = new Paint();
	private Paint mShadowPaint = new Paint();

	public TurnPageAnim(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * @param front
	 *            被掀起的页面
	 * @param back
	 *            露出的页面
	 */
	public void setBitmaps(Bitmap front, Bitmap back) {
		mFront = front;
		mBack = back;
	}

	/**
	 * 根据按下的位置确定翻起的角
	 */
	public void calcCornerXY(float x, float y, int vec) {
		// The corner is the right edge when turning forward and the left edge when turning back;
		// the top or bottom is picked by which half was pressed.
		mCornerX = vec < 0 ? Settings.deviceWidth : 0;
		mCornerY = y <= Settings.deviceHeigh / 2 ? 0 : Settings.deviceHeigh;
		// Turning back shifts x by the page width so the range becomes -w..0. A press at x=0 gives
		// fold 0, hiding the previous page, and x=w gives fold w, covering the screen.
		mTouch.x = vec < 0 ? x : x - Settings.deviceWidth;
		mTouch.y = y;
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	public boolean doTouchEvent(View view, MotionEvent event, int vec) {
		// During a forward drag mTouch.x stays non-negative, so pageDraw keeps the front page
		// whole until the release animation carries x below zero.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// 向前翻时上一页从左边进入，折线位置为手指位置减去页宽
			mTouch.x = vec < 0 ? event.getX() : event.getX()
					- Settings.deviceWidth;
			mTouch.y = event.getY();
			view.postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int dx;
			if (vec < 0) {// 翻到下一页：折线移到左外侧
				// Example: w=1080 and mTouch.x=300 give dx=-1380, ending at x=-1080 where fold is
				// 0 and the back page is fully shown.
				dx = (int) (-Settings.deviceWidth - mTouch.x);
			} else {// 翻回上一页：终点在右侧
				// Ending at +w clamps the fold to w, so the previous page ends up covering the
				// screen.
				dx = (int) (Settings.deviceWidth - mTouch.x);
			}
			// y is moved to one pixel inside the chosen top or bottom edge, over 500 ms.
			int dy = (int) ((mCornerY > 0 ? Settings.deviceHeigh - 1 : 1) - mTouch.y);
			mScroller.startScroll((int) mTouch.x, (int) mTouch.y, dx, dy, 500);
			view.postInvalidate();
		}
		// Always returns true, so every event reaching here counts as consumed.
		return true;
	}

	/**
	 * 画出翻页过程
	 */
	public void pageDraw(Canvas canvas) {
		int w = Settings.deviceWidth;
		int h = Settings.deviceHeigh;
		// 折线位置：mTouch.x为0时上层页面完整，为-w时全部掀开
		int fold = (int) (w + Math.min(0, mTouch.x));
		if (mTouch.x > 0) {
			fold = w;
		}
		if (fold < 0) {
			fold = 0;
		}
		if (mBack != null && !mBack.isRecycled()) {
			canvas.drawBitmap(mBack, 0, 0, mPaint);
		}
		if (mFront != null && !mFront.isRecycled() && fold > 0) {
			Rect src = new Rect(0, 0, fold, h);
			canvas.drawBitmap(mFront, src, src, mPaint);
			// 掀起部分的背面，宽度为已掀开部分的一半
			int curl = Math.min((w - fold) / 2, fold);
			if (curl > 0) {
				Rect backSrc = new Rect(fold - curl, 0, fold, h);
				Rect backDst = new Rect(fold - curl, 0, fold, h);
				canvas.save();
				// Scaling by -1 about the strip's centre mirrors the strip in place to look like
				// the back of the lifted page.
				canvas.scale(-1, 1, fold - curl / 2f, 0);
				canvas.drawBitmap(mFront, backSrc, backDst, mPaint);
				canvas.restore();
				mShadowPaint.setShader(new LinearGradient(fold - curl, 0, fold,
						0, 0x11000000, 0x66000000, Shader.TileMode.CLAMP));
				canvas.drawRect(fold - curl, 0, fold, h, mShadowPaint);
			}
			// A 30-pixel fading shadow falls on the revealed page right of the fold and is cut off
			// at the screen edge.
			mShadowPaint.setShader(new LinearGradient(fold, 0, fold + 30, 0,
					0x55000000, 0x00000000, Shader.TileMode.CLAMP));
			canvas.drawRect(fold, 0, Math.min(w, fold + 30), h, mShadowPaint);
		}
	}
}
