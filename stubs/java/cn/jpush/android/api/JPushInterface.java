// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), which can't be had here.
// There is no push service: nothing is sent or received; alias and tags are kept in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final Pattern VALID_TAG = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]{1,40}$");

	private static boolean stopped;
	private static String alias;
	private static Set<String> tags = new LinkedHashSet<String>();

	/**
	 * Only logs here, whereas the SDK's init starts its push service and registration, so no
	 * registration-ID broadcast ever follows.
	 */
	public static void init(Context context) {
		Log.v(TAG, "init");
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		Log.v(TAG, "reportNotificationOpened " + msgId);
	}

	/**
	 * The callback runs at once on the caller's thread with code 0 and the current tags, whereas
	 * the SDK reports the result asynchronously after its server replies.
	 */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = newTags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(newTags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		alias = newAlias;
		tags = newTags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(newTags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/**
	 * 去掉无效的标签（空、超过40个字符或含有不允许的字符）
	 */
	public static Set<String> filterValidTags(Set<String> in) {
		Set<String> out = new LinkedHashSet<String>();
		if (in != null) {
			for (String tag : in) {
				if (tag != null && VALID_TAG.matcher(tag).matches()) {
					out.add(tag);
				}
			}
		}
		return out;
	}

	/**
	 * Only sets the flag that isPushStopped reads; the SDK's stopPush also shuts down its push
	 * service.
	 */
	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
		Log.v(TAG, "setPushTime " + startHour + "-" + endHour);
	}
}
