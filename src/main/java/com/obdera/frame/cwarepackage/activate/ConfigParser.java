/*
 * Opens a zip archive, reads its root version.xml and turns each config element into a Config
 * holding three ids. Failures return null with a log line, and the archive goes to FileUtil.close
 * on every path.
 */
package com.obdera.frame.cwarepackage.activate;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取课件包根目录的version.xml：
 * &lt;configs&gt;&lt;config&gt;&lt;cwId&gt;…&lt;/cwId&gt;&lt;cwareId&gt;…&lt;/cwareId&gt;&lt;videoId&gt;…&lt;/videoId&gt;&lt;/config&gt;…&lt;/configs&gt;
 */
public class ConfigParser {
	private static final String TAG = "ConfigParser";

	/**
	 * 课件包中的配置列表，读取失败返回null
	 */
	public static List<Config> getNewConfigs(String zipPath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			ZipEntry entry = zip.getEntry("version.xml");
			// A missing entry gets the same null as a parse error; only the log message differs.
			if (entry == null) {
				Logger.e(TAG, "课件包中没有version.xml");
				return null;
			}
			NodeList items = XmlUtil.parseString(XmlUtil.parseInputStream(zip.getInputStream(entry)))
					.getDocumentElement().getElementsByTagName("config");
			List<Config> configs = new ArrayList<Config>();
			// No config elements gives an empty list, not null; two give two entries in document
			// order.
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				Config config = new Config();
				config.setCwId(text(item, "cwId"));
				config.setCwareId(text(item, "cwareId"));
				config.setVideoId(text(item, "videoId"));
				configs.add(config);
			}
			return configs;
		} catch (Exception e) {
			Logger.e(TAG, "读取课件包配置失败" + e.toString());
			return null;
		} finally {
			FileUtil.close(zip);
		}
	}

	private static String text(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		// All descendants are searched, so the first match in document order wins; its text is
		// trimmed, and a missing element yields an empty string.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}
}
