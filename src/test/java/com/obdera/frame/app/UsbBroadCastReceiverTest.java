/*
 * Tests how the app reacts to storage broadcasts. With the card reported unmounted, the database
 * path is internal. A MEDIA_MOUNTED broadcast moves the database under chinaacc_ebook/db, and
 * MEDIA_EJECT finishes the open screens.
 */
package com.obdera.frame.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.obdera.chinaacc.ebook.app.ui.FeedbackActivity;
import com.obdera.frame.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbBroadCastReceiverTest {

	/** 真机上的广播带 file: 数据；Robolectric 读清单时不保留接收器的 data 条件，所以这里发不带数据的 */
	private static void media(String action) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action));
		// Idling the main looper delivers the broadcast to the receiver before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** SD卡挂上时（有界面）数据库改到SD卡上重新打开；SD卡移出时关闭所有界面 */
	@Test
	public void mountReopensTheDatabaseOnTheCardAndEjectClosesTheApp() {
		// Unmounted first, so the path read next is one without chinaacc_ebook/db.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		String internal = DBHelper.getInstance().getDatabase().getPath();
		assertFalse(internal.contains("chinaacc_ebook/db"));
		// A screen is opened because the mount is tested with a screen present, and eject is
		// expected to finish it.
		Activity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media(Intent.ACTION_MEDIA_MOUNTED);
		assertTrue(DBHelper.getInstance().getDatabase().getPath().contains("chinaacc_ebook/db"));

		media(Intent.ACTION_MEDIA_EJECT);
		assertTrue(screen.isFinishing());
	}
}
