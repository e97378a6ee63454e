/*
 * Application base that publishes itself as a static singleton, owns the ActivityManager and a
 * Volley request queue built on first use, and can set up Universal Image Loader. onCreate stores
 * the context and instance before running the subclass hooks, so those hooks can already call
 * getInstance.
 */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public abstract class BaseApplication extends Application {
	protected static final String TAG = "BaseApplication";

	protected static Context mContext;

	private static BaseApplication instance;

	private RequestQueue mRequestQueue;

	private ActivityManager activityManager;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		instance = this;
		activityManager = new ActivityManager();
		// 先读配置文件，再创建目录
		initDomain();
		initDirs();
	}

	/** 初始化配置文件 */
	protected abstract void initDomain();

	/** 初始化SDcard文件目录 */
	protected abstract void initDirs();

	/** 初始化图片加载（内存+SD卡缓存） */
	protected void initImage() {
		// onCreate does not call this; it takes effect only if a subclass calls it. Images are
		// cached in memory and on disk as RGB_565, which uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), only one size per image
		// stays in memory, and LIFO loads the latest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels these along
		// with requests added through the one-argument overload.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}
}
