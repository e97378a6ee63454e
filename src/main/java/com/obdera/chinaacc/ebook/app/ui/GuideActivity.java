/*
 * Shows four full-screen guide images in a ViewPager built in code and marks the first start as
 * done in Preference. It moves to LeadMajorActivity when the last page is tapped or swiped left.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.adapter.SplashPagerAdapter;
import com.obdera.chinaacc.ebook.app.config.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends AppBaseSplashActivity {

	final int imageID[] = { R.drawable.splash1, R.drawable.splash2,
			R.drawable.splash3, R.drawable.splash4 };

	ViewPager viewPager;

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_guide);
		viewPager = new ViewPager(GuideActivity.this);
		List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < imageID.length; i++) {
			View view = new View(GuideActivity.this);
			view.setBackgroundResource(imageID[i]);
			viewList.add(view);
		}
		viewList.get(viewList.size() - 1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(GuideActivity.this,
								LeadMajorActivity.class);
						startActivity(intent);
						finish();
					}
				});
		SplashPagerAdapter splashPagerAdapter = new SplashPagerAdapter(viewList);
		viewPager.setAdapter(splashPagerAdapter);
		viewPager.clearAnimation();
		((LinearLayout) findViewById(R.id.root_view)).addView(viewPager);
		// Written as soon as the guide is built, so leaving early still counts as having had the
		// first start.
		Preference.getInstance().writeAppFirstStart(false);

	}

	int x;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 在最后一页向左滑动时进入下一界面
		if (viewPager.getCurrentItem() == imageID.length - 1) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = (int) event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int x2 = (int) event.getX();
				// Needs a leftward drag of more than 30 pixels from the recorded down point: a
				// down at 400 and a move to 360 gives 40 and leaves the screen. If x is 0 because
				// the down happened on an earlier page, x - x2 is negative and nothing fires until
				// a new down.
				if (x - x2 > 30) {
					Intent intent = new Intent();
					intent.setClass(GuideActivity.this, LeadMajorActivity.class);
					startActivity(intent);
					finish();
					x = 0;
					// Consumes the event so the ViewPager does not also handle it.
					return true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				x = 0;
			}
		} else {
			x = 0;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
