/*
 * Launches AboutActivity and checks three things. The version line is version_info formatted with
 * the package versionName, the about text view holds assets/about.txt exactly, and clicking the
 * call row starts an ACTION_CALL Intent with a fixed tel: URI.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 关于：版本名、assets/about.txt 的文字；点电话一栏直接拨公司电话
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsVersionAndTextAndCalls() throws Exception {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		assertEquals(activity.getString(R.string.version_info, versionName),
				((TextView) activity.findViewById(R.id.version_info)).getText().toString());
		InputStream in = activity.getAssets().open("about.txt");
		// The \A delimiter matches only at the start of input, so next() returns the whole file as
		// one token.
		String about = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(about.length() > 0);
		assertEquals(about, ((TextView) activity.findViewById(R.id.about_text)).getText().toString());

		activity.findViewById(R.id.ll_call_company).performClick();
		// Robolectric records started Intents instead of acting on them, so the call Intent is
		// read back and no call is placed.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}
}
