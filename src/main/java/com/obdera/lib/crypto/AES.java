/*
 * AES helpers. Strings are encrypted to lowercase hex and decrypted from it. The file methods
 * encrypt only the first HEAD_SIZE bytes of a video and copy the rest unchanged. Every operation
 * derives a 128-bit key from the MD5 of the key string's UTF-8 bytes and builds a fresh Cipher per
 * call.
 */
package com.obdera.lib.crypto;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.obdera.lib.utils.FileUtil;

/**
 * AES加解密：AES/ECB/PKCS5Padding，128位密钥由任意字符串的MD5得出，
 * 密文为十六进制文本，明文按UTF-8编码
 */
public class AES {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String key, String plain) throws Exception {
		// PKCS5 padding always adds 1 to 16 bytes, so a 5-byte UTF-8 string gives a 16-byte
		// result, or 32 hex characters.
		byte[] result = doFinal(Cipher.ENCRYPT_MODE, key, plain.getBytes("UTF-8"));
		return toHex(result);
	}

	public static String decrypt(String key, String cipherText) throws Exception {
		// Whitespace around the hex text is trimmed; a wrong key usually ends in a padding
		// exception from doFinal.
		byte[] result = doFinal(Cipher.DECRYPT_MODE, key, toByte(cipherText.trim()));
		return new String(result, "UTF-8");
	}

	/** 视频文件只加密开头的HEAD_SIZE字节(密文多16字节填充)，其余原样 */
	private static final int HEAD_SIZE = 1024;

	/**
	 * 把下载的视频写成加密文件，流由调用者关闭
	 */
	public static boolean encryptFileWithDownload(InputStream in, File saveFile, String key) {
		return convertFile(in, saveFile, null, key);
	}

	/**
	 * 导入的视频(用课件key加密)改用androidId加密
	 */
	public static boolean encryptFileWithImport(File videoFile, File saveFile, String key, String androidId) {
		InputStream in = null;
		try {
			in = new FileInputStream(videoFile);
			return convertFile(in, saveFile, key, androidId);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.close(in);
		}
	}

	/**
	 * 把加密文件解密写入raf(写完关闭)，key不对时抛出BadPaddingException
	 */
	public static boolean decryptFile(File encryptFile, RandomAccessFile raf, String key) throws Exception {
		InputStream in = new FileInputStream(encryptFile);
		try {
			raf.seek(0);
			convert(in, raf, key, null);
			// Truncates whatever the file held past the decrypted data, so a longer earlier
			// content leaves no trailing bytes.
			raf.setLength(raf.getFilePointer());
			return true;
		} finally {
			FileUtil.close(in);
			FileUtil.close(raf);
		}
	}

	private static boolean convertFile(InputStream in, File saveFile, String fromKey, String toKey) {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(saveFile));
			convert(in, out, fromKey, toKey);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.close(out);
		}
	}

	/** fromKey为null时开头是明文，toKey为null时写出明文 */
	private static void convert(InputStream in, DataOutput out, String fromKey, String toKey) throws Exception {
		// The encrypted head is 16 bytes longer than the plain head. With PKCS5, 1024 plain bytes,
		// a whole number of blocks, encrypt to 1040, so reading 1040 bytes takes exactly the
		// encrypted head.
		byte[] head = new byte[fromKey == null ? HEAD_SIZE : HEAD_SIZE + 16];
		int n = 0;
		int len;
		while (n < head.length && (len = in.read(head, n, head.length - n)) != -1) {
			n += len;
		}
		// For a file shorter than the head, only the bytes actually read are kept. A 100-byte
		// plain file becomes a 112-byte encrypted head and nothing else.
		head = Arrays.copyOf(head, n);
		// When both keys are given the head is decrypted with the old key and then encrypted with
		// the new one; the body bytes are never touched.
		if (fromKey != null) {
			head = doFinal(Cipher.DECRYPT_MODE, fromKey, head);
		}
		if (toKey != null) {
			head = doFinal(Cipher.ENCRYPT_MODE, toKey, head);
		}
		out.write(head);
		byte[] buffer = new byte[8192];
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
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
		// MD5 always yields 16 bytes, which is the 128-bit length AES accepts, for a seed of any
		// length.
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
		// Each byte takes two hex digits, so an odd trailing character is dropped; a non-hex pair
		// throws NumberFormatException.
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
