/*
 * Static java.io helpers for folders and files. Write, copy, truncate and rename work on paths or
 * Files; deletion recurses through directory trees; chmod runs as an external process; a folder's
 * entries can be handed to the media scanner. Failures are printed and returned as false rather
 * than thrown. Every stream that is opened is closed through close(), which also only prints its
 * own errors.
 */
package com.obdera.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.obdera.lib.crypto.AES;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 创建文件夹，返回文件夹是否存在
	 */
	public static boolean createFolder(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Checking isDirectory rather than the mkdirs result gives true when the folder already
		// existed, and false when a plain file occupies the path.
		return dir.isDirectory();
	}

	/**
	 * 删除文件或文件夹(含子文件)
	 */
	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		return deleteFile(new File(path));
	}

	private static boolean deleteFile(File file) {
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error. In that case the directory delete below
			// fails and false is returned.
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete fails on a non-empty directory. Their
					// results are ignored, so the final delete alone reports whether the whole
					// tree was removed.
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 写文件，key不为空时写入AES加密后的内容
	 */
	public static boolean writeFile(String path, String content, String key) {
		if (path == null || content == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// A null or empty key stores the content as given. Otherwise the string returned by
			// AES.encrypt is what gets written as UTF-8 bytes.
			String text = StringUtil.isNotNull(key) ? AES.encrypt(key, content) : content;
			// Opening without append truncates any existing file, so the file ends up holding only
			// this content.
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 通知媒体库扫描文件夹
	 */
	public static void scanFolder(Context context, String dir) {
		// Only direct entries are collected. Subfolders are passed as paths, but their contents
		// are not walked.
		File[] files = new File(dir).listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		MediaScannerConnection.scanFile(context, paths, null, null);
	}

	/**
	 * 按扩展名过滤文件，如 ".zip"
	 */
	public static FilenameFilter getFileExtensionFilter(final String extension) {
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Case-insensitive suffix match, e.g. extension ".zip" accepts both "a.zip" and
				// "B.ZIP".
				return name.toLowerCase().endsWith(extension.toLowerCase());
			}
		};
	}

	/**
	 * 修改文件权限，如 "644"
	 */
	public static void chmod(String mode, String path) {
		try {
			// waitFor blocks until chmod exits. Its exit status is not checked, so a failed chmod
			// goes unreported.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			// Copies 8 KB at a time, writing only the len bytes actually read, so the last partial
			// buffer is copied exactly.
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 清空文件内容，文件保留
	 */
	public static boolean resetFile(String path) {
		try {
			// Opening a FileOutputStream without append creates the file if absent and cuts it to
			// zero length. Closing it straight away leaves an empty file.
			new FileOutputStream(path).close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean renameFile(String oldPath, String newPath) {
		File newFile = new File(newPath);
		if (newFile.exists()) {
			// An existing target is deleted first because File.renameTo may fail when the
			// destination already exists.
			newFile.delete();
		}
		return new File(oldPath).renameTo(newFile);
	}

	/** 关闭流，出错只记下 */
	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
