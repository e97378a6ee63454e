/*
 * Prefetches one section's HTML into the local book folder on a background thread without
 * reporting back. The file name is the last path segment of section.link. If that file is missing,
 * the content is fetched from the member API, saved encrypted for bought books, and the images it
 * references are downloaded. Both this task and GetHtmlContentTask lock on the Section object. A
 * foreground load of the same Section instance therefore waits for a running prefetch and then
 * finds the file on disk.
 */
package com.obdera.chinaacc.ebook.read.task;

import android.app.Activity;

import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.read.util.DesUtil;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.ImageUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GetHtmlContentBackTask extends Thread {

	private boolean isBuy;

	private Section section;

	private String name;
	private String path;
	@SuppressWarnings("unused")
	private Activity context;

	public GetHtmlContentBackTask(Activity context, boolean isBuy, Section section) {
		this.isBuy = isBuy;
		this.section = section;
		// For example, a link of a/b/htm/c.htm gives name c.htm. Without a link, name stays null
		// and run does nothing.
		if (section != null && section.link != null) {
			path = section.link;
			String[] strs = path.split("/");
			if (strs != null && strs.length > 0) {
				name = strs[strs.length - 1];
			}
		}
		this.context = context;
	}

	@Override
	public void run() {
		// While the lock is held, only one task fetches and writes this section at a time.
		synchronized (section) {
			if (StringUtil.isNotNull(name)) {
				File file = new File((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId + "/htm/"
						+ name);
				// An existing file is never refetched, so a stale or partial file stays until it
				// is removed.
				if (file == null || !file.exists()) {
					getFileContent();
				}
				super.run();
			}

		}

	}

	/**
	 * Returns the fetched content, or null when the request, the JSON or the response code fails.
	 * Writing the file and downloading images are side effects, and their errors are only printed
	 * or swallowed.
	 */
	private String getFileContent() {
		Map<String, String> map = new HashMap<String, String>();
		String uid = PageExtra.getUid();
		String time = DateUtil.getString(new Date());
		String sectinID;
		// A section that is the chapter itself sends an empty sectionID, and that empty value also
		// goes into the signature.
		if (section.chapterId == section.id) {
			sectinID = "";
		} else {
			sectinID = section.id;
		}
		// The request signature is an MD5 over uid, book id, chapter id, section id, timestamp and
		// personal key in that order. Changing the order or any value changes pkey.
		String pkey = MD5.getMD5Asp(uid + ReadActivity.cruBookId + section.chapterId + sectinID + time + PathUtil.getPersonkey());
		map.put("pkey", pkey);
		map.put("uid", uid);
		map.put("time", time);
		map.put("ebookID", ReadActivity.cruBookId);
		map.put("chapterID", section.chapterId);
		map.put("sectionID", sectinID);
		String json = AppUtil.getWithString(PathUtil.getMemberApi() + "/mobile/bookshop/getFileContext.shtm", map);
		String content = null;

		if (StringUtil.isNotNull(json)) {
			try {
				JSONObject obj = new JSONObject(json);

				String code = obj.getString("code");

				// Only code "1" yields content. Any other code leaves content null, so nothing is
				// written.
				if ("1".equals(code)) {
					content = obj.getString("fileContext");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (StringUtil.isNotNull(content)) {
			File file = new File((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId + "/htm/" + name);
			BufferedOutputStream outputStream = null;
			try {
				// An existing file is not overwritten, and the stream is closed only on the
				// success path.
				if (!file.exists()) {
					File mdir = new File((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId + "/htm");
					mdir.mkdirs();
					file.createNewFile();
					outputStream = new BufferedOutputStream(new FileOutputStream(file));
					// Bought books are stored encrypted with Constants.ANDROID_ID as the key, and
					// free books as plain text. The bytes use the platform default charset.
					String temp = isBuy ? DesUtil.encrypt(content, Constants.ANDROID_ID) : content;
					outputStream.write(temp.toString().getBytes());
					outputStream.flush();
					outputStream.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// 如果图片文件夹没有创建 则创建
		File mdir = new File((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId + "/Images");
		// The Images folder is created even when no content came back.
		if (!mdir.exists()) {
			mdir.mkdirs();
		}
		if (StringUtil.isNotNull(content)) {

			// Matches each img tag case-insensitively so that its src can be extracted.
			Pattern reImg = Pattern.compile("(<[I|i][M|m][g|G][^>]*>)");
			Matcher mth = reImg.matcher(content);

			while (mth.find()) {
				try {
					String s1 = mth.group(0);
					int wz = s1.indexOf("src");
					int wz1 = s1.indexOf("../", wz);
					int jx = s1.indexOf("\"", wz1);
					// The relative path runs from just after the first "../" following src up to
					// the next quote. For example, <img src="../Images/a.png"> gives Images/a.png.
					// A tag that cannot be parsed throws and is skipped.
					s1 = s1.substring(wz1 + 3, jx);
					String bookDir = (isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId;
					if (!isInsideDir(bookDir, s1)) {
						continue;
					}
					// The remote base is the part of section.link before the first "htm". For
					// example, a/b/htm/c.htm gives a/b/, so the image is fetched from
					// a/b/Images/a.png and saved under the same relative path in the book folder.
					String []str =section.link.split("htm");
					String pt=str[0];
					ImageUtil.download(pt +s1, bookDir + "/" + s1);
				} catch (Exception e) {
				}

			}

		}

		return content;
	}

	/**
	 * Resolves both paths canonically and requires the target to lie strictly below the base. For
	 * example, with base /b, Images/a.png gives /b/Images/a.png, which is accepted, and ../x.png
	 * gives /x.png, which is rejected.
	 */
	private static boolean isInsideDir(String baseDir, String relative) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, relative).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}

}
