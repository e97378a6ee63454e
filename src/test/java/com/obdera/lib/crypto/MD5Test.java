/*
 * Pins MD5.getMD5 to a known lowercase hex digest and requires getMD5Asp to agree; md54Picture
 * with 16 must return characters 8 to 23 of that digest.
 */
package com.obdera.lib.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

	/** pkey 的摘要形式：UTF-8字节的32位小写十六进制；Asp同一摘要；图片securecode取第8到24位 */
	@Test
	public void digestForm() {
		String md5 = MD5.getMD5("中文abc");
		assertEquals("28251344f0303f110929e0bae4d2bd03", md5);
		assertEquals(md5, MD5.getMD5Asp("中文abc"));
		assertEquals("f0303f110929e0ba", MD5.md54Picture("中文abc", 16));
	}
}
