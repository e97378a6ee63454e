/*
 * Unpacks a zip archive into a target folder, skipping any entry whose resolved path would land
 * outside that folder, and offers helpers that work on the unpacked book. Decompress makes sure
 * the folder exists and hands off to upzip, which streams each entry to disk. Decryption walks a
 * folder tree and has encHtml rewrite each file in place with its DES-decrypted text. getVolume,
 * getChapter and getSection turn a volume XML node into a Volume → Chapter → Section tree, passing
 * each parent's name down so every Section records its chapter and volume.
 */
package com.obdera.chinaacc.ebook.read.util;

import com.obdera.chinaacc.ebook.read.entity.Chapter;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Volume;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 导入zip格式的压缩文件，解压到指定文件夹.
 */
public class ZipImportUtil {
	private final static String key0 = "<DES_KEY>";
	private final static String android_key = "aaaaaaaaaaaa";
	private final static String key = "<DES_KEY>";

	/**
	 * 
	 * @param zipFile
	 *            压缩文件的全路径
	 * @param path
	 *            解压后的文件存放的位置
	 * @return 解压失败（压缩文件不在或中途出错）时为false
	 */
	public static boolean Decompress(String zipFile, String path, String key) {

		// The folder and any missing parents are created before extraction so upzip can write into
		// it; an existing folder is left as is, and the result is exactly upzip's.
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return upzip(zipFile, path);

	}

	/**
	 * 解密每个文件，解密HTML文件
	 * @param file 文件夹或是Html文件
	 */
	private static void Decryption(File file, String key) {
		// Depth-first: each directory recurses into every child, and each plain file is decrypted
		// in place by encHtml with the same key.
		if (file.isDirectory()) {
			File[] listFile = file.listFiles();
			for (File f : listFile) {
				Decryption(f, key);
			}
		} else {
			encHtml(file.getAbsolutePath(), key);
		}

	}

	/**
	 * 解压缩一个文件
	 * 
	 * @param zipFile
	 *            压缩文件的路径
	 * @param path
	 *            解压缩文件存放的路径
	 */
	private static boolean upzip(String zipFile, String path) {
		try {

			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			// 条目解压后必须位于目标目录之内
			String basePath = new File(path).getCanonicalPath() + File.separator;
			ZipEntry ze;
			// Each getNextEntry call positions the stream at the start of that entry's data; null
			// means the archive has no more entries.
			while ((ze = zin.getNextEntry()) != null) {
				String name = ze.getName();
				if (ze.isDirectory()) {
					// Directory entry names end with a slash, so the last character is dropped,
					// e.g. "img/" becomes "img".
					name = name.substring(0, name.length() - 1);
					File folder = new File(path + File.separator + name);
					// getCanonicalPath resolves ".." parts, so an entry such as "../x" resolves
					// outside basePath and is skipped; extraction carries on with the remaining
					// entries.
					if (!folder.getCanonicalPath().startsWith(basePath)) {
						continue;
					}
					// mkdirs also creates parents that have no entry of their own or come later.
					folder.mkdirs();
				} else {
					File file = new File(path + File.separator + name);
					if (!file.getCanonicalPath().startsWith(basePath)) {
						continue;
					}
					// Missing parent folders are created first, since an archive may list a file
					// before its folder or have no folder entries at all.
					file.getParentFile().mkdirs();
					// createNewFile just returns false for an existing file, and the output stream
					// then truncates it, so a repeated entry name overwrites the earlier copy.
					file.createNewFile();
					FileOutputStream fout = new FileOutputStream(file);
					int ch;
					byte[] buffer = new byte[1024];
					// read returns -1 at the end of the current entry, not of the archive, so this
					// loop copies one entry in chunks of up to 1024 bytes.
					while ((ch = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, ch);
						fout.flush();
					}
					fout.close();
				}
			}
			// True is returned only after every entry has been read; any exception is printed and
			// gives false, and files already written stay on disk.
			zin.close();
			return true;
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the whole file as one string through XmlUtil, decrypts it with DesUtil and the key,
	 * then replaces the file with the result. If reading or decrypting throws, the file is
	 * untouched, because deletion happens only after both succeed. getBytes uses the platform
	 * default charset.
	 */
	private static void encHtml(String path, String key) {
		try {
			String content = XmlUtil.parseInputStream(new FileInputStream(new File(path)));
			content = DesUtil.decrypt(content, key);
			File file = new File(path);
			if (file.exists())
				file.delete();
			// The decrypted text is written only when createNewFile reports that it created the
			// file.
			if (file.createNewFile()) {
				FileOutputStream outstream = new FileOutputStream(path);
				outstream.write(content.getBytes());
				outstream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Derives a key string from the name through MD5.getMD5; the same name always yields the same
	 * key.
	 */
	public static String getKey(String name) {
		return MD5.getMD5(name);

	}

	/**
	 * Only the id, name and link attributes are read; any others are ignored. Attributes are read
	 * before the children, so v.name is set by the time it is passed to each chapter. Only element
	 * children become chapters; text and comment nodes such as whitespace between tags are
	 * skipped.
	 */
	private static Volume getVolume(Node volume) {
		Volume v = new Volume();
		NamedNodeMap attrs = volume.getAttributes();
		NodeList list = volume.getChildNodes();
		v.Chapters = new ArrayList<Chapter>();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				if ("id".equals(attrs.item(i).getNodeName())) {
					v.id = attrs.item(i).getNodeValue();
				} else if ("name".equals(attrs.item(i).getNodeName())) {
					v.name = attrs.item(i).getNodeValue();
				} else if ("link".equals(attrs.item(i).getNodeName())) {
					v.link = attrs.item(i).getNodeValue();
				}
			}
		}
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				v.Chapters.add(getChapter(list.item(i), v.name));
		}
		return v;
	}

	/**
	 * Works like getVolume one level down: it fills id, name and link, then builds a Section from
	 * each element child, passing both its own name and the volume name.
	 */
	private static Chapter getChapter(Node chapter, String name) {
		Chapter c = new Chapter();
		NamedNodeMap attrs = chapter.getAttributes();
		NodeList list = chapter.getChildNodes();
		c.Sections = new ArrayList<Section>();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				if ("id".equals(attrs.item(i).getNodeName())) {
					c.id = attrs.item(i).getNodeValue();
				} else if ("name".equals(attrs.item(i).getNodeName())) {
					c.name = attrs.item(i).getNodeValue();
				} else if ("link".equals(attrs.item(i).getNodeName())) {
					c.link = attrs.item(i).getNodeValue();
				}
			}
		}
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				c.Sections.add(getSection(list.item(i), c.name, name));
		}
		return c;
	}

	/**
	 * 解析小节节点.
	 * 
	 * @param toc
	 *            小节对应的节点
	 * @param ChapterName
	 *            所属章的名称
	 * @param volumeName
	 *            所属卷的名称
	 * @return 小节对象，节点不是元素时返回null
	 */
	private static Section getSection(Node toc, String ChapterName, String volumeName) {
		// s.name is the node's full text content, including text from any nested elements. The
		// only caller in this file, getChapter, passes element nodes alone, so the null return is
		// not reached from there.
		if (toc.getNodeType() == Node.ELEMENT_NODE) {
			Section s = new Section();
			s.name = toc.getTextContent();
			s.ChapterName = ChapterName;
			s.VolumeName = volumeName;
			NamedNodeMap attrs = toc.getAttributes();
			if (attrs != null) {
				for (int i = 0; i < attrs.getLength(); i++) {
					if ("id".equals(attrs.item(i).getNodeName())) {
						s.id = attrs.item(i).getNodeValue();
					} else if ("link".equals(attrs.item(i).getNodeName())) {
						s.link = attrs.item(i).getNodeValue();
					}
				}
			}
			return s;
		}
		return null;
	}
}
