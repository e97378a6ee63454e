/*
 * Runs one shared pipeline that downloads book archives, fetches each book's decryption key and
 * unpacks the archive, reporting progress through LoadListener. addTask puts books in a priority
 * queue. run(), on whatever thread calls it, takes one book at a time and starts a DownLoaderTask.
 * It then sends a Volley key request and waits on this object's monitor until the response or
 * error handler notifies, and passes the key to extracting. The DownLoaderTask reports back
 * through this object, which stores sizes and load states through DownLoadBookService and scales
 * download progress into 0 to 90, while extraction shows 92 to 98 and then 100. pause, pauseAll
 * and quit work on the queue and currentTask, and quit interrupts the thread recorded by run() so
 * a blocked take() or wait() returns.
 */
package com.obdera.chinaacc.ebook.shelf.download;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.exam.task.ExamTask;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.service.DownLoadBookService;
import com.obdera.chinaacc.ebook.shopping.task.BookKeyRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONObject;

/**
 * 电子书下载任务管理器
 * 
 */
public class DownLoadTaskManager implements DownLoaderTask.DownLoadListener, Runnable {
	/**
	 * Ordered by DownLoadBook's natural ordering since no comparator is given; take() in run()
	 * blocks until addTask supplies a book.
	 */
	private PriorityBlockingQueue<DownLoadBook> queue = new PriorityBlockingQueue<DownLoadBook>();
	private static final String TAG = "DownLoadTaskManager";
	/**
	 * Assigned only when run() starts a book and never cleared, so after the first book it holds
	 * the most recent task; methods that use it before any book has started throw
	 * NullPointerException.
	 */
	private DownLoaderTask currentTask;
	/**
	 * Last whole download percentage seen, so repeated callbacks at the same percentage skip
	 * logging, persisting and reporting.
	 */
	private int lastProgress;
	private static DownLoadTaskManager manager;
	/**
	 * Set when run() takes a book and cleared after extraction or a failed key fetch;
	 * removeAllTask uses it to decide whether to pause currentTask.
	 */
	private boolean isRunning;
	private LoadListener loadListener;
	/**
	 * Written by the key response handler and read by run() after wait(), both while holding this
	 * object's monitor.
	 */
	private String key;
	/**
	 * For example 50% downloaded is reported as 45 and a full download as 90, leaving the range
	 * above for extraction.
	 */
	public static final float PROGRESS_ON_BOOK_LOADING_FACTOR = 0.9f;
	public static final int PROGRESS_ON_BOOK_EXTRACT_COMPLETE = 90;
	private static final int PROGRESS_ON_QUESTION_LOAD_FINISH=100;
	private boolean mQuit = false;
	private volatile Thread workerThread;
	private Context context;
	/**
	 * Extraction progress counter: startBookKey sets it to 91 and the timer in extracting() raises
	 * it by one per tick.
	 */
	private int NUM_LOAD_FINISH = 0;
	DownLoadBookService downLoadBookService;

	/**
	 * Loop flag for run(): set true on entry, cleared by quit().
	 */
	private boolean state = false;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	private DownLoadTaskManager(Context context) {
		this.context = context;
		downLoadBookService = new DownLoadBookService(context);
	}

	/**
	 * Lazily creates the single shared instance; the Context of the first call is kept and later
	 * arguments are ignored.
	 */
	public static DownLoadTaskManager getInstance(Context context) {
		if (manager == null) {
			manager = new DownLoadTaskManager(context);
		}

		return manager;
	}

	/**
	 * 1.取出下载队列，创建任务 2.调用DownLoaderTask下载文件 3.处理下载结果，成功，交给解压器 4.解压结束，主页显示
	 */
	public void run() {
		// Recording the running thread lets quit() interrupt it.
		state = true;
		workerThread = Thread.currentThread();

		while (state) {
			try {
				// The whole per-book step, including the blocking take(), holds this object's
				// monitor; the key handlers in startBookKey enter their synchronized blocks only
				// once wait() releases it.
				synchronized (DownLoadTaskManager.this) {

					DownLoadBook book = queue.take();

					// 如果队列中有任务
					if (book != null && state) {
						isRunning = true;

						int downSize = book.getDownLoadSize();
						int fileSize = book.getFileSize();

						Logger.i(TAG, "DownLoadBook,downSize:" + downSize
								+ ",fileSize:" + fileSize);

						// A stored downloaded size above the stored file size is reset to 0, which
						// counts as a fresh start, so a new DownLoaderTask is always created.
						if (downSize > fileSize) {
							downSize = 0;
							book.setDownLoadSize(downSize);
						}
						if (downSize == 0 || downSize <= fileSize) {

							/** 启动下载线程 */

							currentTask = new DownLoaderTask(context, book);
							currentTask.setDownLoadListener(this);
							currentTask.down();
						}

						/** 如果被暂停就退出 */

						if (currentTask.isPause()) {
							continue;
						}

						/** 获取key，等待请求回调唤醒 */
						key = null;
						startBookKey(book.getBookId());
						// wait() gives up this object's monitor, which is what lets the key
						// response handler enter its synchronized block. The loop resumes only
						// after a response or error handler has called notify(); key stays null
						// when no key was obtained.
						wait();
						if (key == null) {
							Logger.i(TAG, "获取--------" + book.getBookName() + "秘钥--失败!!!-----");
							isRunning = false;
							if (loadListener != null) {
								loadListener.onLoadError();
							}
							continue;
						}
						// Extraction target is the SD card book directory plus the book ID; the
						// archive is the zip file held by the task's file manager.
						String unZipPath = AppUtil.getSDPath() + File.separator
								+ PathUtil.getPathBook() + File.separator
								+ currentTask.getDownLoadBook().getBookId();
						String zipfile = currentTask.getFileManager()
								.getZipFile().getAbsolutePath();

						Logger.i(TAG, Thread.currentThread().getName()
								+ "获取--------"
								+ currentTask.getDownLoadBook().getBookName()
								+ "秘钥成功!");

						/** 解压缩 */
						extracting(unZipPath, zipfile, key);
						isRunning = false;
					}
				}
			} catch (InterruptedException e) {
				// An interrupt while mQuit is false is swallowed and the loop keeps going as long
				// as state is true.
				if (mQuit) {
					break;
				}
			}
		}
	}

	/**
	 * 添加到任务队列
	 * 
	 * @param downLoadBook
	 */
	public void addTask(DownLoadBook downLoadBook) {
		queue.add(downLoadBook);
		Logger.i(TAG, "------------开始------------");
		DownLoadBookService service = new DownLoadBookService(context);
		// Load state 2 is stored for the book as it is queued.
		downLoadBook.setLoadState(2);
		service.updateDownLoad(PageExtra.getUid(), downLoadBook);
	}

	/**
	 * 暂停所有下载任务
	 * 
	 */
	public void pauseAll() {
		DownLoadBookService service = new DownLoadBookService(context);
		// Marks every queued book with load state 4, empties the queue and pauses the running
		// task.
		removeAllTask(service);
	}

	/**
	 * 暂停
	 */
	public void pause(DownLoadBook downLoadBook) {
		// With no task started yet nothing happens, even for a book waiting in the queue.
		if (currentTask != null) {

			// 当前任务和要暂停的任务一致，才暂停
			if (downLoadBook.equals(currentTask.getDownLoadBook())) {
				currentTask.pause();
				Logger.i(TAG, "------------暂停------------");
			} else {

				// 移除任务队列
				boolean isRemove = queue.remove(downLoadBook);
				Logger.i(TAG, "------------任务队列移除:" + isRemove + "------------");
				// State 4 is written and reported only when the book was actually in the queue and
				// a listener is set.
				if (isRemove && loadListener != null) {
					downLoadBook.setLoadState(4);
					loadListener.onLoadPause(downLoadBook);
					DownLoadBookService service = new DownLoadBookService(
							context);
					service.updateDownLoad(PageExtra.getUid(), downLoadBook);
				}
			}
		}
	}

	/**
	 * 退出
	 */
	public void quit() {
		// Before any book has started there is nothing to stop.
		if (null == currentTask) {
			return;
		}
		DownLoadBook downLoadBook1 = currentTask.getDownLoadBook();
		Logger.e("main", "下载状态："+downLoadBook1.getLoadState());
		
		currentTask.pause();
		// mQuit is set before the interrupt below, so the InterruptedException in run() breaks the
		// loop instead of being swallowed.
		mQuit = true;
		state = false;
		currentTask.pause();
		
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// This interrupts the thread running run(), so a blocked take() or wait() returns.
		if (workerThread != null) {
			workerThread.interrupt();
		}

		DownLoadBookService service = new DownLoadBookService(context);
		DownLoadBook downLoadBook = currentTask.getDownLoadBook();
		DownLoadFileManager fileManager = currentTask.getFileManager();
		
		// With no file manager and load state 1 the method returns without writing anything.
		if(fileManager == null&&1==downLoadBook.getLoadState()){
			return;
			
		}
		
		// Only with a file manager are the current book's sizes and state 4 saved and the queued
		// books marked 4 and dropped.
		if(fileManager != null){

		downLoadBook.setLoadState(4);
		int size = (int) fileManager.getFileSize();
		int downSize = (int) fileManager.getDownLoadSize();
		downLoadBook.setFileSize(size);
		downLoadBook.setDownLoadSize(downSize);
		Logger.i(TAG, "------暂停,已经下载:" + downSize + ",总长度:" + size + "-------");
		service.updateDownLoad(PageExtra.getUid(), downLoadBook);
		
		if (queue.size() > 0) {
			Iterator<DownLoadBook> it = queue.iterator();
			while (it.hasNext()) {
				DownLoadBook book = it.next();
				book.setLoadState(4);
				service.updateDownLoad(PageExtra.getUid(), book);
			}
			queue.clear();
		}
		}
	}

	// 移除所有队列并更新
	private void removeAllTask(DownLoadBookService service) {
		if (queue.size() > 0) {
			Iterator<DownLoadBook> it = queue.iterator();
			while (it.hasNext()) {
				DownLoadBook book = it.next();
				book.setLoadState(4);
				service.updateDownLoad(PageExtra.getUid(), book);
			}
			queue.clear();
		}

		// isRunning limits pausing to a book that run() has taken and not yet finished.
		if (isRunning) {
			currentTask.pause();
			DownLoadBook book = currentTask.getDownLoadBook();
			book.setLoadState(4);
			service.updateDownLoad(PageExtra.getUid(), book);

		}
	}

	private void removeTask(DownLoadBook downLoadBook, DownLoadBookService service) {
		// An empty queue skips both the removal and the persistence call.
		if (queue.size() > 0) {
			queue.remove(downLoadBook);
			service.updateDownLoad(PageExtra.getUid(), downLoadBook);
		}
	}

	/**
	 * Throws NullPointerException before run() has started any book.
	 */
	public DownLoadBook getCurrentTask() {
		return currentTask.getDownLoadBook();
	}

	@Override
	public void onBookDownloading(long downLoadSize, long fileSize) {

		// For example 512 of 1024 bytes gives 50; a fileSize of 0 makes the float division
		// Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		int progress = (int) (Float.valueOf(downLoadSize)
				/ Float.valueOf(fileSize) * 100);
		if (lastProgress != progress) {
			Logger.i(TAG, "下载图书进度:" + downLoadSize + ",总长度:" + fileSize
					+ ",百分比:" + progress + "%");
			lastProgress = progress;
			// 更新大小
			this.updateDownloadSize(downLoadSize, fileSize);
			if (loadListener != null) {
				progress = (int) (progress * PROGRESS_ON_BOOK_LOADING_FACTOR);
				loadListener.onLoadProgressChange(currentTask.getDownLoadBook(),
						progress);
			}
		}
	}

	private void updateDownloadSize(long downLoadSize, long fileSize) {
		DownLoadBook book = currentTask.getDownLoadBook();
		// Sizes are narrowed to int before storing.
		book.setDownLoadSize((int) downLoadSize);
		book.setFileSize((int) fileSize);
		downLoadBookService
				.updateDownLoadSize(PageExtra.getUid(), book);
	}

	@Override
	public void onDownLoadError() {
		Logger.i(TAG, currentTask.getDownLoadBook().getBookName() + "_下载错误");
		if (loadListener != null) {
			loadListener.onLoadError();
		}
	}

	@Override
	public void onDownLoadStart() {
		Logger.i(TAG, Thread.currentThread().getName() + ","
				+ currentTask.getDownLoadBook().getBookName() + "_下载开始");
		if (loadListener != null) {
			loadListener.onLoadStart(currentTask.getDownLoadBook());
		}
	}

	@Override
	public void onDownLoadPause() {
		DownLoadBookService service = new DownLoadBookService(context);
		// Saved sizes are read from the task's file manager, and state 4 is written before the
		// listener is told.
		DownLoadBook downLoadBook = currentTask.getDownLoadBook();
		downLoadBook.setLoadState(4);
		DownLoadFileManager fileManager = currentTask.getFileManager();
		int size = (int) fileManager.getFileSize();
		int downSize = (int) fileManager.getDownLoadSize();
		downLoadBook.setFileSize(size);
		downLoadBook.setDownLoadSize(downSize);
		Logger.i(TAG, "------暂停,已经下载:" + downSize + ",总长度:" + size + "-------");
		service.updateDownLoad(PageExtra.getUid(), downLoadBook);

		if (loadListener != null) {
			loadListener.onLoadPause(downLoadBook);
		}
	}

	@Override
	public void onDownLoadEnd() {
		Logger.i(TAG, currentTask.getDownLoadBook().getBookName() + "_图书下载完成");
	}

	private void startBookKey(String bookid) {
		Logger.i(TAG, "开始获取--------" + currentTask.getDownLoadBook().getBookName()
				+ "秘钥-------");
		// Resets the extraction counter to 91 so the first timer tick in extracting() reports 92.
		NUM_LOAD_FINISH = 91;
		String time = DateUtil.getString(new Date());
		// The same timestamp string goes into the MD5 input and the time parameter, sent together
		// with ebookid and uid.
		String pkey = MD5.getMD5(bookid + time + PathUtil.getPersonkey());
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("pkey", pkey);
		paramMap.put("time", time);
		paramMap.put("ebookid", bookid);
		paramMap.put("uid", PageExtra.getUid());
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/mobile/bookshop/getEbookKey.shtm", paramMap);

		BookKeyRequest jsonObjectRequest = new BookKeyRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Because run() holds this monitor until it calls wait(), this handler
						// cannot notify before the worker is waiting.
						synchronized (DownLoadTaskManager.this) {
							if (StringUtil.isNotNull(response)
									&& response.contains("code")) {
								try {
									JSONObject stringToJson = new JSONObject(
											response);
									String code = stringToJson
											.getString("code");
									if ("1".equals(code)) {
										String keyPre, keyChar, pkey = null;
										pkey = stringToJson.getString("key");
										if (pkey != null && !"".equals(pkey)) {
											// 密钥取前4位和后4位
											keyPre = pkey.substring(0, 4);
											keyChar = pkey.substring(
													pkey.length() - 4,
													pkey.length());
											key = keyPre + keyChar;
											Logger.i(TAG, "----获取密钥成功----");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Notifies after every response, parsed or not, so run() resumes and
							// checks key.
							DownLoadTaskManager.this.notify();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.i(TAG, "获取--------"
								+ currentTask.getDownLoadBook().getBookName()
								+ "秘钥--失败!!!-----");
						// Leaves key null so run() takes the failure branch.
						synchronized (DownLoadTaskManager.this) {
							DownLoadTaskManager.this.notify();
						}

					}
				});
		BaseApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * 解压zip文件并更新进度
	 * 
	 * @param unZipPath
	 *            解压到
	 * @param zipFile
	 *            zip文件路径
	 * @param key
	 *            密钥
	 */
	private void extracting(String unZipPath, String zipFile, String key) {
		Logger.i(TAG, Thread.currentThread().getName() + "下载zip文件路径:" + zipFile
				+ ", 解压文件到:" + unZipPath);
		try {
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					NUM_LOAD_FINISH = NUM_LOAD_FINISH + 1;
					Logger.e(TAG, "定时任务执行::"+NUM_LOAD_FINISH);
					if(NUM_LOAD_FINISH == 99){
						cancel();
					}else if (loadListener != null) {
						loadListener.onLoadProgressChange(currentTask.getDownLoadBook(),
								NUM_LOAD_FINISH);
					}
				}
			};
			// First tick after 2 s, then every 3 s, reporting 92 up to 98; at 99 the task cancels
			// itself without reporting.
			timer.scheduleAtFixedRate(task, 2000, 3000);
			try {
				AppUtil.unZipFile(zipFile, unZipPath, key);
			} catch (Exception e) {
				// On failure the timer is stopped, an error is reported and the zip file is kept.
				e.printStackTrace();
				timer.cancel();
				if (loadListener != null) {
					loadListener.onLoadError();
				}
				return;
			}
			Logger.i(TAG, Thread.currentThread().getName()
					+ "----------解压完成----------");
			// Cancelling the timer, the final 100, load state 1, persistence and zip deletion all
			// happen only when a listener is set.
			if (loadListener != null) {
				timer.cancel();
				
				// 100 and load state 1 are reported only once unZipFile returns without throwing.
				loadListener.onLoadProgressChange(
						currentTask.getDownLoadBook(),
						PROGRESS_ON_QUESTION_LOAD_FINISH);

				DownLoadBook downLoadBook = currentTask.getDownLoadBook();

				downLoadBook.setLoadState(1);
				loadListener.onLoadEnd(downLoadBook);
				DownLoadBookService service = new DownLoadBookService(context);
				service.updateDownLoad(PageExtra.getUid(), downLoadBook);
				freeCurrentTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startDownloadProblem(String bookId) {
		// Without an available network nothing is fetched.
		if (!NetUtil.detectAvailable(this.context)) {
			return;
		}
		Logger.i(TAG, Thread.currentThread().getName() + "开始下载题目-------"
				+ currentTask.getDownLoadBook().getBookName() + "-------");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Pages through questions in blocks of 100 from the persisted index until the task is
		// paused or a page comes back empty.
		while (!currentTask.isPause()) {
			int currentStartIndex = Preference.getInstance().readExamCount();
			int exam_limit = 100;
			// For example a stored count of 200 requests 200 to 300 and, when questions come back,
			// stores 300 for the next pass.
			int currentEndIndex = currentStartIndex + exam_limit;
			String time = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(bookId + time + PathUtil.getPersonkey());
			paramMap.put("pkey", pkey);
			paramMap.put("time", time);
			paramMap.put("ebookid", bookId);
			paramMap.put("startIndex", String.valueOf(currentStartIndex));
			paramMap.put("endIndex", String.valueOf(currentEndIndex));
			String http_string = AppUtil.getWithString(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getEbookQues.shtm", paramMap);
			ExamTask task = new ExamTask(this.context, bookId, "", "");
			List<String> questionList = task.parserJson(http_string);
			if (null == questionList || questionList.isEmpty()) {
				Logger.i(TAG, "----题目下载完成---"
						+ currentTask.getDownLoadBook().getBookName()
						+ "-------");
				// An empty or null result resets the stored index to 0 so the next run starts from
				// the beginning.
				Preference.getInstance().writeExamCount(0);
				return;
			} else {
				Logger.i(TAG, "---下载题目数据---" + questionList.toString() + "------");
				Preference.getInstance().writeExamCount(currentEndIndex);
				paramMap.clear();
			}
		}
		// Reached only when the loop ended because the task was paused.
		if (loadListener != null) {
			Logger.i(TAG, "下载题目暂停.....");
			loadListener.onLoadPause(currentTask.getDownLoadBook());
		}
	}

	/**
	 * 1.获取zip文件路径,释放当前任务 2.删除zip文件
	 */
	private void freeCurrentTask() {
		// The path is taken before release() and the file is deleted afterwards.
		String zip = currentTask.getFileManager().getZipFile().getAbsolutePath();
		currentTask.release();
		AppUtil.deleteFile(zip);
	}

	public LoadListener getLoadListener() {
		return loadListener;
	}

	public void setLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * 下载监听器
	 * 
	 * 
	 */
	public interface LoadListener {

		/**
		 * 进度更新
		 * 
		 * @param downLoadBook
		 * @param percentage
		 *            所在分段的百分比
		 */
		void onLoadProgressChange(DownLoadBook downLoadBook, int percentage);

		/**
		 * 下载完成
		 * 
		 * @param downLoadBook
		 */
		void onLoadEnd(DownLoadBook downLoadBook);

		/**
		 * 下载错误
		 */
		void onLoadError();

		/**
		 * 下载开始
		 * 
		 * @param downLoadBook
		 */
		void onLoadStart(DownLoadBook downLoadBook);

		/**
		 * 下载暂停
		 * 
		 * @param downLoadBook
		 */
		void onLoadPause(DownLoadBook downLoadBook);
	}
}
