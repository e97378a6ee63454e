/*
 * Base for splash-style screens: gives empty defaults for the BaseSplashActivity hooks including
 * launchCompleteDoNext, and on destroy pops the activity from the BaseApplication's activity
 * manager, which requires the application object to be a BaseApplication.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.os.Bundle;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;

public class AppBaseSplashActivity extends BaseSplashActivity {
	@Override
	protected void setContentView() {
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void handleMessage() {

	}

	@Override
	protected void launchCompleteDoNext() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication app = (BaseApplication) getApplication();
		app.getActivityManager().popActivity(this);
	}
}
