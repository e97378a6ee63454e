/*
 * Checks external storage: whether it is mounted writable, and whether a directory or a secondary
 * card root is writable with at least a minimum of free space. Free space is measured through
 * StatFs in whole megabytes.
 */
package com.obdera.lib.utils;

import java.io.File;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD卡状态与空间
 */
public class SDCardUtil {

	/** 下载目录至少要有的空间(MB) */
	private static final int MIN_SPACE_MB = 20;

	/** SD卡已挂载且可写 */
	public static boolean detectAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean detectEXTSDMounted() {
		return detectAvailable();
	}

	/**
	 * 目录所在存储的可用空间是否不少于 minMB
	 */
	public static boolean detectAvailableEXTSD(int minMB, String dir) {
		return getAvailableMB(dir) >= minMB;
	}

	/**
	 * 目录可用：存在(或可创建)、可写且有空间
	 */
	public static boolean detectAvailableDirectory(String dir) {
		if (StringUtil.isEmpty(dir)) {
			return false;
		}
		File file = new File(dir);
		if (!file.exists()) {
			// Creation is only attempted. A failed mkdirs is caught by the isDirectory check
			// below.
			file.mkdirs();
		}
		return file.isDirectory() && file.canWrite()
				&& getAvailableMB(dir) >= MIN_SPACE_MB;
	}

	/**
	 * 另一张可用的存储卡根目录，没有时返回null
	 */
	public static String getAvailableSD() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (StringUtil.isNotNull(secondary)) {
			// SECONDARY_STORAGE is a colon-separated list of roots. The first one that is a
			// writable directory with enough space is returned.
			for (String path : secondary.split(":")) {
				File file = new File(path);
				if (file.isDirectory() && file.canWrite()
						&& getAvailableMB(path) >= MIN_SPACE_MB) {
					return path;
				}
			}
		}
		return null;
	}

	private static long getAvailableMB(String dir) {
		try {
			StatFs stat = new StatFs(dir);
			// Integer division rounds down, e.g. 20.9 MB free reads as 20 and still meets the 20
			// MB minimum. Any StatFs failure counts as 0 MB, so the path reads as having no space.
			return stat.getAvailableBytes() / (1024 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
