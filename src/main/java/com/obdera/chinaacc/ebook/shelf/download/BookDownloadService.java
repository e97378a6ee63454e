/*
 * Downloads books one at a time from the queue held by DownloadQueueManager, creating a
 * BookFileDownloader for each and turning its progress messages into notification updates and
 * DOWNLOAD_UPDATE broadcasts for the UI. A worker thread started in onCreate takes the queue head,
 * marks it current, runs startDownloadFile, then removes the book and its downloader, and stops
 * the service when the queue is empty. Receivers pause one book, pause and clear all, clean
 * downloaders, or cancel all when the network is judged unusable. fileDownloaders, the queue,
 * timer and NUM_LOAD_FINISH are shared by the worker, receivers, handler and timer threads.
 */
package com.obdera.chinaacc.ebook.shelf.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.frame.cwarepackage.download.model.DownloadBroadcastCMDConstants;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.NotifyProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载服务类，包括检测网络，发送消息到UI层更新UI
 */
@SuppressLint("HandlerLeak")
public class BookDownloadService extends Service {

	private Context context;
	private CMDReceiver cmdReceiver;
	private PauseFileDownloaderReceiver pauseFileDownloaderReceiver;
	private CleanFileDownloaderReceiver cleanFileDownloaderReceiver;
	public static final String DOWNLOAD_UPDATE = "com.obdera.frame.downloadUpdate";
	private EventHandler handler;
	/**
	 * A CopyOnWriteArrayList lets the worker remove entries while receivers and the handler
	 * iterate on the main thread, and allows remove inside a for-each without
	 * ConcurrentModificationException.
	 */
	private List<BookFileDownloader> fileDownloaders;
	/**
	 * Guards reading the queue head on the worker against clearDownloadQueue in cancelAllDownload.
	 */
	private final Object queueLock = new Object();
	/**
	 * count starts at 4 so the first progress message raises it to 5 and saves the size at once;
	 * after that every fifth message saves it. NUM_LOAD_FINISH is the percent shown in the
	 * notification and broadcasts.
	 */
	private int count = 4, NUM_LOAD_FINISH = 0;
	private DownloadBaseService downloadDBService;
	private String android_id;
	private NotifyProgressBar notifyProgressBar;
	private String bookName;
	/**
	 * Drives the stepped progress during unzipping; created on UPZIPING and cancelled on
	 * UPZIPERROR, COMPLETED or ERROR.
	 */
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		cmdReceiver = new CMDReceiver();
		pauseFileDownloaderReceiver = new PauseFileDownloaderReceiver();
		cleanFileDownloaderReceiver = new CleanFileDownloaderReceiver();
		handler = new EventHandler();
		fileDownloaders = new CopyOnWriteArrayList<BookFileDownloader>();
		android_id = KeyUtil.getKeyAndroidId(context);
		downloadDBService = DownloadQueueManager.getBaseService();
		notifyProgressBar = NotifyProgressBar.getInstance(context, "下载",
				R.drawable.ic_launcher);
		registerReceiver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this thread a looper so the Handler created after the loop can attach to
				// it.
				Looper.prepare();
				List<DownLoadBook> downloadQueue = DownloadQueueManager
						.getDownloadQueue();
				// The queue is fetched again at the end of each pass, so books added meanwhile are
				// picked up.
				while (downloadQueue.size() > 0) {
					DownLoadBook downLoadBook;
					// The head is read under queueLock and checked again, because
					// cancelAllDownload may clear the queue between the size test and get(0).
					synchronized (queueLock) {
						if (downloadQueue.isEmpty()) {
							break;
						}
						downLoadBook = downloadQueue.get(0);
					}
					DownloadQueueManager.setCurrentQueue(downLoadBook);
					startDownloadFile();
					// Removing the book and its downloader lets the next pass take the following
					// entry.
					DownloadQueueManager.removeQueue(downLoadBook);
					if (fileDownloaders != null) {
						try {
							for (BookFileDownloader fileDownloader : fileDownloaders) {
								if (fileDownloader.getBookid().equals(
										downLoadBook.getBookId())) {
									fileDownloaders.remove(fileDownloader);
									break;
								}
							}
							// Waits one second before moving to the next book.
							Thread.sleep(1000l);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					downloadQueue = DownloadQueueManager.getDownloadQueue();
				}
				BookDownloadService.this.stopSelf();
				// The posted runnable runs once Looper.loop starts and quits the looper, so loop
				// returns and the thread ends.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Queued books are saved as state 4 and downloaders paused while the receivers are still
		// registered.
		cancelAllDownload();
		unregisterReceiver(cmdReceiver);
		unregisterReceiver(pauseFileDownloaderReceiver);
		unregisterReceiver(networkStateReceiver);
		unregisterReceiver(cleanFileDownloaderReceiver);
		cmdReceiver = null;
		networkStateReceiver = null;
		downloadDBService = null;
		super.onDestroy();
	}

	/** 启动下载资源 */
	private void startDownloadFile() {
		DownLoadBook currentQueue = DownloadQueueManager.getCurrentQueue();
		if (currentQueue != null) {
			bookName = currentQueue.getBookName();
			String downloadUrl = currentQueue.getDownLoadPath();
			// The file name is whatever follows the last slash, e.g. a/b/c.zip gives c.zip; with
			// no slash the index is -1 and the whole string is kept.
			int index = downloadUrl.lastIndexOf("/");
			String filename = downloadUrl.substring(index + 1,
					downloadUrl.length());
			String path = AppUtil.getSDPath() + File.separator
					+ PathUtil.getPathBookDownload();
			// An empty target path or URL is reported as an error for this book instead of
			// started.
			if (StringUtil.isEmpty(path) || StringUtil.isEmpty(downloadUrl)) {
				downloadError(currentQueue.getBookId());
				return;
			}
			FileUtil.createFolder(path);
			// When AppUtil rejects the folder for download, every queued book is cancelled, not
			// only this one.
			boolean flag = AppUtil.checkAvalilableDownload(context, path);
			if (!flag) {
				cancelAllDownload();
				return;
			}
			try {
				// The downloader posts its progress to handler, which EventHandler turns into
				// broadcasts.
				BookFileDownloader fileDownloader = new BookFileDownloader(
						currentQueue.getBookId(), downloadUrl, path, filename,
						4, handler, context, android_id, downloadDBService);
				fileDownloaders.add(fileDownloader);
				fileDownloader.download();
			} catch (Exception e) {
				// Any exception while creating or starting the downloader becomes an ERROR
				// broadcast for this book.
				downloadError(currentQueue.getBookId());

			}
		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// 命令广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DOWNLOAD_UPDATE);
		registerReceiver(cmdReceiver, intentFilter);
		// 网络广播
		IntentFilter networkStateFilter = new IntentFilter();
		networkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// networkStateReceiver is set by its field initializer, so it already exists when onCreate
		// calls this.
		registerReceiver(networkStateReceiver, networkStateFilter);
		// 暂停
		IntentFilter pause = new IntentFilter();
		// Plain action strings; senders have to use exactly these values.
		pause.addAction("pauseFileDownloader");
		registerReceiver(pauseFileDownloaderReceiver, pause);
		// 清理
		IntentFilter clean = new IntentFilter();
		clean.addAction("cleanFileDownloader");
		registerReceiver(cleanFileDownloaderReceiver, clean);

	}

	/**
	 * 网络状态广播接收
	 */
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connectivity change that AppUtil judges unusable for download cancels the whole
			// queue.
			if (!AppUtil.checkAvalilableDownloadByNetwork(context)) {
				cancelAllDownload();
			}
		}
	};

	/**
	 * 接收清理命令
	 */
	final class CleanFileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownLoadBook currentQueue = DownloadQueueManager.getCurrentQueue();
			if (currentQueue != null && fileDownloaders != null) {
				// Calls downLoadclean on every downloader, but only while some book is current.
				for (BookFileDownloader fileDownloader : fileDownloaders) {
					fileDownloader.downLoadclean();
					timer = null;
				}
			}
		}
	}

	/**
	 * 接收暂停命令
	 */
	final class PauseFileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BookDownloadService.this.cancelAllDownload();
		}
	}

	/**
	 * 接收命令
	 */
	final class CMDReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only PAUSE is acted on, pausing the first downloader whose id matches the bookid
			// extra. This receiver also gets the service's own DOWNLOAD_UPDATE broadcasts, whose
			// other cmd values fall through untouched.
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == DownloadBroadcastCMDConstants.PAUSE) {
				String bookid = intent.getStringExtra("bookid");
				if (fileDownloaders != null) {
					for (BookFileDownloader fileDownloader : fileDownloaders) {
						if (fileDownloader.getBookid().equals(bookid)) {
							fileDownloader.setPause(true);
							return;
						}
					}
				}
			}
		}
	}

	/** 取消下载资源 */
	private void cancelAllDownload() {
		List<DownLoadBook> downloadQueue = DownloadQueueManager
				.getDownloadQueue();
		// With an empty queue nothing is saved, paused or broadcast.
		if (downloadQueue != null && downloadQueue.size() > 0) {
			for (DownLoadBook downLoadBook : downloadQueue) {
				// Each queued book is saved with load state 4 before the queue is cleared.
				downloadDBService.updateLoadState(downLoadBook.getBookId(), 4);
			}
			DownLoadBook currentQueue = DownloadQueueManager.getCurrentQueue();
			if (currentQueue != null && fileDownloaders != null) {
				for (BookFileDownloader fileDownloader : fileDownloaders) {
					fileDownloader.setPause(true);
				}
			}
			// Clearing under queueLock stops the worker from reading a head mid-removal; its next
			// size check then finds no books and the service stops.
			synchronized (queueLock) {
				DownloadQueueManager.clearDownloadQueue();
			}
			Intent serviceIntent = new Intent();
			serviceIntent.setAction(DOWNLOAD_UPDATE);
			serviceIntent.putExtra("cmd", DownloadBroadcastCMDConstants.CANCEL);
			sendBroadcast(serviceIntent);
		}
	}

	/** 错误处理 */
	private void downloadError(String bookid) {
		// Pauses every downloader with this book id, hides the notification and broadcasts ERROR
		// with the bookid.
		if (fileDownloaders != null) {
			for (BookFileDownloader fileDownloader : fileDownloaders) {
				if (fileDownloader.getBookid().equals(bookid)) {
					fileDownloader.setPause(true);
				}
			}
		}
		notifyProgressBar.cancelNotify();
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(DOWNLOAD_UPDATE);
		serviceIntent.putExtra("cmd", DownloadBroadcastCMDConstants.ERROR);
		serviceIntent.putExtra("bookid", bookid);
		sendBroadcast(serviceIntent);
	}

	/** 处理接收的信息，更新UI */
	private class EventHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Intent serviceIntent = new Intent();
			// Every message carries a map with bookid; DOWNLOADING ones also carry downloadSize,
			// size and percent.
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String bookid = (String) map.get("bookid");
			int downloadSize, size, percent;
			switch (msg.what) {
			case DownloadBroadcastCMDConstants.DOWNLOADING:
				downloadSize = (Integer) map.get("downloadSize");
				size = (Integer) map.get("size");
				percent = (Integer) map.get("percent");
				Logger.e("download", "下载进度：：" + percent);
				// Download fills only 90% of the bar, leaving the rest for unzipping: percent 50
				// gives 45 and 100 gives 90.
				NUM_LOAD_FINISH = (int) (((float) percent) * 0.9f);
				notifyProgressBar.updateProgressBar(NUM_LOAD_FINISH, bookName);
				// The final message, where downloadSize reaches size, updates only the
				// notification; nothing is saved or broadcast for it.
				if (downloadSize < size) {
					DownloadQueueManager.getCurrentQueue().setDownLoadSize(
							downloadSize);
					count++;
					if (count > 4) {
						downloadDBService.updateDownloadedSize(bookid,
								downloadSize);
						count = 0;
					}
					serviceIntent.setAction(DOWNLOAD_UPDATE);
					serviceIntent.putExtra("cmd", DownloadBroadcastCMDConstants.DOWNLOADING);
					serviceIntent.putExtra("bookid", bookid);
					serviceIntent.putExtra("downloadSize", downloadSize);
					serviceIntent.putExtra("size", size);
					serviceIntent.putExtra("percent", NUM_LOAD_FINISH);
					sendBroadcast(serviceIntent);
				}
				break;
			case DownloadBroadcastCMDConstants.UPZIPING:
				// After one second, and then every two seconds, the timer adds one to
				// NUM_LOAD_FINISH, starting from about 90 left by the download phase.
				timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						NUM_LOAD_FINISH++;
						notifyProgressBar.updateProgressBar(NUM_LOAD_FINISH,
								bookName);
						Logger.e("main", "定时任务执行::" + NUM_LOAD_FINISH);
						// On reaching 99 the value drops back to 98, so each later tick shows 99
						// in the notification but broadcasts 98, and neither reaches 100 before
						// COMPLETED.
						if (NUM_LOAD_FINISH == 99) {
							NUM_LOAD_FINISH = 98;
						}
						// The timer reuses the intent captured from this message, setting the cmd
						// back to DOWNLOADING and resending it with the new percent.
						serviceIntent.setAction(DOWNLOAD_UPDATE);
						serviceIntent.putExtra("cmd", DownloadBroadcastCMDConstants.DOWNLOADING);
						serviceIntent.putExtra("bookid", bookid);
						serviceIntent.putExtra("percent", NUM_LOAD_FINISH);
						sendBroadcast(serviceIntent);
					}
				};
				timer.scheduleAtFixedRate(timerTask, 1000, 2000);
				Logger.e("BookDownloadService", "解压中");
				serviceIntent.setAction(DOWNLOAD_UPDATE);
				serviceIntent.putExtra("cmd", DownloadBroadcastCMDConstants.UPZIPING);
				serviceIntent.putExtra("bookid", bookid);
				sendBroadcast(serviceIntent);
				break;
			case DownloadBroadcastCMDConstants.UPZIPERROR:
				Logger.e("BookDownloadService", "文件解压失败");
				if (fileDownloaders != null) {
					for (BookFileDownloader fileDownloader : fileDownloaders) {
						if (fileDownloader.getBookid().equals(bookid)) {
							// Drops the failed book's downloader here, so the worker's later
							// search for it finds nothing to remove.
							fileDownloaders.remove(fileDownloader);
							break;
						}
					}
				}
				serviceIntent.setAction(DOWNLOAD_UPDATE);
				serviceIntent.putExtra("cmd", DownloadBroadcastCMDConstants.UPZIPERROR);
				serviceIntent.putExtra("bookid", bookid);
				sendBroadcast(serviceIntent);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				break;
			// 资源下载成功并且解压成功
			case DownloadBroadcastCMDConstants.COMPLETED:
				Logger.e("BookDownloadService", "下载并解压完成");
				// The book is marked finished in the database before the UI hears COMPLETED.
				downloadDBService.updateDownloadFinished(bookid);
				// 通知栏完成
				notifyProgressBar.cancelNotify();
				serviceIntent.setAction(DOWNLOAD_UPDATE);
				serviceIntent.putExtra("cmd", DownloadBroadcastCMDConstants.COMPLETED);
				serviceIntent.putExtra("bookid", bookid);
				sendBroadcast(serviceIntent);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				break;
			case DownloadBroadcastCMDConstants.ERROR:
				Logger.e("BookDownloadService", "下载出错");
				// downloadError also clears the notification and broadcasts ERROR for this book.
				downloadError(bookid);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				break;
			default:
				break;
			}
		}
	}
}
