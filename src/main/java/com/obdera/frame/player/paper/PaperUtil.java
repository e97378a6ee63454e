/*
 * Builds the address of a lecture's notes and rewrites the image paths inside their HTML. Each
 * rewrite finds quoted image paths with a regular expression and swaps each one for an online URL,
 * a local save path or an imported-package path. The online and first download variants then blank
 * out <%...%> markers, hide linked anchors and showchild divs, and strip mouse-over handlers. The
 * download variants return a map holding the rewritten HTML under "html" and a URL-to-local-path
 * map under "map", from which a caller can fetch each image to its path.
 */
package com.obdera.frame.player.paper;

import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperUtil {
	/**
	 * 获取课件讲义的地址格式
	 * 
	 * @param flag
	 *            该讲义是否为基于html2.0的讲义
	 * @param redirectUrl
	 * @param cwareUrl
	 * @param lectureID
	 *            一讲
	 * @param cwareId
	 * @param videoID
	 * @return
	 */
	public static String getPaperUrl(boolean flag, String redirectUrl, String cwareUrl,
			String lectureID, String cwareId, String videoID) {
		// Stays empty when videoID or cwareUrl is empty. With flag set, the bracketed form joins
		// cwareId, the formatted vid and lectureID. Otherwise, for redirect R, cwareUrl C,
		// formatted vid V and lecture 5, the result is RC/kcjzjy/mV.shtm$$5; a cwareUrl containing
		// Netwangxiao also turns the first "class" in R into "classx" and uses .shtmx.
		String paperurl = "";
		if (StringUtil.isNotNull(videoID) && StringUtil.isNotNull(cwareUrl)) {
			String s_vid = StringUtil.formatVid(videoID);
			if (flag) {
				// 新的地址
				paperurl = "[KCJYGET," + cwareId + "," + s_vid + "," + lectureID + ",ISNEW]";
			} else {
				if (cwareUrl.contains("Netwangxiao")) { // Netwangxiao
					redirectUrl = redirectUrl.replaceFirst("class", "classx");
					paperurl = redirectUrl + cwareUrl + "/kcjzjy/m" + s_vid + ".shtmx$$"
							+ lectureID;
				} else { // class
					paperurl = redirectUrl + cwareUrl + "/kcjzjy/m" + s_vid + ".shtm$$" + lectureID;
				}
			}
		}
		Logger.i("PaperUtil", flag + "后台讲义地址为" + paperurl);
		return paperurl;

	}

	/**
	 * 使用正则替换HTML中的路径
	 * 
	 * @param html
	 *            原始的HTML
	 * @param cwareurl
	 *            课程地址
	 * @param reHead
	 *            替换上的文件头
	 * @return 替换成功的HTML
	 */
	public static String replaceWithOnline(String html, String cwareurl, String reHead) {
		try {
			if (StringUtil.isNotNull(html) && StringUtil.isNotNull(cwareurl)) {
				StringBuilder sb = new StringBuilder(html);
				// Group 4 is a quoted path ending in a three-letter image-like extension; group 2
				// holds any run of leading ../ and group 3 the last of them, so group 3 is null
				// exactly when no ../ precedes the path.
				Pattern p = Pattern.compile("\"(((\\.\\./)*)([^\"]+.[g|j][i|p][f|g]))\"");// 获得图片地址
				Matcher m = p.matcher(sb);
				while (m.find()) {
					String savepath = "";
					// 如果路径中带有 ../xxx/xxxx.jpg,就要认为是假路径，直接换为""
					if (m.group(3) != null && m.group(3) != "") {
						savepath = "\"\"  style=\"display:none\"";
					} else {
						String pic = m.group(4);
						// replaceFirst takes a regex, so "." removes the first character, which is
						// the leading dot.
						if (pic.startsWith("./")) {
							// 如果是这种：./pic/xxx.jpg
							savepath = reHead + cwareurl + "/kcjzjy/" + m.group(4).replaceFirst(".", "");
						} else if (pic.startsWith("/")) {
							// 如果是这种：/pic/xxx.jpg
							savepath = reHead + m.group(4);
						} else if (pic.startsWith("http://")) {
							// 如果是这种http://
							savepath = m.group(4);
						} else {
							// 如果是这种：pic/xxx.jpg
							savepath = reHead + cwareurl + "/kcjzjy/" + m.group(4);
						}
					}
					// 获得图片地址的起始点
					int a = m.start();
					int b = m.end();
					// 如果新的路径已经存在了，那么好就好办了，直接替换；
					if (savepath.contains(reHead)) {
						sb.replace(a, b, "'" + savepath + "'");
					} else {
						sb.replace(a, b, savepath);
					}
					// Offsets in sb change after each replacement, so the matcher is rebuilt and
					// searches again from the start.
					m = p.matcher(sb);
				}
				html = sb.toString();
				// 去除<%title%>
				p = Pattern.compile("<%[^%>]+%>");
				// The matcher keeps scanning the string it was built on, while String.replace
				// removes every copy of each hit from html, so repeated hits are harmless.
				m = p.matcher(html);
				while (m.find()) {
					html = html.replace(m.group(), "");
				}
				// 替换<A></A>
				p = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				m = p.matcher(html);
				while (m.find()) {
					// Any <A or <a with a double-quoted href has the href emptied and the anchor
					// hidden.
					html = html.replace(m.group(), "<A href=\"\" style=\"display:none\"");
				}
				// 替换<DIV class="showchild></DIV>
				p = Pattern.compile("<DIV class=showchild");
				m = p.matcher(html);
				while (m.find()) {
					// Only this exact uppercase, unquoted form is hidden.
					html = html.replace(m.group(), "<div class=showchild style=\"display:none\"");
				}
				// 去除蒙板效果
				p = Pattern.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				m = p.matcher(html);
				while (m.find()) {
					html = html.replace(m.group(), "");
				}
				return html;
			} else {
				// Empty html or cwareurl gives an empty string, as does any exception during
				// rewriting.
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("PaperUtil", e.toString());
			return "";
		}
	}

	/**
	 * 使用正则替换HTML中的路径，返回Map对象
	 * 
	 * @param html
	 *            原始的HTML
	 * @param cwareurl
	 *            课程地址
	 * @param reSavePath
	 *            图片的保存目录
	 * @param header
	 *            替换上的文件头
	 * @return Map<String,Object>
	 */
	public static HashMap<String, Object> replaceWithDownload(String html, String cwareurl,
			String reSavePath, String header) {
		// Returns null when html or reSavePath is empty or when rewriting throws; cwareurl is not
		// checked here.
		HashMap<String, Object> m = null;
		try {
			if (StringUtil.isNotNull(html) && StringUtil.isNotNull(reSavePath)) {
				// key是图片地址，value是存放路径
				StringBuilder sb = new StringBuilder(html);
				m = new HashMap<String, Object>();
				HashMap<String, String> map = new HashMap<String, String>();
				// i counts every match, hidden ones included, so numbers can skip: a hidden first
				// image followed by a new URL gives images1.gif.
				int i = 0;
				Pattern p = Pattern.compile("\"(((\\.\\./)*)([^\"]+.[g|j][i|p][f|g]))\"");// 获得图片地址
				Matcher g = p.matcher(sb);
				while (g.find()) {
					String savepath = "";
					String url = "";
					String pic = "";
					// 如果路径中带有 ../xxx/xxxx.jpg,就要认为是假路径，直接换为""
					if (g.group(3) != null && g.group(3) != "") {
						savepath = "\"\"  style=\"display:none\"";
					} else {
						pic = g.group(4);
						if (pic.startsWith("./")) {
							// 如果是这种：./pic/xxx.jpg
							url = header + cwareurl + "/kcjzjy/"
									+ g.group(4).replaceFirst(".", "");
						} else if (pic.startsWith("/")) {
							// 如果是这种：/pic/xxx.jpg
							url = header + g.group(4);
						} else if (pic.startsWith("http://")) {
							// 如果是这种http://
							url = g.group(4);
						} else {
							// 如果是这种：pic/xxx.jpg
							url = header + cwareurl + "/kcjzjy/" + g.group(4);
						}
						// A URL already in map reuses its path, so each image is saved once; for
						// example, two references to U both become reSavePath/images0.gif when U
						// is the first match.
						if (map.get(url) == null || map.get(url) == "") {
							savepath = reSavePath + "/images" + i + ".gif";
							map.put(url, savepath);
						} else {
							savepath = map.get(url);
						}
					}
					// 获得图片地址的起始点
					int a = g.start();
					int b = g.end();

					// 如果新的路径已经存在了，那么好就好办了，直接替换；
					if (savepath.contains(reSavePath)) {
						sb.replace(a, b, "'" + savepath + "'");
					} else {
						sb.replace(a, b, savepath);
					}
					g = p.matcher(sb);
					i++;
				}
				html = sb.toString();
				// 去除<%title%>
				p = Pattern.compile("<%[^%>]+%>");
				g = p.matcher(html);
				while (g.find()) {
					html = html.replace(g.group(), "");
				}
				// 替换<A></A>
				p = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				g = p.matcher(html);
				while (g.find()) {
					html = html.replace(g.group(), "<A href=\"\" style=\"display:none\"");
				}
				// 替换<DIV class="showchild></DIV>
				p = Pattern.compile("<DIV class=showchild");
				g = p.matcher(html);
				while (g.find()) {
					html = html.replace(g.group(), "<div class=showchild style=\"display:none\"");
				}
				// 去除蒙板效果
				p = Pattern.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				g = p.matcher(html);
				while (g.find()) {
					html = html.replace(g.group(), "");
				}
				m.put("html", html);
				m.put("map", map);
				return m;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("PaperUtil", e.toString());
			return null;
		}
	}

	public static HashMap<String, Object> replaceWithDownload(String html, String reSavePath) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		Pattern p = Pattern.compile("[\"|']((http://)([^\"|^']+.[g|j|G|J][i|p|I|P][f|g|F|G]))[\"|']");// 获得图片地址
		Matcher g = p.matcher(html);
		while (g.find()) {
			String savepath = "";
			String url = "";
			url = g.group(1);
			if (map.get(url) == null || map.get(url) == "") {
				String endpath = MD5.getMD5(url);
				savepath = reSavePath + "/" + endpath + ".gif";
				map.put(url, savepath);
			} else {
				savepath = map.get(url);
			}
			html = html.replace(g.group(1), savepath);
		}
		m.put("html", html);
		m.put("map", map);
		return m;
	}

	/**
	 * 导入的课件包：讲义中的本地图片路径换为视频目录下img中的同名文件
	 */
	public static String replaceWithImport(String html, String videodir) {
		// Empty or null html is returned unchanged.
		if (StringUtil.isEmpty(html)) {
			return html;
		}
		Pattern p = Pattern.compile("([\"'])(?!http://)([^\"']*/)?([^\"'/]+\\.(?i:gif|jpg|jpeg|png))\\1");// 获得图片地址
		Matcher g = p.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (g.find()) {
			// quoteReplacement keeps $ or \ in videodir from being read as group references; for
			// example, 'pics/a.PNG' with videodir D becomes 'D/img/a.PNG'.
			g.appendReplacement(sb, Matcher.quoteReplacement(g.group(1) + videodir + "/img/" + g.group(3) + g.group(1)));
		}
		g.appendTail(sb);
		return sb.toString();
	}
}
