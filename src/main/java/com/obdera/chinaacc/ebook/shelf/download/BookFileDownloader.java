/*
 * Downloads a book archive through the FileDownloader base class and reports progress to a
 * Handler. A long run without progress is treated as an error. When the downloaded size reaches
 * the file size, it unpacks the archive into the book directory and encrypts section files with
 * the device id. It then deletes the archive on success and reports completion or unpack failure.
 * Every message map carries the book id.
 */
package com.obdera.chinaacc.ebook.shelf.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.read.util.DesUtil;
import com.obdera.frame.cwarepackage.download.model.DownloadBroadcastCMDConstants;
import com.obdera.frame.download1.FileDownloader;
import com.obdera.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 正版书下载：下载zip包，解压到 SD/bookpath/bookId/，htm目录下的文件用设备key加密保存
 * （阅读时 ReadUtil.readHTML 用 DesUtil.decrypt(text, ANDROID_ID) 读回）。
 * 发给handler的消息：5进度 6解压中 7解压失败 8完成 -1出错，msg.obj为含"bookid"的Map
 */
public class BookFileDownloader extends FileDownloader {

	private static final String TAG = "BookFileDownloader";

	/** 连续这么多次（每次0.5秒）没有进度时算下载出错 */
	private final static int TIMEOUT = 50;

	private String bookid;

	private Handler handler;

	private DownloadBaseService downloadDBService;

	/**
	 * Counts consecutive checks with no new bytes; it resets whenever downloadSize grows past
	 * lastDownloadSize.
	 */
	private int time = 0;

	private int lastDownloadSize = 0;

	public BookFileDownloader(String bookid, String downloadUrl, String saveDir,
			String filename, int threadNum, Handler handler, Context context,
			String android_id, DownloadBaseService downloadDBService) {
		this.bookid = bookid;
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.filename = filename;
		this.threadNum = threadNum;
		this.handler = handler;
		this.context = context;
		this.android_id = android_id;
		this.downloadDBService = downloadDBService;
	}

	public String getBookid() {
		return bookid;
	}

	/*
	 * 更新数据库的长度
	 */
	@Override
	public void saveLengthAndUpdate() {
		// Records the total size for this book, then sends one progress update unless a message
		// with what 5 is still queued.
		downloadDBService.updateSize(bookid, fileSize);
		if (!handler.hasMessages(5)) {
			sendProgress();
		}
	}

	@Override
	public void doBusinessAndUpdatePercent() throws Exception {
		// Each check with no progress adds one to time, but only while no what-5 message is
		// pending and percent is below 100. Once time passes TIMEOUT with no new bytes, an error
		// is sent and downloading stops. With half-second checks that is 51 checks, about 25
		// seconds.
		if (downloadSize > lastDownloadSize) {
			time = 0;
			lastDownloadSize = downloadSize;
		}
		if (!isPause) {
			if (!handler.hasMessages(5) && percent < 100) {
				time++;
				if ((lastDownloadSize == downloadSize) && (time > TIMEOUT)) {
					sendMessage(new HashMap<String, Object>(), DownloadBroadcastCMDConstants.ERROR);
					isContinueDownload = false;
					setPause(true);
				} else {
					sendProgress();
				}
			}
		} else {
			// A paused download only stops continuing; no message is sent.
			isContinueDownload = false;
		}
		// Completion is checked on every call, paused or not. The archive is deleted only when
		// unpacking succeeded, so after a failed unpack it stays in place.
		if (downloadSize >= getFileSize()) {
			// 下载完成，解压
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("downloadSize", downloadSize);
			map.put("size", getFileSize());
			sendMessage(map, DownloadBroadcastCMDConstants.UPZIPING);
			boolean isImportSuccess = importBook();
			if (isImportSuccess) {
				Logger.i(TAG, "图书下载成功:" + bookid);
				saveFile.delete();
			}
			sendMessage(new HashMap<String, Object>(), isImportSuccess ? DownloadBroadcastCMDConstants.COMPLETED : DownloadBroadcastCMDConstants.UPZIPERROR);
			isContinueDownload = false;
			setPause(true);
		}
	}

	private void sendProgress() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("downloadSize", downloadSize);
		map.put("size", getFileSize());
		map.put("percent", percent);
		sendMessage(map, DownloadBroadcastCMDConstants.DOWNLOADING);
	}

	private void sendMessage(Map<String, Object> map, int event) {
		Message msg = new Message();
		msg.what = event;
		// Every map gets the book id so that messages from different books can be told apart.
		map.put("bookid", bookid);
		msg.obj = map;
		handler.sendMessage(msg);
	}

	/** 图书解压后的目录 SD/bookpath/bookId（SD根目录同 AppUtil.getSDPath） */
	private File getBookDir() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + PathUtil.getPathBook() + File.separator + bookid);
	}

	/**
	 * 解压zip到图书目录，htm目录下的文件加密保存
	 */
	private boolean importBook() {
		File bookDir = getBookDir();
		ZipFile zip = null;
		try {
			zip = new ZipFile(saveFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				File out = new File(bookDir, name);
				// Each entry must resolve, after canonicalisation, to a path inside the book
				// directory; a name such as "../x" fails and aborts the whole import.
				if (!out.getCanonicalPath().startsWith(bookDir.getCanonicalPath() + File.separator)) {
					throw new IOException("非法的文件路径:" + name);
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				try {
					// Entries under htm/ are read whole, decoded as UTF-8 and stored as Base64 DES
					// text keyed by android_id; all other entries are copied byte for byte.
					if (name.startsWith("htm/")) {
						String html = new String(readAll(in), "UTF-8");
						writeAll(out, DesUtil.encrypt(html, android_id).getBytes("UTF-8"));
					} else {
						OutputStream os = new FileOutputStream(out);
						try {
							copy(in, os);
						} finally {
							os.close();
						}
					}
				} finally {
					in.close();
				}
			}
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "解压失败:" + e.getMessage());
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(in, bos);
		return bos.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until the end of the stream; the caller closes both streams.
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	private static void writeAll(File file, byte[] data) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

	/**
	 * 停止下载并删除已下载的压缩包（注销时）
	 */
	public void downLoadclean() {
		// Stops the transfer, then deletes the partial archive and its .cfg file from saveDir.
		setPause(true);
		isContinueDownload = false;
		new File(saveDir, filename).delete();
		new File(saveDir, filename + ".cfg").delete();
	}
}
