/*
 * Static holders shared across the process: one current book, a lazily created list of books and a
 * settable DownloadBaseService; nothing here is synchronized.
 */
package com.obdera.chinaacc.ebook.shelf.download;

import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;

public class DownloadQueueManager {
	
	private static DownLoadBook queue;
	
	private static ArrayList<DownLoadBook> downloadQueue;

	
	public static DownLoadBook getCurrentQueue() {
		return queue;
	}
	
	/**
	 * Creates the list on first use, so callers never receive null.
	 */
	public static ArrayList<DownLoadBook> getDownloadQueue() {
		if(DownloadQueueManager.downloadQueue == null) {
			DownloadQueueManager.downloadQueue = new ArrayList<DownLoadBook>();
		}
		return downloadQueue;
	}

	public static void setCurrentQueue(DownLoadBook _queue) {
		queue = _queue;
	}
	public static void addQueue(DownLoadBook queue) {
		if(getDownloadQueue() != null){
		getDownloadQueue().add(queue);
		}
	}
	public static void removeQueue(DownLoadBook queue) {
		// Removal uses equals, and does nothing if the list was never created.
		if(downloadQueue != null){
		downloadQueue.remove(queue);
		}
	}
	
	public static void removeQueue(String Bookid) {
		// Removes only the first book whose ID matches; breaking right after the removal keeps the
		// for-each iterator from advancing over the modified list.
		for (DownLoadBook q : getDownloadQueue()) {
			if(q.getBookId().equals(Bookid)){
				Logger.e("main","移除下载队列中的某个");
				getDownloadQueue().remove(q);
	
				break;
			}
		}
		
	}
	
	
	public static void clearDownloadQueue() {
		
			Logger.e("main", "清除下载队列");
			getDownloadQueue().clear();
		
	}
	

	
	private static DownloadBaseService baseService;
	
	public static DownloadBaseService getBaseService() {
		return baseService;
	}

	public static void setBaseService(DownloadBaseService baseService) {
		DownloadQueueManager.baseService = baseService;
	}
	
	

}
