package com.obdera.lib.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密：AES/ECB/PKCS5Padding，128位密钥由任意字符串的MD5得出，
 * 密文为十六进制文本，明文按UTF-8编码
 */
public class AES {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String key, String plain) throws Exception {
		byte[] result = doFinal(Cipher.ENCRYPT_MODE, key, plain.getBytes("UTF-8"));
		return toHex(result);
	}

	public static String decrypt(String key, String cipherText) throws Exception {
		byte[] result = doFinal(Cipher.DECRYPT_MODE, key, toByte(cipherText.trim()));
		return new String(result, "UTF-8");
	}

	private static byte[] doFinal(int mode, String key, byte[] data) throws Exception {
		SecretKeySpec spec = new SecretKeySpec(getRawKey(key.getBytes("UTF-8")), "AES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, spec);
		return cipher.doFinal(data);
	}

	/**
	 * 由种子得出128位密钥(种子的MD5)
	 */
	public static byte[] getRawKey(byte[] seed) throws Exception {
		return MessageDigest.getInstance("MD5").digest(seed);
	}

	public static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] toByte(String hex) {
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
