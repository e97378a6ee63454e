/*
 * Encrypts and decrypts strings with DES, storing ciphertext as Base64 text; both directions share
 * doFinal, which builds the key and cipher from the key string.
 */
package com.obdera.chinaacc.ebook.read.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * DES加解密：DES/ECB/PKCS5Padding，密钥取key的UTF-8字节的前8个字节，
 * 密文为BASE64文本（不换行），明文按UTF-8编码。
 * 已购书的htm文件以 encrypt(html, Constants.ANDROID_ID) 保存，ReadUtil.readHTML 以 decrypt 读回。
 */
public class DesUtil {

	private static final String DES = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * 加密
	 * 
	 * @param data
	 *            明文
	 * @param key
	 *            密钥（至少8个字节）
	 * @return BASE64密文
	 */
	public static String encrypt(String data, String key) throws Exception {
		byte[] bt = doFinal(Cipher.ENCRYPT_MODE, data.getBytes("UTF-8"), key);
		return Base64.encodeToString(bt, Base64.NO_WRAP);
	}

	/**
	 * 解密
	 * 
	 * @param data
	 *            BASE64密文
	 * @param key
	 *            密钥（至少8个字节）
	 * @return 明文
	 */
	public static String decrypt(String data, String key) throws Exception {
		// A null input returns null; whitespace around the text is trimmed before Base64 decoding.
		if (data == null) {
			return null;
		}
		byte[] buf = Base64.decode(data.trim(), Base64.DEFAULT);
		byte[] bt = doFinal(Cipher.DECRYPT_MODE, buf, key);
		return new String(bt, "UTF-8");
	}

	private static byte[] doFinal(int mode, byte[] data, String key)
			throws Exception {
		// A new key and Cipher are built on every call, so no cipher state is shared between
		// calls.
		DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, securekey, new SecureRandom());
		return cipher.doFinal(data);
	}
}
