/*
 * Abstract base for download managers keyed by K over items of type T. It keeps a shared list of
 * keys that are downloading or queued, which subclasses maintain through the add and remove
 * helpers. The download root is read once, when the instance is created. Subclasses supply how to
 * start, pause, continue and broadcast a download and how to delete its file.
 */
package com.obdera.frame.download1;

import android.content.Context;

import com.obdera.frame.cwarepackage.download.DownloadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理基类
 * 
 * @param <K> 下载项的标识
 * @param <T> 下载项
 */
public abstract class BaseDownloader<K, T> {
	protected Context context;

	/** 可用的下载根路径 */
	protected String downloadPath = DownloadUtil.getAvalilableDownloadPath();

	/** 正在下载（含排队）的标识 */
	protected List<K> downloadings = new ArrayList<K>();

	/**
	 * Returns the live list rather than a copy, so callers that modify it change this downloader's
	 * state directly.
	 */
	public List<K> getDownloadings() {
		return downloadings;
	}

	/**
	 * Duplicates are not checked, so adding the same key twice leaves two entries.
	 */
	public void addDownloadings(K key) {
		downloadings.add(key);
	}

	/**
	 * Removes only the first entry equal to the key; a missing key is ignored.
	 */
	public void removeDownloadings(K key) {
		downloadings.remove(key);
	}

	/** 删除下载的文件 */
	public abstract void deleteDownloadFile(T t);

	/** 通知下载服务开始下载 */
	protected abstract void broadcastDownload(K key, T t);

	public abstract void startDownload(K key, T t, int type);

	public abstract void pauseDownload(K key, T t);

	public abstract void continueDownload(K key, T t, int type);
}
