/*
 * Base activity that fixes the start-up order for subclasses: onCreate calls setContentView, then
 * init, findViews, setListeners and updateUI, so the layout is set before views are looked up and
 * listeners are attached before the first UI refresh.
 */
package com.obdera.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

abstract public class BaseFragmentActivity extends FragmentActivity {
	protected String TAG = "BaseFragmentActivity";

	protected Context mContext = null;
	protected Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		// TAG becomes the runtime subclass name, so logs name the concrete activity.
		TAG = getClass().getName();
		mContext = this;

		init();
		findViews();
		setListeners();
		updateUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
	}

	/**
	 * 初始化方法
	 */
	protected abstract void init();

	/**
	 * 设置界面
	 */
	protected abstract void setContentView();

	protected abstract void findViews();

	protected abstract void setListeners();

	/**
	 * 对于初次加载的Activity，界面更新应放在此处执行
	 */
	protected abstract void updateUI();

}
