/*
 * Activates a course package zip for one device. upZip picks the package config whose course id
 * matches, then doNewZips unpacks the zip beside its folder and copies the images out. It then
 * decrypts timepoint.xml and paper.xml, re-encrypts paper.xml with the device id, and turns
 * videofile.key into videofile.dat using a key fetched from the server. Only when that succeeds
 * does it record the activation and delete the zip and leftovers. checkHasZip is a separate
 * pre-check for whether the stored import folder holds any .zip files.
 */
package com.obdera.frame.cwarepackage.activate;

import android.content.Context;
import android.os.Environment;

import com.obdera.R;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.paper.PaperUtil;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.DES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipActivateUtil {

	private static final String TAG = "ZipActivateUtil";

	/**
	 * Rewritten on every upZip call that finds configs, so it reflects whether the last processed
	 * zip path contained the fixed marker substring.
	 */
	private static boolean isChinaaccMobile;

	public static boolean upZip(String zippathfile, String cwID,
			String android_id) {

		boolean isSuccess = false;
		if (StringUtil.isEmpty(zippathfile)) {
			Logger.e(TAG, "压缩包路径为空!");
			return isSuccess;
		}
		// A null result ends the call with false; an empty list skips the size check and also
		// yields false.
		List<Config> configs = ConfigParser.getNewConfigs(zippathfile);
		if (configs == null) {
			return isSuccess;
		}

		int size = configs.size();
		if (size > 0) {
			Logger.i(TAG, "Config数量为" + size);
			if (zippathfile.contains("chinaaccmobile")) {
				isChinaaccMobile = true;
			} else {
				isChinaaccMobile = false;
			}
			// Returns null when no config matches, leaving isSuccess false.
			Config config = getConfigByCwareID(configs, cwID);
			if (config != null) {
				// The work directory is two levels above the zip, e.g. "/sd/a/vid/p.zip" gives
				// videoDir "/sd/a/vid" and workdir "/sd/a", so the path needs at least two '/'
				// separators.
				String videoDir = zippathfile.substring(0,
						zippathfile.lastIndexOf("/"));
				String workdir = videoDir
						.substring(0, videoDir.lastIndexOf("/"));
				isSuccess = doNewZips(config, workdir, zippathfile, android_id);
			}
		}
		Logger.i(TAG, "解压课件包的结果为" + isSuccess);
		return isSuccess;

	}

	/**
	 * Any exception along the way is logged and returns false, and files already written stay on
	 * disk.
	 */
	public static boolean doNewZips(Config config, String workdir,
			String zippathfile, String android_id) {
		boolean isok = false;
		String videodir = workdir + File.separator
				+ StringUtil.formatVid(config.getVideoId());
		// The zip is expected to unpack into a subfolder named after the course id; timepoint.xml
		// and paper.xml are read from there.
		String zipPath = videodir + File.separator + config.getCwId();
		FileUtil.createFolder(videodir);
		try {

			// Extraction must come first, because moveImg and the XML reads all depend on the
			// unpacked files.
			upzipCwarepacakge(videodir, zippathfile);
			moveImg(videodir, config.getCwId());
			// 拷贝timepoint.xml
			String timepoint = DES.decryptWithNo(
					XmlUtil.parseInputStream(new FileInputStream(new File(
							zipPath, "timepoint.xml"))), "E4HD9h4D");
			FileOutputStream out = new FileOutputStream(videodir + File.separator
					+ "timepoint.xml");
			out.write(timepoint.getBytes());
			out.close();
			// 拷贝paper.xml
			String paper = DES.decryptWithNo(XmlUtil
					.parseInputStream(new FileInputStream(new File(zipPath,
							"paper.xml"))), "E4HD9h4D");
			// The paper text is rewritten relative to videodir before AES encryption keyed by
			// android_id.
			paper = PaperUtil.replaceWithImport(paper, videodir);
			paper = AES.encrypt(android_id, paper);
			out = new FileOutputStream(videodir + File.separator + "paper.xml");
			out.write(paper.getBytes());
			out.close();
			// 通过getCwareKey接口 用AES加密videofile.key为 videofile.dat
			boolean isEnc = encryptVideoFile(config.getCwId(), videodir, android_id);
			if (isEnc) {
				ActivatePreference
						.getInstance_2()
						.write(config.getCwareId()
								+ StringUtil.formatVid(config.getVideoId()),
								android_id);
				isok = true;
				// Cleanup runs only on success, so a failed run leaves the zip in place to be
				// processed again.
				deleteFilesAfterActivate(zippathfile, videodir);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "解压并处理课件包异常" + e.toString());

		}
		return isok;
	}

	/**
	 * Removes the zip, the plain videofile.key and version.xml, then every subdirectory of
	 * videodir except img, including the unpacked course folder.
	 */
	private static void deleteFilesAfterActivate(String zippathfile,
			String videodir) {
		// 解压成功后删除zip
		FileUtil.delete(zippathfile);
		// 删除videofile.key
		FileUtil.delete(videodir + File.separator + "videofile.key");
		// 删除version.xml
		FileUtil.delete(videodir + File.separator + "version.xml");
		// 删除img以外的文件夹
		File[] img = new File(videodir).listFiles();
		for (File str : img) {
			if (str.isDirectory() && !str.getName().equals("img")) {
				FileUtil.delete(str.getAbsolutePath());
			}
		}
	}

	// 压缩包解压
	public static void upzipCwarepacakge(String targetPath, String zipPath)
			throws IOException, FileNotFoundException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry z = null;
		while ((z = in.getNextEntry()) != null) {
			String name = z.getName();
			if (z.isDirectory()) {
				// Drops the trailing slash of directory entries, e.g. "cw1/img/" becomes
				// "cw1/img"; mkdir creates only the last level, so parents must already exist from
				// earlier entries.
				name = name.substring(0, name.length() - 1);
				File f = resolveEntry(targetPath, name);
				f.mkdir();
			} else {
				File f = resolveEntry(targetPath, name);
				f.createNewFile();
				FileOutputStream out = new FileOutputStream(f);
				int c;
				byte[] b = new byte[1024];
				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((c = in.read(b)) != -1) {
					out.write(b, 0, c);
					out.flush();
				}
				out.close();
			}
		}
		in.close();
	}

	/**
	 * Compares canonical paths, e.g. target "/sd/v" with name "../x" resolves to "/sd/x" and
	 * throws, aborting the whole extraction; appending the separator keeps a sibling such as
	 * "/sd/v2" from passing the prefix test.
	 */
	private static File resolveEntry(String targetPath, String name)
			throws IOException {
		String basePath = new File(targetPath).getCanonicalPath();
		File f = new File(targetPath + File.separator + name);
		String path = f.getCanonicalPath();
		if (!path.equals(basePath)
				&& !path.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside target folder: " + name);
		}
		return f;
	}

	// 将img图片移到视频目录下
	private static void moveImg(String targetPath, String cwareId) {
		File file = new File(targetPath + File.separator
				+ cwareId);
		File[] img_files = file.listFiles();
		FileInputStream fi;
		FileOutputStream out = null;
		try {
			for (File img : img_files) {
				if (img.isDirectory() && img.getName().equals("img")) {
					// targetPath is reassigned here, so later iterations build on the img path.
					targetPath = targetPath + File.separator
							+ img.getName();
					File new_img = new File(targetPath);
					new_img.mkdir();
					File[] childs = img.listFiles();
					for (File child : childs) {
						File one_img = new File(targetPath + File.separator
								+ child.getName());
						one_img.createNewFile();
						out = new FileOutputStream(one_img);
						fi = new FileInputStream(child);
						int c;
						byte[] b = new byte[1024];
						while ((c = fi.read(b)) != -1) {
							out.write(b, 0, c);
							out.flush();
						}
						out.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "移动img文件夹异常" + e.toString());
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Config getConfigByCwareID(List<Config> configs, String cwID) {
		if (configs == null) {
			return null;
		} else if (!StringUtil.isNotNull(cwID) || !StringUtil.isNotNull(cwID)) {
			return null;
		}
		int size = configs.size();
		for (int i = 0; i < size; i++) {
			Config config = configs.get(i);
			String cwId = cwID.trim();
			// Both ids are trimmed before comparing, so surrounding spaces on either side still
			// match.
			if (cwId.equals(config.getCwId().trim())) {
				return config;
			}
		}
		return null;
	}

	/**
	 * 把课件的视频文件加密
	 * 
	 * @param videodir
	 *            videofile的根文件夹
	 */
	private static boolean encryptVideoFile(String cwId, String videodir,
			String android_id) {
		if (StringUtil.isEmpty(cwId) || StringUtil.isEmpty(videodir)) {
			return false;
		}
		// The request carries the course id, an MD5 digest of the id plus a fixed suffix, and a
		// random long that makes each URL distinct.
		String cwareapi = BaseConfig.getInstance().getConfig().getProperty("cwareapi");
		String pkey = MD5.getMD5(cwId + "CWARE_KEY_SALT");
		String random = String.valueOf(new Random().nextLong());
		String url = cwareapi + "/Course/getCwareKey" + "?cwId=" + cwId
				+ "&Mkey=" + pkey + "&random=" + random;
		Logger.i(TAG, "获取加密key的url=" + url);
		String key;
		try {
			URL URL = new URL(url);
			URLConnection connection = URL.openConnection();
			// Only the connect timeout is set, at five seconds.
			connection.setConnectTimeout(5000);
			InputStream is = connection.getInputStream();
			if (is == null) {
				return false;
			}
			// The key is the parsed response body; network or parse errors return false.
			key = XmlUtil.parseInputStream(is);
		} catch (Exception e) {
			Logger.e(TAG, "获取解密key失败" + e.toString());
			e.printStackTrace();
			return false;
		}

		boolean isEncrySuccess = false;
		// An empty key returns false and no videofile.dat is written.
		if (StringUtil.isNotNull(key)) {
			Logger.i(TAG, "cwId=" + cwId);
			File videoFile = new File(videodir, "videofile.key");
			// videofile.key must sit directly in videodir, so the zip is expected to carry it at
			// that level.
			File saveFile = new File(videodir, "videofile.dat");
			isEncrySuccess = AES.encryptFileWithImport(videoFile, saveFile,
					key, android_id);
		}
		return isEncrySuccess;
	}

	/**
	 * Returns true only when the network is up, external storage is mounted, and the stored import
	 * path exists and holds at least one .zip file. Most messages appear only when isTip is set,
	 * but the storage message always shows.
	 */
	public static boolean checkHasZip(Context context, Boolean isTip) {
		boolean hasNew = false;
		if (!NetUtil.detectAvailable(context)) {
			if (isTip) {
				MyToast.showAtCenter(context, R.string.no_internet);
			}
			return hasNew;
		} else if (!SDCardUtil.detectEXTSDMounted()) {
			MyToast.showLong(context, R.string.global_please_insert_sdcard);
			return hasNew;
		} else {

			String zippath = BaseConfig.getInstance().getConfig().getProperty("zippath");
			String sd = Environment.getExternalStorageDirectory().getPath();
			// 激活包路径
			zippath = sd + File.separator + zippath;
			String importPath = ActivatePreference.getInstance_2()
					.readImportPath(zippath);
			if (!StringUtil.isNotNull(importPath)) {
				if (isTip) {
					MyToast.showAtCenter(context,
							importPath + "导入路径错误");
				}
				Logger.i(TAG, "导入路径为空");
			} else {
				File importDir = new File(importPath);
				if (importDir.exists()) {
					File[] zipCount = new File(importPath)
							.listFiles(FileUtil.getFileExtensionFilter(".zip"));
					if (zipCount.length > 0) {
						hasNew = true;
					} else {
						if (isTip) {
							MyToast.showAtCenter(context,
									importPath + "下没有课件包");
						}
					}
				} else {
					if (isTip) {
						MyToast.showAtCenter(context,
								importPath + "导入路径不存在");
					}
				}

			}

		}
		return hasNew;
	}
}
