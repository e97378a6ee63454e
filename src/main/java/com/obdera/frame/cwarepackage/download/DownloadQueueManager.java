/*
 * Holds the app-wide download queue and the item being downloaded in static fields, shared by
 * DownloadService's worker thread and its receivers. Items are appended with addQueue; the worker
 * takes the head, marks it current and removes it when done. The list is created lazily by
 * getDownloadQueue, so callers of that method never get null. None of these methods lock;
 * DownloadService guards reading the head and clearing the list with its own queueLock.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.cwarepackage.download.model.Queue;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueueManager
{
	private static ArrayList<Queue> downloadQueue;

	private static Queue queue;

	private static DownloadBaseService baseService;

	/****
	 * 获取当前下载项
	 */
	public static Queue getCurrentQueue()
	{
		return queue;
	}

	/*****
	 * 获取下载项列表
	 */
	public static ArrayList<Queue> getDownloadQueue()
	{
		// Created on first access, so every caller that goes through this method sees one shared
		// list.
		if (downloadQueue == null)
		{
			downloadQueue = new ArrayList<Queue>();
		}
		return downloadQueue;
	}

	/****
	 * 设置当前下载项
	 * 
	 * @param _queue
	 */
	public static void setCurrentQueue(Queue _queue)
	{
		queue = _queue;
	}

	/****
	 * 添加下载项
	 * 
	 * @param queue
	 */
	public static void addQueue(Queue queue)
	{
		// Called first so the list exists before the add.
		getDownloadQueue();
		if (downloadQueue != null)
		{
			downloadQueue.add(queue);
		}
	}

	/****
	 * 删除下载项
	 * 
	 * @param queue
	 */
	public static void removeQueue(Queue queue)
	{
		// Removes the first equal item; does nothing if the list was never created.
		if (downloadQueue != null)
		{
			downloadQueue.remove(queue);
		}
	}

	/************
	 * 得到下载中的课件包下载切片
	 * 
	 * @param downloadings
	 * @param cwareID
	 */
	public static void updateDownloadings(List<Index> downloadings,
			String cwareID)
	{
		// Adds the Index of every queued item whose cwareID matches to the caller's list; nothing
		// is cleared first.
		if (getDownloadQueue() != null)
		{
			for (Queue queue : getDownloadQueue())
			{
				if (queue.getCwareID().equals(cwareID))
				{
					downloadings.add(queue.getIndex());
				}
			}
		}
	}

	public static void removeQueue(String cwareID, Index index)
	{
		for (Queue q : getDownloadQueue())
		{
			// Removes only the first item matching both cwareID and index, then breaks, so the
			// loop does not continue after the list changes.
			if (q.getCwareID().equals(cwareID) && q.getIndex().equals(index))
			{
				getDownloadQueue().remove(q);
				break;
			}
		}
	}

	/*****
	 * 取消下载
	 */
	public static void clearDownloadQueue()
	{
		getDownloadQueue().clear();
	}

	public static DownloadBaseService getBaseService()
	{
		return baseService;
	}

	/**
	 * DownloadService.onCreate reads this once, so it must be set before the service is created.
	 */
	public static void setBaseService(DownloadBaseService baseService)
	{
		DownloadQueueManager.baseService = baseService;
	}
}
