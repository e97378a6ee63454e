/*
 * Checks that SlidingFragmentActivity's toggle, showMenu and back key open and close its
 * SlidingMenu. setUp builds the activity step by step so that the content view, the behind view
 * and a behind offset of 60 are set after create and before the rest of the lifecycle runs.
 */
package com.obdera.chinaacc.ebook.view.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	private SlidingFragmentActivity activity;
	/**
	 * Kept so the test can reach the view that the menu slides.
	 */
	private View content;

	@Before
	public void setUp() {
		ActivityController<SlidingFragmentActivity> controller = Robolectric
				.buildActivity(SlidingFragmentActivity.class).create();
		activity = controller.get();
		content = new FrameLayout(activity);
		activity.setContentView(content);
		activity.setBehindContentView(new FrameLayout(activity));
		activity.getSlidingMenu().setBehindOffset(60);
		controller.start().postCreate(null).resume().visible();
	}

	@Test
	public void toggleOpensAndClosesTheMenu() {
		SlidingMenu menu = activity.getSlidingMenu();
		assertFalse(menu.isMenuShowing());

		activity.toggle();
		assertTrue(menu.isMenuShowing());
		activity.toggle();
		assertFalse(menu.isMenuShowing());

		// Opened, the content moves right and leaves the behind offset showing.
		menu.showMenu(false);
		// The content sits inside the view that the menu moves, so the parent's translation shows
		// where the content is.
		View above = (View) content.getParent();
		// With an offset of 60, the open content moves by the menu width less 60, so 60 px of it
		// stay in view; the 0.5 tolerance absorbs float rounding.
		assertEquals(menu.getWidth() - 60, above.getTranslationX(), 0.5f);
		menu.showContent(false);
		assertEquals(0, above.getTranslationX(), 0.5f);
	}

	@Test
	public void backKeyClosesAnOpenMenuOnly() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		activity.showMenu();
		// Returning true means the menu consumed the key while it was open.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		// With the menu closed the key is not taken by the menu.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
	}
}
