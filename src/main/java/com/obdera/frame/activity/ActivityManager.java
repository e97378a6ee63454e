/*
 * Holds the app's open activities on one stack, guarded by this object's lock, so all of them can
 * be finished together, newest first.
 */
package com.obdera.frame.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的Activity
 */
public class ActivityManager {
	private final Stack<Activity> activities = new Stack<Activity>();

	public synchronized void pushActivity(Activity activity) {
		// Null activities and ones already held are skipped, so each activity sits on the stack at
		// most once.
		if (activity != null && !activities.contains(activity)) {
			activities.push(activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
		}
	}

	/** 关闭所有Activity */
	public synchronized void popAllActivity() {
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public synchronized int getActivitySize() {
		return activities.size();
	}
}
