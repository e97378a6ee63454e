/*
 * Keeps one shared Timer that, once started, sends EXAM_TIMER_MSG to a Handler every period
 * milliseconds, beginning at once. Every getInstance call replaces the handler and period on the
 * shared instance, creating it first if needed. A new period takes effect only at the next start.
 * stop cancels the Timer and clears the instance, so the next getInstance builds a new Timer.
 */
package com.obdera.chinaacc.ebook.exam.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class ExamTimer extends Timer {
	private long period;
	private static ExamTimer instance;
	private static TimerTask task;

	public static final int EXAM_TIMER_MSG = 0x1f4;

	private Handler handler;

	private ExamTimer() {
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(EXAM_TIMER_MSG);
			}
		};
	}

	/**
	 * 默认使用1000毫秒的更新周期
	 * 
	 * @param handler
	 * @return
	 */
	public static ExamTimer getInstance(Handler handler) {
		if (instance != null) {
			instance.period = 1000;
			instance.handler = handler;
			return instance;
		} else {
			instance = new ExamTimer();
			instance.period = 1000;
			instance.handler = handler;
			return instance;
		}

	}

	public static ExamTimer getInstance(long period, Handler handler) {
		if (instance != null) {
			instance.handler = handler;
			instance.period = period;
			return instance;
		} else {
			instance = new ExamTimer();
			instance.handler = handler;
			instance.period = period;
			return instance;
		}
	}

	/**
	 * 开始计时器
	 */
	public void start() {
		// A TimerTask can be scheduled only once, so each start cancels the old task and makes a
		// new one. The task runs on the Timer thread, and the Handler delivers the message on its
		// own thread.
		task.cancel();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(EXAM_TIMER_MSG);
			}
		};
		instance.schedule(task, 0, period);
	}

	/**
	 * 结束计时器
	 */
	public void stop() {
		if (instance != null) {
			instance.cancel();
			instance = null;
		}
	}

	/**
	 * 将总秒数转换位时间
	 * 
	 * @param userTimeTotal
	 * @return
	 */
	public static String parseTime(long userTimeTotal) {
		// 得到小时：
		int h = (int) (userTimeTotal / 60 / 60);
		// 得到分钟数：
		int m = (int) (userTimeTotal % 3600 / 60);
		// 得到秒数：
		int s = (int) (userTimeTotal % 60);
		// For 3725 seconds, h=1, m=125/60=2 and s=5, giving "01:02:05". Hours are not wrapped, so
		// 360000 seconds gives "100:00:00".
		StringBuilder sb = new StringBuilder();
		sb.append(processLittleNum(h));
		sb.append(":");
		sb.append(processLittleNum(m));
		sb.append(":");
		sb.append(processLittleNum(s));

		return sb.toString();
	}

	/**
	 * 格式化时间，不足10，加0
	 * 
	 * @param num
	 * @return
	 */
	public static String processLittleNum(int num) {
		return num >= 10 ? num + "" : "0" + num;
	}
}
