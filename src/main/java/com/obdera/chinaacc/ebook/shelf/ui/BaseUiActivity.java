/*
 * Base activity for the bookshelf screens: it hides the title bar, registers itself with the
 * application's activity manager, and attaches a sliding side menu holding a
 * BookShelfLeftFragment. onCreate runs init before initSlidingMenu because the menu transaction
 * needs the fragment that init builds. Back-key handling goes through dispatchKeyDown, which can
 * show a confirm-quit dialog whose confirm button calls the overridable onQuitBtnClick. The base
 * startDiffTag does nothing, so subclasses override it to switch content.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.view.dialog.Effectstype;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.chinaacc.ebook.view.slidingmenu.SlidingFragmentActivity;
import com.obdera.chinaacc.ebook.view.slidingmenu.SlidingMenu;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppUtil;
import com.obdera.frame.log.Logger;

public class BaseUiActivity extends SlidingFragmentActivity {

	private BookShelfLeftFragment leftFragment;
	private BaseUiActivity mContext;
	private ModelApplication model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested ahead of super.onCreate so it is in place before any content view exists,
		// since Android raises an error for window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Logger.e("main", "BaseUiActivity");
		init();
		initSlidingMenu(savedInstanceState);
	}

	/**
	 * init
	 * 
	 */
	private void init() {
		mContext = this;
		model = (ModelApplication) getApplication();
		leftFragment = new BookShelfLeftFragment(mContext, model);
		// Pushed here and popped only in onBackPressed, so the manager holds this activity from
		// creation until back is pressed.
		model.getActivityManager().pushActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BaseApplication baseApplication = (BaseApplication) getApplication();
		baseApplication.getActivityManager().popActivity(this);
	}

	/**
	 * 根据target_name启动
	 * 
	 */
	public void startDiffTag(int fragmentTag) {
	}

	/**
	 * init SlidingMenu
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftFragment).commit();
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.bookshelf_baseuiact_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.25f);
		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setTouchModeAbove(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void exit() {
		NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withBackGroundImage(R.drawable.dialog_bg)
				.withTitle("退出提示")
				.withTitleColor(Color.BLACK)
				.withMessage("您真的要退出吗?").withMessageColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog))
				.isCancelableOnTouchOutside(false).withDuration(500)
				.withEffect(Effectstype.SlideBottom).withButton2Text("确定")
				.withButton1Text("取消").setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses through getInstance(mContext), where mContext is this
						// activity, the same context the dialog was built with.
						NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
								.getInstance(mContext);
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Quit runs before dismiss, so a subclass override of onQuitBtnClick
						// executes while the dialog is still up.
						onQuitBtnClick();
						NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
								.getInstance(mContext);
						dialogBuilder.dismiss();
					}
				}).show();
	}

	protected void onQuitBtnClick() {
		AppUtil.closeApp(mContext);
	}

	/**
	 * Asks the parent class's onKeyUp, not this class's override that always returns true. If that
	 * returns false for the back key, the quit dialog is shown and the key is consumed; otherwise
	 * the key goes to the parent onKeyDown.
	 */
	protected boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		boolean bind = super.onKeyUp(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截
			if (bind == false) {
				exit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every key-up event is reported as handled here; dispatchKeyDown bypasses this by calling the
	 * parent's onKeyUp directly.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
