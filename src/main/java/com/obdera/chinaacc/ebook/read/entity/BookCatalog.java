/*
 * Parses list.xml into volume, chapter and section objects held in one process-wide instance. It
 * then flattens them into a reading-order list of pages that the rest of the reader addresses by
 * index ("html"). setData must run first: until then the page list is empty, so the lookups and
 * progress return false, "0" or nothing. Fields are assigned only after the whole tree is read, so
 * a parse failure leaves the previous book's data in place.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 书的目录（单例），由书目录下的 list.xml 解析而来。
 * <p>
 * list.xml 的结构（元素名不限，按层次解析：根 > 卷 > 章 > 节）：
 * <pre>
 * &lt;book name="书名" audition="2"&gt;                      audition：免费试读的章数
 *   &lt;volume id="v1" name="第一篇" link=""&gt;            卷：name为空时不显示；有link且无章时自成一页
 *     &lt;chapter id="c1" name="第一章" link="http://host/x/htm/c1.htm" flag="1"&gt;
 *       &lt;section id="s1" link="http://host/x/htm/s1.htm" flag="0"&gt;第一节&lt;/section&gt;
 *     &lt;/chapter&gt;                                         章：没有带名称的节且有link时自成一页
 *   &lt;/volume&gt;
 * &lt;/book&gt;
 * </pre>
 * flag 为 "1" 或 "true" 时可生成测试卷。节的名称是节元素的文字。link 为绝对地址 …/htm/文件名，
 * 文件存放在 &lt;书根目录&gt;/&lt;bookId&gt;/htm/文件名，图片在 &lt;bookId&gt;/Images/。
 * 目录文件里不能出现 "code" 字样（DirectoryRequest 把含 "code" 的回复当作错误）。
 */
public class BookCatalog {

	private static BookCatalog instance;

	/** 书名 */
	public String name;

	/** 免费试读的章数 */
	public String audition;

	public List<Volume> Volumes;

	/** 按阅读顺序排列的所有页面（节） */
	private List<Section> allSection = new ArrayList<Section>();

	/** 已载入的目录文件和书，同一本书再次载入时保留现有的节 */
	private String loadedPath;
	private String loadedBookId;

	private BookCatalog() {
	}

	public static synchronized BookCatalog getInstance() {
		if (instance == null) {
			instance = new BookCatalog();
		}
		return instance;
	}

	/**
	 * 解析目录文件
	 * 
	 * @param xmlPath
	 *            list.xml 的路径
	 * @param bookId
	 *            书的id
	 */
	public synchronized void setData(String xmlPath, String bookId) {
		// Reloading the same file for the same book keeps the existing Section objects and their
		// cached pages and labels. This happens only if the earlier load produced at least one
		// page, so an empty result is reread.
		if (xmlPath != null && xmlPath.equals(loadedPath) && bookId != null
				&& bookId.equals(loadedBookId) && allSection.size() > 0) {
			return;
		}
		// xmlPath must not be null: this line is outside the try, and File's constructor throws
		// NullPointerException on null.
		File file = new File(xmlPath);
		if (!file.exists()) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			String bookName = root.getAttribute("name");
			String bookAudition = root.getAttribute("audition");
			List<Volume> volumes = new ArrayList<Volume>();
			NodeList list = root.getChildNodes();
			// Only element children count, so whitespace text nodes are skipped, and every element
			// becomes a volume whatever its tag name.
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
					volumes.add(getVolume((Element) list.item(i)));
				}
			}
			name = bookName;
			audition = bookAudition;
			Volumes = volumes;
			allSection = makeAllSection(volumes, bookAudition);
			loadedPath = xmlPath;
			loadedBookId = bookId;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static Volume getVolume(Element e) {
		Volume v = new Volume();
		v.id = e.getAttribute("id");
		v.name = e.getAttribute("name");
		v.link = e.getAttribute("link");
		v.Chapters = new ArrayList<Chapter>();
		NodeList list = e.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				v.Chapters.add(getChapter((Element) list.item(i)));
			}
		}
		return v;
	}

	private static Chapter getChapter(Element e) {
		Chapter c = new Chapter();
		c.id = e.getAttribute("id");
		c.name = e.getAttribute("name");
		c.link = e.getAttribute("link");
		c.flag = isFlag(e.getAttribute("flag"));
		c.Sections = new ArrayList<Section>();
		NodeList list = e.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element s = (Element) list.item(i);
				Section section = new Section();
				section.id = s.getAttribute("id");
				// getTextContent joins the text of all descendants, and surrounding whitespace is
				// trimmed.
				section.name = s.getTextContent() == null ? "" : s
						.getTextContent().trim();
				section.link = s.getAttribute("link");
				section.flag = isFlag(s.getAttribute("flag"));
				c.Sections.add(section);
			}
		}
		return c;
	}

	private static boolean isFlag(String flag) {
		return "1".equals(flag) || "true".equalsIgnoreCase(flag);
	}

	private static boolean notNull(String s) {
		// Rejects null, blank and the literal string "null": " " and "null" are both false, while
		// "x" is true.
		return s != null && s.trim().length() > 0 && !"null".equals(s);
	}

	/**
	 * 按目录页的顺序排出所有页面：有链接的卷（无章时）、有链接而无带名称节的章、其余每个带名称的节。
	 * 免费规则与目录页相同：每一章占一个试读名额，无章但有链接的卷也占一个。
	 */
	private static List<Section> makeAllSection(List<Volume> volumes,
			String audition) {
		List<Section> result = new ArrayList<Section>();
		// An empty or non-numeric audition leaves manyFree at 0, so no page is free. Example:
		// audition "2" with three named chapters makes chapter 1 free (2 > 0) and chapter 2 free
		// (1 > 0), but not chapter 3 (0).
		int manyFree = 0;
		try {
			manyFree = Integer.parseInt(audition);
		} catch (Exception e) {
		}
		for (Volume v : volumes) {
			// A named volume with a link gets its own page (type 1) ahead of its chapters, whether
			// or not it has any. It uses up a free slot only in the no-chapter case after the
			// loop.
			if (notNull(v.name) && notNull(v.link)) {
				Section s = new Section();
				s.id = v.id;
				s.chapterId = v.id;
				s.name = v.name;
				s.ChapterName = v.name;
				s.VolumeName = v.name;
				s.link = v.link;
				s.type = 1;
				s.isFree = manyFree > 0;
				s.setPiece_id(v.id);
				result.add(s);
			}
			for (Chapter c : v.Chapters) {
				// An unnamed chapter uses up a free slot but contributes no pages, not even for
				// its named sections.
				if (!notNull(c.name)) {
					manyFree--;
					continue;
				}
				boolean hasNamedSection = false;
				// The parsed Section objects themselves are filled in and added, not copies, so
				// they are the same instances held in Volumes.
				for (Section s : c.Sections) {
					if (notNull(s.name)) {
						hasNamedSection = true;
						s.chapterId = c.id;
						s.ChapterName = c.name;
						s.VolumeName = v.name;
						s.type = 0;
						s.isFree = manyFree > 0;
						s.setPiece_id(v.id);
						result.add(s);
					}
				}
				// The chapter becomes its own page (type 2) only when none of its sections had a
				// usable name.
				if (!hasNamedSection && notNull(c.link)) {
					Section s = new Section();
					s.id = c.id;
					s.chapterId = c.id;
					s.name = c.name;
					s.ChapterName = c.name;
					s.VolumeName = v.name;
					s.link = c.link;
					s.flag = c.flag;
					s.type = 2;
					s.isFree = manyFree > 0;
					s.setPiece_id(v.id);
					result.add(s);
				}
				// The count drops once per named chapter after all its pages are added, so every
				// page of a chapter shares one isFree value.
				manyFree--;
			}
			if (v.Chapters.size() == 0 && notNull(v.link)) {
				manyFree--;
			}
		}
		return result;
	}

	public List<Section> getAllSection() {
		return allSection;
	}

	/**
	 * 该节的第page页是否存在
	 */
	public static boolean SectionHtmlPageexExist(Context context, int html,
			int page) {
		// A missing list, a negative argument or an index past the end all give false rather than
		// throwing.
		List<Section> sections = getInstance().getAllSection();
		if (sections == null || html < 0 || page < 0 || sections.size() <= html) {
			return false;
		}
		List<PageRead> pageReads = sections.get(html).getPageReads(context);
		return pageReads != null && pageReads.size() > page;
	}

	/**
	 * 释放当前节及前后节以外的标签
	 */
	public void clearSectionLabels(int html) {
		for (int i = 0; i < allSection.size(); i++) {
			// Keeps labels only for indexes html-1 through html+1: for html 5, sections 4, 5 and 6
			// keep theirs.
			if (i < html - 1 || i > html + 1) {
				allSection.get(i).clearLabels();
			}
		}
	}

	/**
	 * 全书阅读进度（百分数，不带%）
	 */
	public String getProgress(Context context, int html, int page) {
		if (allSection == null || allSection.size() == 0 || html < 0) {
			return "0";
		}
		// When the page count is unknown or html is past the end, the section counts as fully
		// read.
		float inSection = 1;
		if (html < allSection.size()) {
			List<PageRead> pageReads = allSection.get(html).getPageReads(
					context);
			if (pageReads != null && pageReads.size() > 0) {
				// Example: page 1 of 4 pages in section 3 of 10 gives inSection 0.5, so the result
				// is (3+0.5)*100/10 = 35.0.
				inSection = (float) (page + 1) / pageReads.size();
			}
		}
		float progress = (html + inSection) * 100 / allSection.size();
		// An html at or beyond the list size can push the value past 100, hence the cap.
		if (progress > 100) {
			progress = 100;
		}
		return new DecimalFormat("0.0").format(progress);
	}
}
