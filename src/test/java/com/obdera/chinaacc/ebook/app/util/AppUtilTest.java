package com.obdera.chinaacc.ebook.app.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 下载的图书zip解压到图书目录（DownLoadTaskManager.extracting） */
	@Test
	public void unZipFileUnpacksBook() throws Exception {
		File zip = tmp.newFile("book.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("htm/"));
		out.closeEntry();
		out.putNextEntry(new ZipEntry("list.xml"));
		out.write("<book name=\"b\"/>".getBytes("UTF-8"));
		out.closeEntry();
		out.putNextEntry(new ZipEntry("htm/1.htm"));
		out.write("<p>第一节</p>".getBytes("UTF-8"));
		out.closeEntry();
		out.close();

		File dir = new File(tmp.getRoot(), "book/1001");
		AppUtil.unZipFile(zip.getAbsolutePath(), dir.getAbsolutePath(), "");

		assertEquals("<book name=\"b\"/>",
				new String(Files.readAllBytes(new File(dir, "list.xml").toPath()), "UTF-8"));
		assertEquals("<p>第一节</p>",
				new String(Files.readAllBytes(new File(dir, "htm/1.htm").toPath()), "UTF-8"));
	}
}
