/*
 * Checks that a last uid written through AppPreference is read back unchanged by Preference, so
 * the two read and write the same value.
 */
package com.obdera.frame.db;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.ebook.app.config.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

	/** 框架代码经AppPreference写入的上次登录uid，Preference能读到 */
	@Test
	public void appPreferenceAndPreferenceShareLastUid() {
		AppPreference.getInstance().writeLastUID("u-2001");
		assertEquals("u-2001", Preference.getInstance().readLastUID());
	}
}
