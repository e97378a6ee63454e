/*
 * Plain JUnit test of ZipImportUtil.Decompress. It builds a one-entry zip in a temp directory,
 * extracts it, and checks that the entry path and its UTF-8 text arrive intact. It then checks
 * that a missing archive returns false.
 */
package com.obdera.chinaacc.ebook.read.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipImportUtilTest {

	/** 导入的书解压到目录；压缩文件不在时报失败，调用者不会当成已导入 */
	@Test
	public void decompressReportsWhetherTheBookWasExtracted() throws Exception {
		File dir = Files.createTempDirectory("import").toFile();
		File zip = new File(dir, "book.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("book/sec1.htm"));
		out.write("<p>第一节</p>".getBytes("UTF-8"));
		out.close();

		// The third argument is null. The nested entry name book/sec1.htm must come out as the
		// same path under the output directory.
		assertTrue(ZipImportUtil.Decompress(zip.getPath(), dir + "/out", null));
		assertEquals("<p>第一节</p>", new String(Files.readAllBytes(new File(dir, "out/book/sec1.htm").toPath()), "UTF-8"));
		assertFalse(ZipImportUtil.Decompress(dir + "/missing.zip", dir + "/out2", null));
	}
}
