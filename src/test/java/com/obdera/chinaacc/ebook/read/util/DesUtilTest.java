/*
 * Encrypts an HTML string with the device key in Constants.ANDROID_ID, writes the ciphertext to a
 * temp file, and checks that ReadUtil.readHTML with the flag true restores the text only while
 * that same key is set.
 */
package com.obdera.chinaacc.ebook.read.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.lib.utils.KeyUtil;

@RunWith(RobolectricTestRunner.class)
public class DesUtilTest {

	/** 已购书的htm文件按下载时的方式加密保存，ReadUtil用设备密钥读回原文 */
	@Test
	public void boughtFileStoredWithDeviceKeyReadsBack() throws Exception {
		// readHTML receives only a path and a flag, so the shared static key has to hold the key
		// used here for the later read to match.
		Constants.ANDROID_ID = KeyUtil.getKeyAndroidId(RuntimeEnvironment.getApplication());
		String html = "<html><body><p>第一章 会计要素 &amp; 等式</p></body></html>";
		String stored = DesUtil.encrypt(html, Constants.ANDROID_ID);
		assertNotEquals(html, stored);
		File f = File.createTempFile("sec1", ".htm");
		FileOutputStream out = new FileOutputStream(f);
		out.write(stored.getBytes());
		out.close();

		assertEquals(html, ReadUtil.readHTML(f.getAbsolutePath(), true));
		// 换了设备密钥读不出原文
		Constants.ANDROID_ID = "otherkey12";
		assertNotEquals(html, ReadUtil.readHTML(f.getAbsolutePath(), true));
	}
}
