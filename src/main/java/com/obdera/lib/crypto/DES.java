/*
 * Decrypts Base64 DES/ECB/PKCS5 ciphertext to a UTF-8 string, using a key taken from the key
 * string's UTF-8 bytes.
 */
package com.obdera.lib.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * DES解密：DES/ECB/PKCS5Padding，密钥取key的UTF-8字节的前8个字节，
 * 密文为BASE64文本，明文按UTF-8编码(与read.util.DesUtil同一形式)
 */
public class DES {

	public static String decryptWithNo(String data, String key) throws Exception {
		// DESKeySpec uses only the first 8 bytes and throws when fewer than 8 are given.
		DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secureKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secureKey);
		// Whitespace around the Base64 text is trimmed before decoding.
		byte[] result = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
		return new String(result, "UTF-8");
	}
}
