/*
 * Android Service that works through DownloadQueueManager's queue one item at a time on a
 * background thread. It runs a CwareFileDownloader for each item and stops itself once the queue
 * is empty. Downloaders post Messages to EventHandler, which updates the notification bar, writes
 * progress and completion through DownloadBaseService, and rebroadcasts each event as a
 * DOWNLOAD_UPDATE intent carrying a cmd extra. Receivers let other code pause a single item with
 * the PAUSE cmd, or cancel everything with the "pauseFileDownloader" action. Everything is also
 * cancelled when the network check fails. cancelAllDownload pauses every live downloader and
 * clears the queue under queueLock, which ends the worker loop.
 */
package com.obdera.frame.cwarepackage.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.R;
import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.DownloadBroadcastCMDConstants;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.cwarepackage.download.model.Queue;
import com.obdera.frame.player.paper.DownloadPaper;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.NotifyProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/*******************
 * 下载和网络监听服务
 */
public class DownloadService extends Service
{
	public static final String DOWNLOAD_UPDATE = "com.obdera.frame.downloadUpdate";

	private Context context;

	private CMDReceiver cmdReceiver;

	private PauseFileDownloaderReceiver pauseFileDownloaderReceiver;

	/**
	 * CopyOnWriteArrayList lets the worker thread and the handler remove entries while other loops
	 * iterate; each for-each works on a snapshot, so it cannot throw
	 * ConcurrentModificationException.
	 */
	private List<CwareFileDownloader> fileDownloaders;

	/**
	 * Guards reading the queue head against cancelAllDownload clearing the list between the
	 * emptiness check and get(0).
	 */
	private final Object queueLock = new Object();

	private EventHandler handler;

	/**
	 * Starts at 4 so the first progress message writes the downloaded size to the database; after
	 * that, every fifth message does (0, 1, 2, 3, 4, then 5 is over 4 and writes).
	 */
	private int count = 4;

	private DownloadBaseService downloadDBService;

	private NotifyProgressBar notifyProgressBar;

	/**
	 * Name of the current item, shown in the notification progress bar.
	 */
	private String queueTitle;

	private String android_id;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = this;
		cmdReceiver = new CMDReceiver();
		pauseFileDownloaderReceiver = new PauseFileDownloaderReceiver();
		handler = new EventHandler();
		fileDownloaders = new CopyOnWriteArrayList<CwareFileDownloader>();
		android_id = KeyUtil.getKeyAndroidId(context);
		// Taken from DownloadQueueManager, so it must already be set there when the service
		// starts.
		downloadDBService = DownloadQueueManager.getBaseService();
		notifyProgressBar = NotifyProgressBar.getInstance(context,
				"下载", R.drawable.ic_launcher);
		registerReceiver();
		// The worker thread processes the queue head, then removes it from the queue and removes
		// its downloader, matched by cwareID and videoId, then waits one second before reading the
		// queue again.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				List<Queue> q = DownloadQueueManager.getDownloadQueue();
				while (q.size() > 0)
				{
					Queue queue;
					synchronized (queueLock)
					{
						// The list is checked again under the lock, because cancelAllDownload may
						// clear it after the size check in the loop condition.
						if (q.isEmpty())
						{
							break;
						}
						queue = q.get(0);
					}
					DownloadQueueManager.setCurrentQueue(queue);
					startDownloadFile();
					DownloadQueueManager.removeQueue(queue);
					if (fileDownloaders != null)
					{
						try
						{
							for (CwareFileDownloader fileDownloader : fileDownloaders)
							{
								if (fileDownloader.getCwareID().equals(
										queue.getCwareID())
										&& fileDownloader.videoId.equals(queue
												.getVID()))
								{
									fileDownloaders.remove(fileDownloader);
									break;
								}
							}
							Thread.sleep(1000);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					q = DownloadQueueManager.getDownloadQueue();
				}
				// Reached when the queue is empty or has been cleared by a cancel.
				DownloadService.this.stopSelf();
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// Downloads are cancelled before the receivers are unregistered, so the CANCEL broadcast
		// is still sent.
		cancelAllDownload();
		unregisterReceiver(cmdReceiver);
		unregisterReceiver(pauseFileDownloaderReceiver);
		unregisterReceiver(networkStateReceiver);
		cmdReceiver = null;
		networkStateReceiver = null;
		notifyProgressBar.cancelNotify();
		super.onDestroy();
	}

	/***********
	 * 开始下载
	 */
	private void startDownloadFile()
	{
		// Builds and starts a downloader for the current item. Any problem is reported through
		// downloadError for this item only, except a failed storage check, which cancels the whole
		// queue.
		Queue queue = DownloadQueueManager.getCurrentQueue();
		if (queue != null)
		{
			Index index = queue.getIndex();
			String downloadUrl = queue.getDownloadUrl();
			queueTitle = queue.getName();
			String path = downloadDBService.selectDownloadPath(
					queue.getCwareID(), queue.getVID());
			// A stored path that points at the encrypted file is cut back to its directory, for
			// example ".../c1/videofile.dat" becomes ".../c1".
			if (path.contains("videofile.dat"))
			{
				path = path.substring(0, path.lastIndexOf("/"));
			}
			FileUtil.createFolder(path);
			if (StringUtil.isEmpty(path) || StringUtil.isEmpty(downloadUrl))
			{
				downloadError(queue.getCwareID(), queue.getVID(), index);
				return;
			} else
			{
				boolean isAvailableSDCard = DownloadUtil
						.checkAvalilableDownload(context, path);
				if (!isAvailableSDCard)
				{
					cancelAllDownload();
					return;
				}
				String filename = "";
				// The file name is chosen from the URL: .mp4 also starts a DownloadPaper request,
				// while any other extension leaves the name empty.
				if (downloadUrl.contains(".mp4"))
				{
					final DownloadPaper paper = new DownloadPaper(context,
							queue.getCwareID(), queue.getCwareUrl(),
							queue.getVID(), path, android_id);
					paper.requestNewPaper();
					filename = "videofile.mp4";
				} else if (downloadUrl.contains(".zip"))
				{
					if (!downloadUrl.contains("http://"))
					{
						downloadUrl = "http://files.example"
								+ downloadUrl;
					}
					filename = "videofile.zip";
				}
				CwareFileDownloader fileDownloader = new CwareFileDownloader(
						index, queue.getCwId(), queue.getCwareID(),
						queue.getVID(), downloadUrl, path, filename,
						4, handler, context,
						android_id, downloadDBService);
				// Added before download starts, so pause and cancel requests can reach this
				// downloader.
				fileDownloaders.add(fileDownloader);
				try
				{
					fileDownloader.download();
				} catch (Exception e)
				{
					e.printStackTrace();
					if (fileDownloader != null)
					{
						fileDownloader.closeFileService();
					}
					downloadError(queue.getCwareID(), queue.getVID(), index);
					return;
				}
			}
		}
	}

	/**
	 * Registered for connectivity changes; whenever DownloadUtil reports that downloading is not
	 * possible, the whole queue is cancelled.
	 */
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 如果网络变化,结束所有的进程
			boolean isDownload = DownloadUtil
					.checkAvalilableDownloadByNetwork(context);
			if (!isDownload)
			{
				cancelAllDownload();
			}
		}
	};

	/**********
	 * 取消下载
	 */
	private void cancelAllDownload()
	{
		// Does nothing when the queue is empty, so no CANCEL broadcast is sent while idle.
		// Downloaders are paused only if a current item is set.
		List<Queue> queues = DownloadQueueManager.getDownloadQueue();
		if (queues != null && queues.size() > 0)
		{
			if (DownloadQueueManager.getCurrentQueue() != null
					&& fileDownloaders != null)
			{
				for (CwareFileDownloader downloader : fileDownloaders)
				{
					downloader.setPause(true);
				}
			}
			synchronized (queueLock)
			{
				DownloadQueueManager.clearDownloadQueue();
			}
			Intent serviceIntent = new Intent();
			serviceIntent.setAction(DOWNLOAD_UPDATE);
			serviceIntent
					.putExtra("cmd", DownloadBroadcastCMDConstants.CANCEL);
			sendBroadcast(serviceIntent);
		}
	}

	/***********
	 * 发送下载出错消息
	 * 
	 * @param cwareID
	 * @param videoId
	 * @param index
	 */
	private void downloadError(String cwareID, String videoId, Index index)
	{
		// Pauses every downloader matching cwareID and videoId, clears the notification, and
		// broadcasts ERROR carrying cwareID and index but not videoId.
		if (fileDownloaders != null)
		{
			for (CwareFileDownloader fileDownloader : fileDownloaders)
			{
				if (fileDownloader.getCwareID().equals(cwareID)
						&& fileDownloader.videoId.equals(videoId))
				{
					fileDownloader.setPause(true);
				}
			}
		}
		notifyProgressBar.cancelNotify();
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(DOWNLOAD_UPDATE);
		serviceIntent.putExtra("cmd",
				DownloadBroadcastCMDConstants.ERROR);
		serviceIntent.putExtra("cwareID", cwareID);
		serviceIntent.putExtra("index", index);
		sendBroadcast(serviceIntent);
	}

	/**
	 * Listens on DOWNLOAD_UPDATE, the same action this service broadcasts, so it also receives its
	 * own events and ignores every cmd except PAUSE.
	 */
	final class CMDReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == DownloadBroadcastCMDConstants.PAUSE)
			{
				String cwareID = intent.getStringExtra("cwareID");
				Index index = (Index) intent
						.getSerializableExtra("index");
				if (fileDownloaders != null)
				{
					for (CwareFileDownloader fileDownloader : fileDownloaders)
					{
						if (fileDownloader.getCwareID().equals(cwareID)
								&& fileDownloader.getIndex().equals(index))
						{
							// A downloader whose import already succeeded is not paused; the loop
							// then keeps looking for another match.
							if (!fileDownloader.isImportSuccess())
							{
								fileDownloader.setPause(true);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Created in onCreate, so it handles messages on the service's main thread rather than on the
	 * download threads.
	 */
	private class EventHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Intent serviceIntent = new Intent();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String cwareID = (String) map.get("cwareID");
			Index index = (Index) map.get("index");
			String videoId = (String) map.get("videoId");
			switch (msg.what)
			{
				case DownloadBroadcastCMDConstants.ERROR:
					downloadError(cwareID, videoId, index);
					break;
				case DownloadBroadcastCMDConstants.DOWNLOADING:
					int downloadSize = (Integer) map.get("downloadSize");
					int size = (Integer) map.get("size");
					int percent = (Integer) map.get("percent");
					notifyProgressBar.updateProgressBar(percent, queueTitle);
					// For .mp4 items, a report whose downloadSize has reached size marks the item
					// finished and broadcasts COMPLETED instead of DOWNLOADING. The URL checked
					// belongs to the current queue item, not to the item named in the message.
					if (downloadSize >= size
							&& DownloadQueueManager.getCurrentQueue()
									.getDownloadUrl().contains(".mp4"))
					{
						downloadDBService.updateDownloadFinished(cwareID,
								videoId);
						serviceIntent.setAction(DOWNLOAD_UPDATE);
						serviceIntent.putExtra("cmd",
								DownloadBroadcastCMDConstants.COMPLETED);
						serviceIntent.putExtra("cwareID",
								cwareID);
						serviceIntent.putExtra("index", index);
						sendBroadcast(serviceIntent);
					} else
					{
						// Keeps the in-memory size on the current item up to date on every report,
						// while the database is written less often.
						DownloadQueueManager.getCurrentQueue().setDownloadSize(
								downloadSize);
						count++;
						if (count > 4)
						{// 更新下载记录
							downloadDBService.updateDownloadedSize(cwareID,
									videoId, downloadSize);
							count = 0;
						}
						// 发送更新列表广播
						serviceIntent.setAction(DOWNLOAD_UPDATE);
						serviceIntent.putExtra("cmd",
								DownloadBroadcastCMDConstants.DOWNLOADING);
						serviceIntent.putExtra("cwareID",
								cwareID);
						serviceIntent.putExtra("index", index);
						serviceIntent.putExtra("downloadSize",
								downloadSize);
						serviceIntent
								.putExtra("size", size);
						serviceIntent
								.putExtra("percent", percent);
						sendBroadcast(serviceIntent);
					}
					break;
				case DownloadBroadcastCMDConstants.UPZIPING:
					// 发送下载完成广播
					serviceIntent.setAction(DOWNLOAD_UPDATE);
					serviceIntent.putExtra("cmd",
							DownloadBroadcastCMDConstants.UPZIPING);
					serviceIntent.putExtra("cwareID", cwareID);
					serviceIntent.putExtra("index", index);
					sendBroadcast(serviceIntent);
					break;
				// The failed downloader is dropped from the list, then the error is forwarded to
				// listeners.
				case DownloadBroadcastCMDConstants.UPZIPERROR:
					if (fileDownloaders != null)
					{
						for (CwareFileDownloader fileDownloader : fileDownloaders)
						{
							if (fileDownloader.getCwareID().equals(cwareID)
									&& fileDownloader.videoId.equals(videoId))
							{
								fileDownloaders.remove(fileDownloader);
								break;
							}
						}
					}
					serviceIntent.setAction(DOWNLOAD_UPDATE);
					serviceIntent.putExtra("cmd",
							DownloadBroadcastCMDConstants.UPZIPERROR);
					serviceIntent.putExtra("cwareID", cwareID);
					serviceIntent.putExtra("index", index);
					sendBroadcast(serviceIntent);
					break;
				// Marks the item finished in the database and clears the notification before
				// announcing completion.
				case DownloadBroadcastCMDConstants.COMPLETED:
					downloadDBService.updateDownloadFinished(cwareID, videoId);
					// 导入成功后
					notifyProgressBar.cancelNotify();
					serviceIntent.setAction(DOWNLOAD_UPDATE);
					serviceIntent.putExtra("cmd",
							DownloadBroadcastCMDConstants.COMPLETED);
					serviceIntent.putExtra("cwareID", cwareID);
					serviceIntent.putExtra("index", index);
					sendBroadcast(serviceIntent);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Any intent with the pauseFileDownloader action cancels the whole queue, not a single item.
	 */
	class PauseFileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			cancelAllDownload();
		}
	}

	/**
	 * Registers three receivers: commands on DOWNLOAD_UPDATE, connectivity changes, and the
	 * pauseFileDownloader action; onDestroy unregisters each one.
	 */
	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.DOWNLOAD_UPDATE);
		registerReceiver(cmdReceiver, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkStateReceiver, filter1);
		IntentFilter pauseDownloadFilter = new IntentFilter();
		pauseDownloadFilter
				.addAction("pauseFileDownloader");
		registerReceiver(pauseFileDownloaderReceiver, pauseDownloadFilter);
	}
}
