/*
 * Downloads one URL into a file with several threads and can resume after a pause. download()
 * first connects once to learn the length and pre-sizes the target file. It then splits the file
 * into threadNum contiguous byte ranges and starts one DownloadThread per unfinished range. Each
 * thread adds its bytes through the synchronized append. The calling thread polls every
 * UPDATE_INTERVAL ms to compute percent, write the .cfg progress file and call the subclass hook,
 * and it stops on pause, on completion, or when every thread has died short of the total.
 * Subclasses must set downloadUrl, saveDir, filename and threadNum before calling download().
 */
package com.obdera.frame.download1;

import android.content.Context;

import com.obdera.frame.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * 多线程断点续传下载。download()阻塞到下载完成或暂停。
 * 各线程已下载的长度保存在保存文件旁的 .cfg 文件里，下载完成后删除。
 */
public abstract class FileDownloader {
	private static final String TAG = "FileDownloader";

	/** 刷新进度的间隔（毫秒） */
	private static final int UPDATE_INTERVAL = 500;

	private static final int TIMEOUT = 10000;

	private static final int BUFFER_SIZE = 8192;

	protected Context context;
	protected String downloadUrl;
	protected String saveDir;
	protected String filename;
	/**
	 * Values below 1 are raised to 1 in download(); the saved progress is reused only if it was
	 * written with the same thread count.
	 */
	protected int threadNum = 1;
	protected String android_id;

	/** 文件总长度 */
	protected int fileSize;
	/** 已下载长度 */
	protected int downloadSize;
	/** 下载百分比 */
	protected int percent;

	/**
	 * Written by setPause from another thread and read by every DownloadThread before each buffer
	 * read, so setting it stops the workers within one read and lets download() return.
	 */
	protected volatile boolean isPause = false;
	protected volatile boolean isContinueDownload = true;

	protected File saveFile;
	protected HttpURLConnection conn;

	/**
	 * Bytes already written by each thread, counted from the start of that thread's range; this
	 * array is what the .cfg file stores as t0, t1, ….
	 */
	private int[] threadDone;
	private DownloadThread[] threads;

	public int getFileSize() {
		return fileSize;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	/** 建立连接，成功时conn可读取数据 */
	public boolean connect(String url) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		// The connection stays open after this returns so the caller can read headers from conn;
		// closeFileService releases it.
		int code = conn.getResponseCode();
		return code == HttpURLConnection.HTTP_OK
				|| code == HttpURLConnection.HTTP_PARTIAL;
	}

	/**
	 * 开始下载，阻塞到下载完成或暂停
	 */
	public void download() throws Exception {
		isPause = false;
		isContinueDownload = true;
		if (!connect(downloadUrl)) {
			closeFileService();
			throw new Exception("无法连接下载地址:" + downloadUrl);
		}
		// getContentLength gives -1 when the server sends no length, which the next check rejects
		// as an unknown size.
		fileSize = conn.getContentLength();
		closeFileService();
		if (fileSize <= 0) {
			throw new Exception("未知的文件大小");
		}
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		saveFile = new File(dir, filename);
		if (threadNum < 1) {
			threadNum = 1;
		}
		File cfgFile = new File(dir, filename + ".cfg");
		// This must run after fileSize and threadNum are final, because a saved progress file is
		// accepted only when both values match.
		loadProgress(cfgFile);

		// The file is sized to the full length up front so each thread can seek straight to its
		// own offset and write there.
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		if (raf.length() != fileSize) {
			raf.setLength(fileSize);
		}
		raf.close();
		saveLengthAndUpdate();

		// Ceiling division so the ranges cover every byte. With fileSize 10 and threadNum 3, block
		// is 4 and the ranges are 0-3, 4-7 and 8-9.
		int block = (fileSize + threadNum - 1) / threadNum;
		threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			int start = i * block;
			int end = Math.min(fileSize, start + block) - 1;
			threads[i] = new DownloadThread(i, start, end);
			// Ranges that are already complete are not started. If fileSize is 2 and threadNum is
			// 3, the third range runs 2..1 and is empty, so its thread never starts.
			if (start + threadDone[i] <= end) {
				threads[i].start();
			}
		}

		while (isContinueDownload) {
			Thread.sleep(UPDATE_INTERVAL);
			// Multiplying as long keeps downloadSize*100 from overflowing int; for example, 512 of
			// 2048 bytes gives 25.
			percent = (int) (downloadSize * 100L / fileSize);
			saveProgress(cfgFile);
			doBusinessAndUpdatePercent();
			// The completion and pause check comes before the liveness check, so a download whose
			// threads finished normally is not reported as an error.
			if (isPause || downloadSize >= fileSize) {
				break;
			}
			// Threads end early only after an exception, which they log; progress is saved first
			// so a later download() resumes from here.
			if (!anyAlive() && downloadSize < fileSize) {
				saveProgress(cfgFile);
				throw new Exception("下载出错:" + downloadUrl);
			}
		}
		// Setting isPause makes any thread still reading stop at its next loop check, so the joins
		// below cannot wait on a running transfer.
		isPause = true;
		for (DownloadThread t : threads) {
			t.join();
		}
		// The .cfg file is kept only while the download is incomplete; once it is deleted, the
		// next run starts from zero.
		if (downloadSize >= fileSize) {
			cfgFile.delete();
		} else {
			saveProgress(cfgFile);
		}
	}

	private boolean anyAlive() {
		for (DownloadThread t : threads) {
			if (t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shares this object's lock with saveProgress, so a progress snapshot never sees threadDone
	 * and downloadSize in the middle of an update.
	 */
	private synchronized void append(int index, int len) {
		threadDone[index] += len;
		downloadSize += len;
	}

	private void loadProgress(File cfgFile) {
		threadDone = new int[threadNum];
		downloadSize = 0;
		// Without both files the download starts from zero. A missing target file also discards
		// the counts, because the bytes they describe are gone.
		if (!cfgFile.exists() || !saveFile.exists()) {
			return;
		}
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(cfgFile);
			p.load(in);
			// A progress file written for a different length or thread count would map offsets
			// onto the wrong ranges, so it is ignored and every count stays zero.
			if (!String.valueOf(fileSize).equals(p.getProperty("size"))
					|| !String.valueOf(threadNum).equals(p.getProperty("threads"))) {
				return;
			}
			for (int i = 0; i < threadNum; i++) {
				threadDone[i] = Integer.parseInt(p.getProperty("t" + i, "0"));
				downloadSize += threadDone[i];
			}
		} catch (Exception e) {
			// A corrupt or unreadable progress file resets to zero instead of failing the
			// download.
			threadDone = new int[threadNum];
			downloadSize = 0;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Writes size, threads and one tN entry per thread; a write failure is only logged, so the
	 * download continues and the last good file remains in place.
	 */
	private synchronized void saveProgress(File cfgFile) {
		Properties p = new Properties();
		p.setProperty("size", String.valueOf(fileSize));
		p.setProperty("threads", String.valueOf(threadNum));
		for (int i = 0; i < threadNum; i++) {
			p.setProperty("t" + i, String.valueOf(threadDone[i]));
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cfgFile);
			p.store(out, null);
		} catch (IOException e) {
			Logger.e(TAG, "保存下载进度失败:" + e.getMessage());
		} finally {
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 关闭连接 */
	public void closeFileService() {
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}

	/** 得到文件长度后调用，保存长度并更新界面 */
	public abstract void saveLengthAndUpdate();

	/** 每次刷新进度时调用 */
	public abstract void doBusinessAndUpdatePercent() throws Exception;

	/** 下载一段数据的线程 */
	private class DownloadThread extends Thread {
		private final int index;
		private final int start;
		private final int end;

		DownloadThread(int index, int start, int end) {
			this.index = index;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			HttpURLConnection http = null;
			InputStream in = null;
			RandomAccessFile raf = null;
			try {
				// Resumes from the bytes this thread already wrote in an earlier run, as loaded
				// from the .cfg file.
				int from = start + threadDone[index];
				http = (HttpURLConnection) new URL(downloadUrl).openConnection();
				http.setConnectTimeout(TIMEOUT);
				http.setReadTimeout(TIMEOUT);
				http.setRequestProperty("Range", "bytes=" + from + "-" + end);
				int code = http.getResponseCode();
				in = http.getInputStream();
				// A 200 answer carries the body from byte 0, so the bytes before this thread's
				// offset are read and discarded. A skip that makes no progress aborts the thread.
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					// 服务器不支持断点：跳过前面的数据
					long skip = from;
					while (skip > 0) {
						long n = in.skip(skip);
						if (n <= 0) {
							throw new IOException("skip failed");
						}
						skip -= n;
					}
				}
				raf = new RandomAccessFile(saveFile, "rw");
				raf.seek(from);
				byte[] buffer = new byte[BUFFER_SIZE];
				// The remaining count limits each read so that a server sending the whole body
				// never writes past this range's end.
				int remain = end - from + 1;
				int len;
				while (!isPause && remain > 0
						&& (len = in.read(buffer, 0, Math.min(buffer.length, remain))) != -1) {
					raf.write(buffer, 0, len);
					remain -= len;
					append(index, len);
				}
			} catch (Exception e) {
				Logger.e(TAG, "线程" + index + "下载出错:" + e.getMessage());
			} finally {
				closeQuietly(raf);
				closeQuietly(in);
				if (http != null) {
					http.disconnect();
				}
			}
		}
	}
}
