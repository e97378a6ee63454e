/*
 * Singleton wrapper around JPushInterface for registering an alias and tags, stopping and resuming
 * push, and limiting push hours. setAliasAndTags stores the last non-null context, alias and tags
 * so that its callback can resend after a 6002 timeout. The callback retries up to twice, and both
 * success and giving up reset mTryCount. The other callbacks only log the result.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JPush {

	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static JPush instance = new JPush();
	
	public static JPush getInstance() {
		return instance;
	}
	
	private Context context;
	
	private String alias;
	
	private Set<String> tags;
	
	protected static final String TAG = "JPUSH";
	
	/**
	 * Counts resends after timeouts; it is shared across all setAliasAndTags calls on the
	 * singleton.
	 */
	protected int mTryCount;
	
	private void setAlias(Context context, String alias) {
		JPushInterface.setAlias(context, alias, aliasCallback);
	}

	public void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// A null context does not overwrite the stored fields but is still passed on to
		// JPushInterface.
		if(context != null){
			this.context = context;
			this.alias = alias;
			this.tags = tags;
		}
		Set<String> validTags = JPushInterface.filterValidTags(tags);
		JPushInterface.setAliasAndTags(context, alias, tags,
				aliasAndtagsCallback);
	}

	private void setTags(Context context, Set<String> tags) {
		Set<String> validTags = JPushInterface.filterValidTags(tags);
		// Only the filtered tags are sent.
		JPushInterface.setTags(context, validTags, tagsCallback);
	}

	public void stopPush(Context context) {
		JPushInterface.stopPush(context);
	}

	public void resumePush(Context context) {
		// resumePush is called only when push is currently stopped.
		if (JPushInterface.isPushStopped(context)) {
			JPushInterface.resumePush(context);
		}
	}

	private TagAliasCallback aliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set alias success";
				Log.v(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias due to timeout";
				Log.e(TAG, logs);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	private TagAliasCallback tagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tags success";
				Log.v(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set tags due to timeout";
				Log.e(TAG, logs);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};

	private TagAliasCallback aliasAndtagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set alias and tags success";
				Log.v(TAG, logs);
				mTryCount = 0;
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout.";
				Log.e(TAG, logs);
				// Trace: the first timeout sets the count to 1 and resends, the second sets it to
				// 2 and resends, and the third resets it to 0 and stops. The resend uses the
				// stored context together with the alias and tags passed to the callback.
				if(mTryCount < 2) {
					mTryCount++;
					Log.i(TAG, "try to set alias and tags again.");
					setAliasAndTags(context, alias,
							tags);
				} else {
					mTryCount = 0;
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};
	
	/**
	 * 启动极光推送服务
	 * @param context Context
	 */
	public void start(Context context) {
		JPushInterface.init(context);
		Log.v(TAG, "jpush is start");
	}

	public void setTime(Context c, int startHour, int endHour) {
		// Each hour must be 0–23; the range is checked before the context, so a bad hour throws
		// even when the context is null.
		if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23) {
			throw new RuntimeException(
					"set push time fail.cause startHour or endHour out of range.");
		}
		if (c == null) {
			throw new RuntimeException(
					"set push time fail.cause context is null.");
		}
		JPushInterface.setPushTime(c, null, startHour, endHour);
	}
}
