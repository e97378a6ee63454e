/*
 * Checks that BookCatalog parses a list.xml into volumes and chapters and flattens it into one
 * section list in reading order. A chapter without sections becomes a page of its own. It also
 * checks the free flags derived from the audition attribute, and that reloading the same book
 * keeps the existing Section objects.
 */
package com.obdera.chinaacc.ebook.read.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookCatalogTest {

	/**
	 * One volume holds chapter c1, flagged, with sections s1 and s2 (s2 flagged), then chapter c2
	 * with no sections. audition=1 makes only the first chapter free.
	 */
	static final String LIST_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<book name=\"初级会计实务\" audition=\"1\">\n"
			+ " <volume id=\"v1\" name=\"\">\n"
			+ "  <chapter id=\"c1\" name=\"第一章 总论\" link=\"http://h/b/htm/c1.htm\" flag=\"1\">\n"
			+ "   <section id=\"s1\" link=\"http://h/b/htm/s1.htm\">第一节 概述</section>\n"
			+ "   <section id=\"s2\" link=\"http://h/b/htm/s2.htm\" flag=\"1\">第二节 要素</section>\n"
			+ "  </chapter>\n"
			+ "  <chapter id=\"c2\" name=\"第二章 资产\" link=\"http://h/b/htm/c2.htm\"/>\n"
			+ " </volume>\n"
			+ "</book>\n";

	/**
	 * Writes LIST_XML as UTF-8 to dir/list.xml, creating dir first and overwriting any earlier
	 * file.
	 */
	static File writeXml(File dir) throws Exception {
		dir.mkdirs();
		File f = new File(dir, "list.xml");
		FileOutputStream out = new FileOutputStream(f);
		out.write(LIST_XML.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void catalogFlattensSectionsAndChapterLeavesWithFreeChapters() throws Exception {
		// The nanoTime suffix gives each run its own directory.
		File f = writeXml(new File(System.getProperty("java.io.tmpdir"), "catalogtest" + System.nanoTime()));
		BookCatalog catalog = BookCatalog.getInstance();
		catalog.setData(f.getAbsolutePath(), "book-catalog");

		assertEquals("初级会计实务", catalog.name);
		assertEquals(1, catalog.Volumes.size());
		assertTrue(catalog.Volumes.get(0).Chapters.get(0).flag);
		List<Section> all = catalog.getAllSection();
		// Three entries: s1, s2, and the section-less chapter c2 as a page of its own.
		assertEquals(3, all.size());
		assertEquals("s1", all.get(0).id);
		assertEquals("c1", all.get(0).chapterId);
		assertEquals("第一章 总论", all.get(0).ChapterName);
		assertEquals("第二节 要素", all.get(1).name);
		assertTrue(all.get(1).flag);
		// 没有节的章自成一页，id为章的id
		assertEquals("c2", all.get(2).id);
		assertEquals("c2", all.get(2).chapterId);
		// A non-zero type marks the entry built from the chapter itself.
		assertTrue(all.get(2).type != 0);
		// audition=1：只有第一章免费
		assertTrue(all.get(0).isFree);
		assertTrue(all.get(1).isFree);
		assertFalse(all.get(2).isFree);

		// 同一本书再次载入时保留已有的节（阅读中搜索页会再次载入）
		catalog.setData(f.getAbsolutePath(), "book-catalog");
		// Compared by identity: the reload must hand back the same Section object, not an equal
		// copy.
		assertTrue(all.get(0) == catalog.getAllSection().get(0));
	}
}
