// Replacement server: its read-only data (majors, question types, books, apps) from stubs/server/data.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务器的数据（只读）：专业、题型、图书（目录、正文、图片、试题、书评）、推荐应用。
 * 数据目录的结构见 stubs/server/data/README.txt。
 */
final class Data {

	/** 专业 */
	static final class Major {
		String id, name, color;
		int seq;
	}

	/** 题型 */
	static final class QuesType {
		String id, name, viewType, viewTypeName;
	}

	/** 目录中可读的一页（卷、章或节），与阅读器排出的页面一致 */
	static final class Page {
		String chapterId, sectionId, chapterName, sectionName, file;
		boolean free;
	}

	/** 试题 */
	static final class Question {
		String id, bookId, chapterId, sectionId, typeId, content, answer, analysis;
		List<String[]> options = new ArrayList<String[]>();
		int seq;
	}

	static final class Book {
		String id;
		Properties p = new Properties();
		File dir;
		String listXml;
		/** 键为 chapterID + "/" + sectionID（章页或卷页的sectionID为空） */
		Map<String, Page> pages = new LinkedHashMap<String, Page>();
		List<Question> questions = new ArrayList<Question>();
		List<String[]> reviews = new ArrayList<String[]>();
		byte[] zip;

		String get(String key) {
			return p.getProperty(key, "");
		}

		boolean hasChapter(String chapterId) {
			for (Page pg : pages.values()) {
				if (pg.chapterId.equals(chapterId)) {
					return true;
				}
			}
			return false;
		}

		/** 下载用的zip：list.xml、htm/、Images/，每次相同的字节 */
		synchronized byte[] zip() throws IOException {
			if (zip == null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(bos);
				addFile(zos, "list.xml", new File(dir, "list.xml"));
				for (String sub : new String[] { "htm", "Images" }) {
					File d = new File(dir, sub);
					String[] names = d.list();
					if (names == null) {
						continue;
					}
					Arrays.sort(names);
					ZipEntry de = new ZipEntry(sub + "/");
					de.setTime(0);
					zos.putNextEntry(de);
					zos.closeEntry();
					for (String n : names) {
						addFile(zos, sub + "/" + n, new File(d, n));
					}
				}
				zos.close();
				zip = bos.toByteArray();
			}
			return zip;
		}

		private static void addFile(ZipOutputStream zos, String name, File f) throws IOException {
			ZipEntry e = new ZipEntry(name);
			e.setTime(0);
			zos.putNextEntry(e);
			zos.write(Files.readAllBytes(f.toPath()));
			zos.closeEntry();
		}
	}

	final Properties server = new Properties();
	final List<Major> majors = new ArrayList<Major>();
	final Map<String, QuesType> quesTypes = new LinkedHashMap<String, QuesType>();
	final Map<String, Book> books = new LinkedHashMap<String, Book>();
	final Map<String, Question> questions = new LinkedHashMap<String, Question>();
	/** 推荐应用：appId|packageName|appName|appNameRecommend|platform|siteName|downloadlink|appUrl|orderShow */
	final List<String[]> apps;
	/** 推荐应用的图标：data/icons/ */
	final File icons;

	Data(File dir) throws Exception {
		icons = new File(dir, "icons");
		load(server, new File(dir, "server.properties"));
		for (String[] f : lines(new File(dir, "majors.txt"))) {
			Major m = new Major();
			m.id = f[0];
			m.name = f[1];
			m.color = f[2];
			m.seq = Integer.parseInt(f[3]);
			majors.add(m);
		}
		for (String[] f : lines(new File(dir, "questypes.txt"))) {
			QuesType t = new QuesType();
			t.id = f[0];
			t.name = f[1];
			t.viewType = f[2];
			t.viewTypeName = f[3];
			quesTypes.put(t.id, t);
		}
		apps = lines(new File(dir, "apps.txt"));
		File[] bookDirs = new File(dir, "books").listFiles(File::isDirectory);
		Arrays.sort(bookDirs);
		for (File bd : bookDirs) {
			Book b = new Book();
			b.dir = bd;
			load(b.p, new File(bd, "book.properties"));
			b.id = b.get("productID");
			b.listXml = new String(Files.readAllBytes(new File(bd, "list.xml").toPath()), StandardCharsets.UTF_8);
			readPages(b);
			for (String[] f : lines(new File(bd, "reviews.txt"))) {
				b.reviews.add(f);
			}
			int seq = 0;
			for (String[] f : lines(new File(bd, "questions.txt"))) {
				Question q = new Question();
				q.id = f[0];
				q.bookId = b.id;
				q.chapterId = f[1];
				q.sectionId = f[2];
				q.typeId = f[3];
				q.content = f[4];
				q.answer = f[5];
				q.analysis = f[6];
				for (int i = 7; i < f.length; i++) {
					int c = f[i].indexOf(':');
					q.options.add(new String[] { f[i].substring(0, c), f[i].substring(c + 1) });
				}
				q.seq = ++seq;
				b.questions.add(q);
				questions.put(q.id, q);
			}
			books.put(b.id, b);
		}
	}

	/** 按阅读器的规则（BookCatalog）排出页面和免费试读的范围 */
	private static void readPages(Book b) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(b.dir, "list.xml")).getDocumentElement();
		int manyFree = 0;
		try {
			manyFree = Integer.parseInt(root.getAttribute("audition"));
		} catch (NumberFormatException e) {
		}
		for (Element v : children(root)) {
			List<Element> chapters = children(v);
			if (notNull(v.getAttribute("name")) && notNull(v.getAttribute("link"))) {
				addPage(b, v.getAttribute("id"), "", v.getAttribute("name"), "", v.getAttribute("link"), manyFree > 0);
			}
			for (Element c : chapters) {
				if (!notNull(c.getAttribute("name"))) {
					manyFree--;
					continue;
				}
				boolean named = false;
				for (Element s : children(c)) {
					String name = s.getTextContent() == null ? "" : s.getTextContent().trim();
					if (notNull(name)) {
						named = true;
						addPage(b, c.getAttribute("id"), s.getAttribute("id"), c.getAttribute("name"), name,
								s.getAttribute("link"), manyFree > 0);
					}
				}
				if (!named && notNull(c.getAttribute("link"))) {
					addPage(b, c.getAttribute("id"), "", c.getAttribute("name"), "", c.getAttribute("link"), manyFree > 0);
				}
				manyFree--;
			}
			if (chapters.isEmpty() && notNull(v.getAttribute("link"))) {
				manyFree--;
			}
		}
	}

	private static void addPage(Book b, String chapterId, String sectionId, String chapterName, String sectionName,
			String link, boolean free) {
		Page p = new Page();
		p.chapterId = chapterId;
		p.sectionId = sectionId;
		p.chapterName = chapterName;
		p.sectionName = sectionName;
		p.file = link.substring(link.lastIndexOf('/') + 1);
		p.free = free;
		b.pages.put(chapterId + "/" + sectionId, p);
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nl.item(i));
			}
		}
		return list;
	}

	private static boolean notNull(String s) {
		return s != null && s.trim().length() > 0 && !"null".equals(s);
	}

	static void load(Properties p, File f) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(r);
		}
	}

	/** 以 | 分隔的文本行，跳过空行和 # 开头的行；文件不存在时为空 */
	static List<String[]> lines(File f) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		if (!f.exists()) {
			return list;
		}
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#")) {
				continue;
			}
			list.add(t.split("\\|", -1));
		}
		return list;
	}
}
