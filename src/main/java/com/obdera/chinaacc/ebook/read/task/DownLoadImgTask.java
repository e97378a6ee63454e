/*
 * Queues image downloads and runs them one at a time on a single background thread, reporting each
 * result to one listener. addTask adds work and starts the worker if none is alive. The worker
 * removes tasks in FIFO order and exits when the queue is empty. The task list and the worker
 * reference are shared, and both addTask and the worker change them while holding the singleton's
 * lock.
 */
package com.obdera.chinaacc.ebook.read.task;

import android.util.Log;

import com.obdera.lib.utils.ImageUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DownLoadImgTask {

	private DownLoadImgTask() {

	}

	private static DownLoadImgTask mDownLoadImgTask;

	public static DownLoadImgTask getInstanc() {

		if (mDownLoadImgTask == null) {
			mDownLoadImgTask = new DownLoadImgTask();
		}

		return mDownLoadImgTask;
	}

	private List<ImgTask> tasks = new ArrayList<ImgTask>();

	DownLoadThread downLoadThread;

	boolean threadIsRunning = false;

	public class ImgTask {
		String labelId="";
		String downloadPath;
		String filePath;

		public ImgTask(String labelId,String downloadPath, String filePath) {
			this.labelId = labelId;
			this.downloadPath = downloadPath;
			this.filePath = filePath;
		}

	}

	/**
	 * Duplicates are detected by labelId among pending tasks only. A label whose task the worker
	 * has already removed can be queued again.
	 */
	public synchronized void addTask(String labelId,String downloadPath, String filePath) {
		boolean hasexi = false;
		if (tasks != null) {
			for (ImgTask temp : tasks) {
				if (temp.labelId.equals(labelId)) {
					hasexi = true;
					break;
				}
			}
		} else
			tasks = new ArrayList<ImgTask>();
		if (!hasexi) {
			tasks.add(new ImgTask(labelId,downloadPath, filePath));
			startDownLoad();
		}

	}

	/**
	 * This is called only from the synchronized addTask, so it cannot interleave with the worker's
	 * locked check that clears downLoadThread before exiting.
	 */
	private void startDownLoad() {
		if (!threadIsRunning) {
			if (downLoadThread == null || !downLoadThread.isAlive()) {
				downLoadThread = new DownLoadThread();
				downLoadThread.start();
			}

		}

	}

	/**
	 * Drops pending tasks and the listener. A download that the worker has already taken still
	 * runs, but it is reported only if a listener is set when it finishes.
	 */
	public synchronized void clear() {
		tasks.clear();
		mDownLoadReadyListener = null;
	}

	class DownLoadThread extends Thread {

		@Override
		public void run() {
			Log.e("scc", "DownLoadThread start");
			threadIsRunning = true;
			while (true) {
				ImgTask task;
				// The empty check and the removal share one lock with addTask, so a task added
				// just before the worker decides to exit is either taken by it or starts a new
				// worker.
				synchronized (DownLoadImgTask.this) {
					if (tasks == null || tasks.size() == 0) {
						threadIsRunning = false;
						downLoadThread = null;
						break;
					}
					task = tasks.remove(0);
				}
				try {
					String downLoadPath = task.downloadPath;
					URLEncoder.encode(downLoadPath, "UTF-8");
					boolean isSuccess = ImageUtil.download(downLoadPath,
							task.filePath);
					// The callback runs on the worker thread, not the UI thread. Exceptions from a
					// task or its callback are swallowed, and the loop moves on to the next task.
					if(mDownLoadReadyListener != null)
						mDownLoadReadyListener.downLoadReady(isSuccess,task.labelId);
				} catch (Exception e) {
				}
			}
			Log.e("scc", "DownLoadThread end");
		}

	}

	public interface DownLoadReadyListener {
		public void downLoadReady(boolean isSuccess, String labelId);
	}

	DownLoadReadyListener mDownLoadReadyListener;

	public void setDownLoadReadyListener(
			DownLoadReadyListener mDownLoadReadyListener) {
		this.mDownLoadReadyListener = mDownLoadReadyListener;
	}

}
