/*
 * Coordinates book downloads between the UI, the shared DownloadQueueManager queue, the inherited
 * downloadings list of book ids and the book_download table through DownloadBaseService. Starting
 * or continuing a book writes loadState 2, puts it in the queue and the id list, then starts
 * BookDownloadService. Pausing sends a PAUSE broadcast only when the book is the current queue
 * item, then drops it from both lists and writes loadState 4 with its downloaded size; cancelling
 * reuses these steps. Deleting removes the book's files and writes loadState 0.
 */
package com.obdera.chinaacc.ebook.shelf.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.frame.cwarepackage.download.model.DownloadBroadcastCMDConstants;
import com.obdera.frame.download1.BaseDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.List;

public class Downloader extends BaseDownloader<String, DownLoadBook> {

	private DownloadBaseService downloadDBService;
	private static Downloader instance = null;

	/**
	 * Creates the single instance on the first call; later calls return it and ignore both
	 * arguments, so the service passed first stays in use.
	 */
	public static Downloader getInstance(Context context, DownloadBaseService dbdownloadService) {
		if (instance == null)
			instance = new Downloader(context, dbdownloadService);
		return instance;
	}
	
	/**
	 * Empties the shared queue and the id list before installing the service, so constructing a
	 * Downloader discards any queued downloads.
	 */
	public Downloader(Context context, DownloadBaseService dbdownloadService) {
		this.context = context;
		this.downloadDBService = dbdownloadService;
		DownloadQueueManager.clearDownloadQueue();
		clearDownlonding();
		DownloadQueueManager.setBaseService(downloadDBService);
	}

	// 删除下载文件
	@Override
	public void deleteDownloadFile(DownLoadBook downLoadBook) {
		if (downLoadBook != null) {
			// The archive's file name is the text after the last slash, e.g. a path ending in
			// /files/b1.zip gives b1.zip.
			String downloadUrl = downLoadBook.getDownLoadPath();// 下载地址

			// 压缩包路径地址
			String filename = downloadUrl.substring(
					downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
			// Builds two paths under the SD root, the archive in the book download dir and the
			// unpacked folder named by bookId in the book dir, and removes both.
			String downPath = new StringBuilder(String.valueOf(AppUtil.getSDPath()))
					.append(File.separator)
					.append(PathUtil.getPathBookDownload())
					.append(File.separator).append(filename).toString();
			// 解压后的课程文件地址
			String filePath = new StringBuilder(String.valueOf(AppUtil.getSDPath()))
					.append(File.separator).append(PathUtil.getPathBook())
					.append(File.separator).append(downLoadBook.getBookId())
					.toString();
			// 如果文件存在,删除压缩包
			if (StringUtil.isNotNull(downPath))
				FileUtil.delete(downPath);
			if (StringUtil.isNotNull(filePath))
				FileUtil.delete(filePath);
			// Resets the state to 0 in memory and in the table after both paths are deleted.
			downLoadBook.setLoadState(0);
			downloadDBService.updateLoadState(downLoadBook.getBookId(),
					downLoadBook.getLoadState());
		}
	}

	// 清空下载列表
	public void clearDownlonding() {
		if (downloadings != null && !downloadings.isEmpty()) {
			downloadings.clear();
		}

	}

	// 查找下载列表是否有
	public boolean findDownlonding(String bookid) {
		if (downloadings != null && !downloadings.isEmpty()) {
			boolean flag = false;
			// Scans every entry without stopping early and returns true if any equals bookid; a
			// null or empty list gives false.
			for (String bookidTemp : downloadings) {
				if (bookidTemp.equals(bookid))
					flag = true;
			}
			return flag;
		} else {
			return false;
		}
	}

	// 取消所有课程下载队列
	public void cancelAllDownload() {

		List<DownLoadBook> downloadQueue = DownloadQueueManager
				.getDownloadQueue();
		// 取消和暂停下载任务队列
		if (downloadQueue != null && downloadQueue.size() > 0) {

			// Each queued book gets loadState 4 in the table first. The current one is then
			// paused, which writes 4 again with its downloaded size, and the queue is cleared
			// last. Nothing happens on an empty queue.
			for (DownLoadBook book : downloadQueue) {
				Logger.e("main", "取消和暂停所有课件下载队列---数据库更改");
				downloadDBService.updateLoadState(book.getBookId(), 4);
			}
			DownLoadBook queue = DownloadQueueManager.getCurrentQueue();
			if (queue != null)
				pauseDownload("", queue);
			DownloadQueueManager.clearDownloadQueue();
		}
	}

	// 取消和暂停下载任务队列中指定课件
	public void cancelBookDownIfExist(String bookid) {

		// Acts only when the id is in the downloadings list and the queue is not empty. The book
		// in progress goes through pauseDownload so the running transfer gets the PAUSE broadcast.
		// A book still waiting is only marked 4 and removed from the queue and the id list,
		// stopping at the first match.
		if (findDownlonding(bookid)) {
			List<DownLoadBook> downloadQueue = DownloadQueueManager
					.getDownloadQueue();
			// 取消任务队列中的指定
			if (downloadQueue != null && downloadQueue.size() > 0) {
				DownLoadBook currentDown = DownloadQueueManager
						.getCurrentQueue();
				// 当前下载的文件
				if (currentDown.getBookId().equals(bookid)) {
					DownLoadBook queue = DownloadQueueManager.getCurrentQueue();
					pauseDownload("", queue);

				} else {
					for (DownLoadBook downloadBook : downloadQueue) {
						if (downloadBook.getBookId().equals(bookid)) {
							downloadDBService
									.updateLoadState(
											downloadBook.getBookId(),
											4);
							DownloadQueueManager.removeQueue(bookid);
							removeDownloadings(bookid);
							break;
						}
					}
				}

			}

		}
	}

	@Override
	protected void broadcastDownload(String productId, DownLoadBook t) {
		DownloadQueueManager.addQueue(t);
		List<String> downloadings = getDownloadings();
		// Adds the id only when absent, so repeated starts keep one entry per book in the list.
		if (downloadings == null || !downloadings.contains(t.getBookId())) {
			addDownloadings(t.getBookId());
		}

		// startService runs on every queue add; for a service already running, Android delivers
		// another start command instead of creating a new instance.
		Intent intent = new Intent(context, BookDownloadService.class);
		context.startService(intent);

	}

	@Override
	public void startDownload(String productId, DownLoadBook t, int moduleType) {
		t.setLoadState(2);
		downloadDBService.updateLoadState(t.getBookId(), t.getLoadState());
		broadcastDownload("", t);
	}

	@Override
	public void pauseDownload(String productId, DownLoadBook t) {
		// 暂停下载，目前只能暂停当前下载的课件
		DownLoadBook queue = DownloadQueueManager.getCurrentQueue();
		
		// 如果和当前下载队列中的课件一致。发出广播取消下载
		if (queue != null ) {
			// Only the book currently downloading gets the PAUSE broadcast carrying its bookid on
			// the com.obdera.frame.downloadUpdate action; a waiting book needs none.
			if (queue.getBookId().equals(t.getBookId())) {
				Logger.e("main", "暂停当前下载");
				Intent serviceIntent = new Intent();
				serviceIntent.putExtra("cmd", DownloadBroadcastCMDConstants.PAUSE);
				serviceIntent.putExtra("bookid", t.getBookId());
				serviceIntent.setAction("com.obdera.frame.downloadUpdate");
				context.sendBroadcast(serviceIntent);
			}
		}
		// Runs for any book, current or not: it leaves the queue and the id list, and its state 4
		// and downloaded size are written together.
		DownloadQueueManager.removeQueue(t.getBookId());
		removeDownloadings(t.getBookId());
		t.setLoadState(4);
		downloadDBService.updatePause(t.getBookId(), t.getLoadState(),
				t.getDownLoadSize());
	}

	@Override
	public void continueDownload(String productId, DownLoadBook bookVideo,
			int moduleType) {

		String downloadUrl = bookVideo.getDownLoadPath();// 下载地址

		// An empty download path shows a toast and changes nothing; otherwise the book is queued
		// first and loadState 2 is written after.
		if (StringUtil.isEmpty(downloadUrl)) {
			MyToast.showAtCenter(context, "下载地址是空的，请与客服联系");
		} else {
			broadcastDownload("", bookVideo);
			bookVideo.setLoadState(2);
			downloadDBService.updateLoadState(bookVideo.getBookId(),
					bookVideo.getLoadState());
		}
	}

}
