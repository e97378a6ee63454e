/*
 * Decorates another BaseAdapter. Every count, item, id, view-type and observer call goes straight
 * to the wrapped adapter, and only getView adds behaviour. After the wrapped adapter builds a row,
 * a row at a position beyond any animated before is made transparent. It then gets an AnimatorSet
 * built from the subclass's getAnimators and started with a staggered delay. Animation runs only
 * after setAbsListView has been called, because the delay needs the list's visible range. Running
 * sets are kept per row view so that a recycled view can end its old set first.
 */
package com.obdera.chinaacc.ebook.view.animalistview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 包装另一个BaseAdapter，行第一次出现时播放进场动画。数据与数据变化都交给被包装的适配器。
 */
public abstract class AnimationAdapter extends BaseAdapter {

	private static final long DEFAULT_ANIMATION_DELAY_MILLIS = 100;
	private static final long DEFAULT_ANIMATION_DURATION_MILLIS = 300;

	protected final BaseAdapter mDecoratedBaseAdapter;
	private AbsListView mAbsListView;
	/**
	 * Running sets keyed by the row view's hashCode; an entry is replaced when the view animates
	 * again and removed when the view is recycled.
	 */
	private final SparseArray<Animator> mAnimators = new SparseArray<Animator>();
	/**
	 * Time the first row began animating, -1 until then; it is never reset, so every later delay
	 * is measured from that moment.
	 */
	private long mAnimationStartMillis = -1;
	/**
	 * Highest position animated so far; only rows past it animate, so scrolling back up shows rows
	 * without animation.
	 */
	private int mLastAnimatedPosition = -1;

	public AnimationAdapter(BaseAdapter baseAdapter) {
		mDecoratedBaseAdapter = baseAdapter;
	}

	/**
	 * 设置所在的列表，用来判断是否需要动画
	 */
	public void setAbsListView(AbsListView listView) {
		mAbsListView = listView;
	}

	@Override
	public int getCount() {
		return mDecoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedBaseAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDecoratedBaseAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedBaseAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedBaseAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDecoratedBaseAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecoratedBaseAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		mDecoratedBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		mDecoratedBaseAdapter.notifyDataSetInvalidated();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// 复用的行可能还在播放上一行的动画
			cancelExistingAnimation(convertView);
		}
		View itemView = mDecoratedBaseAdapter.getView(position, convertView, parent);
		// Without a list the delay cannot be computed, so rows come back unanimated.
		if (mAbsListView != null) {
			animateViewIfNecessary(position, itemView, parent);
		}
		return itemView;
	}

	private void cancelExistingAnimation(View convertView) {
		int hashCode = convertView.hashCode();
		Animator animator = mAnimators.get(hashCode);
		if (animator != null) {
			// end() jumps the old set to its final values, so the reused view is fully shown
			// before it is rebound.
			animator.end();
			mAnimators.remove(hashCode);
		}
	}

	private void animateViewIfNecessary(int position, View view, ViewGroup parent) {
		if (position <= mLastAnimatedPosition) {
			return;
		}
		mLastAnimatedPosition = position;
		if (mAnimationStartMillis == -1) {
			mAnimationStartMillis = System.currentTimeMillis();
		}
		// Hidden first so the row stays invisible during its start delay instead of showing before
		// the animation begins.
		view.setAlpha(0);
		Animator[] childAnimators = getAnimators(parent, view);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(childAnimators);
		set.setStartDelay(calculateAnimationDelay());
		set.setDuration(getAnimationDurationMillis());
		set.start();
		mAnimators.put(view.hashCode(), set);
	}

	/**
	 * 同一屏出现的多行依次错开开始
	 */
	private long calculateAnimationDelay() {
		long elapsed = System.currentTimeMillis() - mAnimationStartMillis;
		int visible = mAbsListView.getLastVisiblePosition() - mAbsListView.getFirstVisiblePosition();
		// Example: first visible 0 and last 7 give visible 7; position 9 exceeds 8, so it starts
		// at once.
		if (visible + 1 < mLastAnimatedPosition) {
			// 滚动出现的新行不再等待
			return 0;
		}
		// Example with 100 ms steps: position 3 reached 50 ms after the first row gets 3*100-50 =
		// 250 ms; a row reached late clamps to 0.
		return Math.max(0, mLastAnimatedPosition * getAnimationDelayMillis() - elapsed);
	}

	/**
	 * Subclasses override these two to change the stagger step and the length of each row's
	 * animation.
	 */
	protected long getAnimationDelayMillis() {
		return DEFAULT_ANIMATION_DELAY_MILLIS;
	}

	protected long getAnimationDurationMillis() {
		return DEFAULT_ANIMATION_DURATION_MILLIS;
	}

	/**
	 * 一行的进场动画，行在动画开始前是透明的
	 */
	public abstract Animator[] getAnimators(ViewGroup parent, View view);
}
