/*
 * Checks password storage under Robolectric: the key from KeyUtil.getKeyAndroidId must be
 * non-empty and the same on repeated calls. A mixed Chinese and ASCII password must encrypt to
 * lowercase hex and decrypt back with that key. With two fixed keys that differ only in their last
 * character, decryption must throw BadPaddingException.
 */
package com.obdera.lib.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.obdera.lib.utils.KeyUtil;

@RunWith(RobolectricTestRunner.class)
public class AESTest {

	/** 保存的登录密码：设备密钥稳定不为空，十六进制密文能用同一密钥解回，换密钥则失败 */
	@Test
	public void savedPasswordRoundTrip() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String key = KeyUtil.getKeyAndroidId(context);
		assertFalse(key.isEmpty());
		assertEquals(key, KeyUtil.getKeyAndroidId(context));

		String cipher = AES.encrypt(key, "密码pass123");
		assertTrue(cipher.matches("[0-9a-f]+"));
		assertEquals("密码pass123", AES.decrypt(key, cipher));
		String other = AES.encrypt("9774d56d682e549c", "密码pass123");
		try {
			AES.decrypt("9774d56d682e549d", other);
			fail("wrong key must not decrypt");
		} catch (BadPaddingException expected) {
		}
	}
}
