/*
 * Template for activities. onCreate registers the activity with the application's activity
 * manager, then calls the subclass hooks in a fixed order: setContentView, init, findViews,
 * setListeners, handleMessage. Because init runs before findViews, it cannot use looked-up views.
 * onDestroy unregisters the activity, then calls release.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	protected String TAG = "BaseActivity";

	protected Activity mContext = null;
	protected Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Replaces the default tag with the runtime subclass name.
		TAG = getClass().getName();
		BaseApplication.getInstance().getActivityManager().pushActivity(this);

		setContentView();
		init();
		findViews();
		setListeners();
		handleMessage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().getActivityManager().popActivity(this);
		release();
	}

	/**
	 * Empty by default, so only subclasses that register themselves as a click listener need to
	 * override it.
	 */
	@Override
	public void onClick(View v) {
	}

	/** 设置界面 */
	protected abstract void setContentView();

	/** 初始化方法 */
	protected abstract void init();

	protected abstract void findViews();

	protected abstract void setListeners();

	/** 处理消息，更新界面 */
	protected abstract void handleMessage();

	/** 释放资源 */
	protected abstract void release();
}
