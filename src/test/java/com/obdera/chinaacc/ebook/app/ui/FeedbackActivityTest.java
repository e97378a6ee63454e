/*
 * Checks the feedback form: its length checks, an upload to the stub server, and the offline
 * message. send fills in the content, clears old toasts, clicks confirm and returns the toast
 * text, so each check sees only the message from its own click. The valid upload is polled on the
 * main looper until the page finishes. The server's stored feedback is then read back, and the
 * network is removed last because that state stays for the rest of the test.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.obdera.chinaacc.ebook.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * 意见反馈：内容6-300字；合格的反馈发往替代服务器（存下，提示成功并关闭本页），无网络时提示检查网络
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/**
	 * Returns the custom toast text through LoginActivityTest.toastText, or null if the click
	 * showed no toast.
	 */
	private static String send(FeedbackActivity activity, String content) {
		((EditText) activity.findViewById(R.id.ideaEditText)).setText(content);
		// Without this reset an earlier toast could be returned as the answer to this click.
		ShadowToast.reset();
		activity.findViewById(R.id.confirm_btn).performClick();
		return LoginActivityTest.toastText();
	}

	@Test
	public void checksContentThenUploads() throws Exception {
		StubServer server = StubServer.start();
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Blank content gives the warning. "  12345 " trims to 5 characters, one below the minimum
		// of 6, so it gets content_few.
		assertEquals(activity.getString(R.string.feedback_warning), send(activity, "   "));
		assertEquals(activity.getString(R.string.content_few), send(activity, "  12345 "));
		// This builds 301 copies of one character, one over the 300 limit, so content_more is
		// expected.
		assertEquals(activity.getString(R.string.content_more), send(activity, new String(new char[301]).replace('\0', '意')));

		((EditText) activity.findViewById(R.id.phoneEditText)).setText("13800138000");
		// The toast text is not checked here; the toast that matters is the success toast after
		// the upload.
		send(activity, "阅读时字太小，希望能调大");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Polls for up to 250 × 20 ms, about 5 s, so the server reply can arrive and be delivered
		// on the main looper.
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 上传成功：服务器存下内容和联系方式，提示成功，进度框收起，关闭本页
		assertTrue(activity.isFinishing());
		assertFalse(loading.isShowing());
		assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> got = server.feedbacks();
		assertEquals("阅读时字太小，希望能调大", got.get(got.size() - 1).get("content"));
		// The phone number typed into phoneEditText is stored by the server under the key "email".
		assertEquals("13800138000", got.get(got.size() - 1).get("email"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the page look offline, so valid content stops at
		// please_check_network.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(activity.getString(R.string.please_check_network), send(activity, "阅读时字太小，希望能调大"));
	}
}
