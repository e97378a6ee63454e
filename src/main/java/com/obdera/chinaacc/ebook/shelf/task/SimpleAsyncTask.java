/*
 * Runs doInBackground on a new thread, then passes its result to onPostExecute through a Handler.
 * The Handler is bound to the Looper of the thread that constructs the task. onPreExecute runs
 * synchronously on the caller's thread before the worker starts.
 */
package com.obdera.chinaacc.ebook.shelf.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * 简单的异步实现类同AsyncTask,用于处理耗时任务
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class SimpleAsyncTask<Params, Result> {
	
	public static final int Default=888;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what is not checked; every message is cast to Result and passed on.
			onPostExecute((Result) msg.obj);
		}

	};

	public void execute(final Params p) {
		onPreExecute();
		new Thread() {
			@Override
			public void run() {
				Result r = doInBackground(p);
				// Default only serves as the message's what code.
				handler.sendMessage(handler.obtainMessage(Default, r));
			}
		}.start();
	}

	abstract public Result doInBackground(Params p);

	abstract public void onPostExecute(Result r);

	abstract public void onPreExecute();

}
