/*
 * Exercises the main screen's sliding menu and routing against the stub server. It covers opening
 * and closing the menu, menu items that switch the current tab or, when logged out, start login
 * with a return target, the TARGET_NAME extra delivered through newIntent, and the back key's exit
 * dialog. The single test is one sequence whose steps depend on each other. The PageExtra login
 * state decides what a menu item does, and each newIntent changes the tag that the next assertion
 * reads.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.LoginActivity;
import com.obdera.chinaacc.ebook.faq.ui.FaqListActivity;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * 主界面：左侧滑动菜单开合，菜单切换页面（未登录去登录），target_name 跳转，返回键弹出退出对话框
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs the tasks queued on the main looper, so posted view and fragment changes take effect
	 * before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuTabsTargetsAndExit() {
		StubServer.start();
		PageExtra.setLogin(false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		idle();
		assertEquals(MainActivity.ACT_BOOKSHELF, main.getCurrentTag());

		// 书架左上角按钮打开菜单；未登录点“我的问题”去登录，带回跳目标
		main.findViewById(R.id.settingButton).performClick();
		idle();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.setting_my_faq_rl).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logged out, the item does not switch tabs; login gets target 3 and the menu fragment's
		// tag so it can send the user back there.
		assertEquals(3, login.getIntExtra("target_name", 0));
		assertEquals("BookShelfLeftFragment", login.getStringExtra("activityTag"));
		assertEquals(MainActivity.ACT_BOOKSHELF, main.getCurrentTag());
		// 菜单里的“书架”关闭菜单
		main.findViewById(R.id.setting_my_bookshelf_rl).performClick();
		idle();
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// 登录后：菜单切到“我的书”
		PageExtra.setLogin(true);
		PageExtra.setUid("main-u1");
		// The menu was closed by the previous step, so it is opened again before the next item is
		// clicked.
		main.showMenu();
		main.findViewById(R.id.setting_my_book_rl).performClick();
		idle();
		assertEquals(MainActivity.ACT_MY_BOOK, main.getCurrentTag());
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// target_name：3 带 bookid 只看这本书的问题；2xx 到习题；没有 target_name 回书架
		c.newIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.TARGET_NAME, 3).putExtra("bookid", "1001"));
		idle();
		assertEquals(MainActivity.ACT_FAQLIST, main.getCurrentTag());
		FaqListActivity faq = (FaqListActivity) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FaqListActivity).findFirst().get();
		assertEquals("1001", faq.getBookId());
		// Target 202 is checked against the literal tag 2.
		c.newIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.TARGET_NAME, 202));
		idle();
		assertEquals(2, main.getCurrentTag());
		// An intent with no TARGET_NAME brings the tag back to the shelf.
		c.newIntent(new Intent(main, MainActivity.class));
		idle();
		assertEquals(MainActivity.ACT_BOOKSHELF, main.getCurrentTag());

		// 返回键：弹出退出对话框，取消后仍在
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(main);
		assertTrue(dialog.isShowing());
		// nifty_button1 dismisses the exit dialog without finishing the activity.
		dialog.findViewById(R.id.nifty_button1).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		// Resets the shared PageExtra login state for later tests.
		PageExtra.setLogin(false);
		PageExtra.setUid("");
	}
}
