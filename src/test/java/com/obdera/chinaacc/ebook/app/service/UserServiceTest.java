/*
 * Tests UserService against the Robolectric application database. Two users are stored with
 * passwords encrypted under Constants.ANDROID_ID, then read back and decrypted, and an unknown uid
 * is checked to read as null. selectUserId is checked to follow the latest login time, including
 * after a password update.
 */
package com.obdera.chinaacc.ebook.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.entity.User;
import com.obdera.lib.crypto.AES;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	/** 登录保存用户的做法（LoginActivity.insertUser）：AES加密密码、插入或更新、记录登录时间，再读回解密 */
	@Test
	public void storesUsersWithEncryptedPasswordAndFindsLastLogin() throws Exception {
		UserService service = new UserService(RuntimeEnvironment.getApplication());
		String key = Constants.ANDROID_ID;
		// Fails early if the key constant is empty, before any encryption depends on it.
		assertTrue(key != null && key.length() > 0);

		assertFalse(service.hasUser("u-1001"));
		String enc = AES.encrypt(key, "secret1");
		// Confirms that encryption actually changed the text, so the stored password is not plain.
		assertNotEquals("secret1", enc);
		service.insertUser("u-1001", "alice", enc);
		service.updateUserLastLoginTime("u-1001", "2024-01-01 10:00:00");
		service.insertUser("u-1002", "bob", AES.encrypt(key, "secret2"));
		service.updateUserLastLoginTime("u-1002", "2024-01-02 10:00:00");

		User user = service.readUser("u-1001");
		assertEquals("alice", user.getName());
		assertEquals("u-1001", user.getUid());
		assertEquals("secret1", AES.decrypt(key, user.getPsw()));
		assertNull(service.readUser("u-none"));

		// 最后登录的用户
		assertEquals("u-1002", service.selectUserId());
		service.updateUser("u-1001", AES.encrypt(key, "newpass"));
		service.updateUserLastLoginTime("u-1001", "2024-01-03 10:00:00");
		assertEquals("u-1001", service.selectUserId());
		assertEquals("newpass", AES.decrypt(key, service.readUser("u-1001").getPsw()));

		List<User> users = service.readUsers();
		// Still two rows after updateUser, showing that it changed the existing row instead of
		// inserting another.
		assertEquals(2, users.size());
	}
}
