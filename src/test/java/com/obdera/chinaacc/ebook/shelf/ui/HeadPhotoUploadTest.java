/*
 * Drives the avatar change from the main screen's left menu. A click on the photo opens the photo
 * dialog, and choosing the gallery starts a pick intent. The pick result leads to a crop intent,
 * and the cropped bitmap's result starts the upload. Each result is fed back through the shadow
 * activity by hand. The test then pumps the main looper until a toast appears and checks the
 * stored image URL.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.LoginActivityTest;
import com.obdera.chinaacc.ebook.app.util.PhotoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * 修改头像（主界面左侧菜单）：点头像 → 从相册选 → 裁剪 → 上传图片到服务器、再把图片地址记到用户信息
 */
@RunWith(RobolectricTestRunner.class)
public class HeadPhotoUploadTest {

	@Test
	public void pickCropAndUpload() throws Exception {
		StubServer.start();
		// register returns the new user's uid; uid and login flag go into PageExtra before the
		// activity is built, so the menu sees a logged-in user.
		String uid = LoginActivityTest.register("core2_photo", "secret1");
		PageExtra.setUid(uid);
		PageExtra.setLogin(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);

		main.findViewById(R.id.user_photo).performClick();
		PhotoDialog dialog = (PhotoDialog) ShadowDialog.getLatestDialog();
		dialog.takeFromPic.performClick();
		Intent pick = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The pick result has to be delivered before the crop intent exists, since the crop
		// request is started from the pick result.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		Intent crop = shadow.peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Clearing earlier toasts makes the wait below stop only on a toast raised after the crop
		// result.
		ShadowToast.reset();
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		// The upload answers asynchronously, so the loop sleeps and drains the main looper for up
		// to 250 rounds of 20 ms (about 5 s).
		for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("个人头像修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Preference.getInstance().readImageUrl(uid).contains("/pfaq/img/"));
		// PageExtra state outlives this test, so the login is undone for later tests.
		PageExtra.setLogin(false);
		PageExtra.setUid("");
	}
}
