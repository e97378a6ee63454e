/*
 * A bottom toolbar for the reading screen, inflated from view_bottombar; the context must be an
 * Activity, because the constructor casts it to one. Five text buttons open the catalog,
 * bookmarks, notes and SignListActivity, the last with a "result" extra of 3 or 2. Every launch
 * uses request code 1987. The image button reports through the OnStopTrackingTouchListener set by
 * setOnStopTrackingTouch. showOut and hideIn slide the bar with lazily built translate animations,
 * and the listeners keep animationIsRuning true between start and end so overlapping calls are
 * ignored.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.read.ui.BookmarkActivity;
import com.obdera.chinaacc.ebook.read.ui.CatalogActivity2;
import com.obdera.chinaacc.ebook.read.ui.NoteListActivity;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.read.ui.SignListActivity;

/*
 * 底部工具栏
 */
public class BottomBarView {
	private static final String TAG = "BottomBarView";
	private TextView catalog;
	private TextView bookMark;
	private TextView note;
	private TextView favorites;
	private TextView sign;
	private TextView Chapter;
	private TextView Section;
	private TextView pageNum;
	private int screenWidth;
	private int screenHeight;
	private SeekBar pageSkip;
	private LinearLayout pageInfo;
	private LinearLayout bottomBarView;
	private ImageView backToBefor;
	private View seek_layout;
	private Context context;
	/**
	 * True from an animation's start to its end; while it is true, showOut and hideIn do nothing,
	 * so a tap mid-slide is dropped rather than reversing the slide.
	 */
	private boolean animationIsRuning = false;
	
	public LinearLayout getBottomBarView() {
		return bottomBarView;
	}

	public BottomBarView(Context _context) {
		this.context = _context;

		// A non-Activity context makes this cast throw ClassCastException.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		bottomBarView = (LinearLayout) LayoutInflater.from(_context).inflate(
				R.layout.view_bottombar, null);
		backToBefor=(ImageView)bottomBarView.findViewById(R.id.fresh);
		
		catalog = (TextView) bottomBarView.findViewById(R.id.catalog);
		bookMark = (TextView) bottomBarView.findViewById(R.id.bookmark);
		note = (TextView) bottomBarView.findViewById(R.id.note);
		favorites = (TextView) bottomBarView.findViewById(R.id.favorites);
		sign = (TextView) bottomBarView.findViewById(R.id.sign);
		pageSkip = (SeekBar) bottomBarView.findViewById(R.id.seekbar);
	    seek_layout=	bottomBarView.findViewById(R.id.seek_layout);
	    // The seek bar row starts invisible, and no method in this class makes it visible.
	    seek_layout.setVisibility(View.INVISIBLE);
	    backToBefor.setOnClickListener(backToBeforClickListener);
	    
		pageInfo = (LinearLayout) bottomBarView.findViewById(R.id.page_info);
		pageNum = (TextView) bottomBarView.findViewById(R.id.page);
		Chapter = (TextView) bottomBarView.findViewById(R.id.chapter);
		Section = (TextView) bottomBarView.findViewById(R.id.section);

		catalog.setOnClickListener(catalogClickListener);
		bookMark.setOnClickListener(bookmarkClickListener);
		note.setOnClickListener(noteClickListener);
		favorites.setOnClickListener(favoritesClickListener);
		sign.setOnClickListener(signClickListener);

	

	}
	
	private View.OnClickListener backToBeforClickListener =new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// The tap does nothing until a listener has been set through setOnStopTrackingTouch.
			if(onStopTrackingTouch!=null)
			{onStopTrackingTouch.onBackToBefor();}}};
	
	private TranslateAnimation showOutAnimation;
	private TranslateAnimation hideInAnimation;

	private void initAnimation() {

		// Built on the first showOut or hideIn call rather than in the constructor; later calls
		// reuse the same objects.
		if (showOutAnimation == null) {
			// The arguments are fromX, toX, fromY, toY in pixels: the bar starts 140 px below its
			// resting place and rises to 0 over 300 ms. hideIn runs the reverse, from 0 down to
			// 140.
			showOutAnimation = new TranslateAnimation(0, 0, 140, 0);
			showOutAnimation.setDuration(300);
			showOutAnimation.setAnimationListener(showOutAnimationListener);
		}
		if (hideInAnimation == null) {
			hideInAnimation = new TranslateAnimation(0, 0, 0, 140);
			hideInAnimation.setDuration(300);
			hideInAnimation.setAnimationListener(hideInAnimationListener);
		}
	}

	public void showOut() {
		if (!animationIsRuning) {
			initAnimation();
			bottomBarView.clearAnimation();
			bottomBarView.startAnimation(showOutAnimation);
			// Made visible right away so the bar draws while sliding in; the show end listener
			// does not touch visibility.
			bottomBarView.setVisibility(View.VISIBLE);
		}
	}

	public void hideIn() {
		if (!animationIsRuning) {
			initAnimation();
			bottomBarView.clearAnimation();
			// Visibility is left unchanged here, and the hide end listener sets it to INVISIBLE
			// only after the 140 px slide-out finishes.
			bottomBarView.startAnimation(hideInAnimation);
		}
	}

	private Animation.AnimationListener showOutAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	private Animation.AnimationListener hideInAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			// Without this the bar would snap back into place once the translation ends, since the
			// animation does not keep its final offset.
			bottomBarView.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	public interface OnStopTrackingTouchListener {
		/**
		 * 停止拖动时的回调方法.
		 * 
		 * @param progress
		 * @param leftleft
		 *            距离左边的距离
		 */
		public void onStopTrackingTouch(int progress, int leftleft);
		public void onBackToBefor();
	}

	/**
	 * Package-private and null until setOnStopTrackingTouch is called.
	 */
	OnStopTrackingTouchListener onStopTrackingTouch;

	public void setOnStopTrackingTouch(
			OnStopTrackingTouchListener onStopTrackingTouch) {
		this.onStopTrackingTouch = onStopTrackingTouch;
	}

	public void refreshSeekBar(int num) {
	
		// ProgressBar clamps the value to its range, so out-of-range page numbers pin the thumb at
		// an end.
		pageSkip.setProgress(num);
	}

	private View.OnClickListener catalogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same request code, 1987, is used for all five launches, so the code alone does
			// not tell which screen returned. cruBookId is read at tap time, so the catalog opens
			// for whichever book is current then.
			Intent it = new Intent(context, CatalogActivity2.class);
			it.putExtra("bookId", ReadActivity.cruBookId);
			((Activity) context).startActivityForResult(it, 1987);
		}
	};

	private View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
		// The bookmark and note screens get no extras.
		@Override
		public void onClick(View v) {
			((Activity) context).startActivityForResult(new Intent(context,
					BookmarkActivity.class), 1987);
		}
	};

	private View.OnClickListener noteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((Activity) context).startActivityForResult(new Intent(context,
					NoteListActivity.class), 1987);
		}
	};

	private View.OnClickListener favoritesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SignListActivity.class);
			// Favorites and sign open the same SignListActivity and differ only in this "result"
			// extra: 3 here, 2 for sign.
			intent.putExtra("result", 3);
			((Activity) context)
					.startActivityForResult(intent, 1987);
		}
	};

	private View.OnClickListener signClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SignListActivity.class);
			intent.putExtra("result", 2);
			((Activity) context)
					.startActivityForResult(intent, 1987);
		}
	};
}
