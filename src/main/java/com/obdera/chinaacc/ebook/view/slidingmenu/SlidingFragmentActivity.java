/*
 * Routes the activity's content and menu views into a SlidingMenu and forwards open, close and
 * toggle calls to it. The SlidingMenu is created in onCreate but put into the window lazily. That
 * happens on the first setContentView, or in onPostCreate if the subclass never set content.
 * findViewById falls back to searching the SlidingMenu, and Back closes an open menu.
 */
package com.obdera.chinaacc.ebook.view.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * 带左侧滑动菜单的FragmentActivity。setContentView设置的是菜单上面的内容，
 * setBehindContentView设置菜单；两者都放进一个SlidingMenu，再作为窗口的内容。
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBarEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 这里还不放进窗口，子类在super.onCreate之后仍可requestWindowFeature
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Covers subclasses that only set a behind view; without this the window would have no
		// content.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	@Override
	public void setContentView(int id) {
		// Inflated without a parent, so the layout root's own params are dropped and replaced with
		// MATCH_PARENT by the overload below.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, LayoutParams params) {
		v.setLayoutParams(params);
		mSlidingMenu.setContent(v);
		// Only the first call attaches the menu to the window; later calls just swap the content
		// view inside it.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, LayoutParams params) {
		// Unlike setContentView, this never attaches the menu to the window.
		mSlidingMenu.setMenu(v, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		if (v == null && mSlidingMenu != null) {
			// 窗口内容放好之前也能找到菜单与内容里的视图
			v = (T) mSlidingMenu.findViewById(id);
		}
		return v;
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * 只有左侧菜单，没有右侧的第二个菜单，所以什么也不做
	 */
	@Override
	public void showSecondaryMenu() {
	}

	/**
	 * 窗口没有ActionBar（FEATURE_NO_TITLE），这里只记下设置
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		mSlidingActionBarEnabled = b;
	}

	/**
	 * 菜单打开时，返回键关闭菜单
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		// Other keys, and Back while the content shows, keep the activity's default handling.
		return super.onKeyUp(keyCode, event);
	}
}
