/*
 * Groups unrelated static helpers for UI feedback, click throttling, blocking HTTP, storage and
 * receivers. The only shared state is lastClickTime, which isFrequentClick reads and writes under
 * the class lock. The download checks forward to DownloadUtil, and delFolder builds its path from
 * getSDPath and PathUtil.
 */
package com.obdera.chinaacc.ebook.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 应用通用工具
 */
public class AppUtil {
	private static final String TAG = "AppUtil";

	/** 两次点击的最小间隔（毫秒） */
	private static final long CLICK_INTERVAL = 1000;

	private static long lastClickTime = 0;

	/**
	 * 显示带图标的提示
	 * 
	 * @param icon 图标资源id
	 * @param str 文字资源id
	 */
	public static void showToast(Context context, int icon, int str) {
		if (context == null) {
			return;
		}
		// Sizes are given in dp and scaled by density; for example, at density 2.0 the padding is
		// 24 px and the icon 48 px square.
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC333333);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		ImageView image = new ImageView(context);
		image.setImageResource(icon);
		int size = (int) (24 * density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = pad / 2;
		layout.addView(image, lp);

		TextView text = new TextView(context);
		text.setText(str);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		layout.addView(text);

		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Shows the toast centered on screen instead of at the default position, for the short
		// duration.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 是否重复点击（间隔小于1秒） */
	public static synchronized boolean isFrequentClick() {
		long now = System.currentTimeMillis();
		// Trace: a click at 1000 ms sets lastClickTime. A click at 1500 ms returns true and leaves
		// the time unchanged. A click at 2100 ms is 1100 ms after the last accepted one and
		// returns false. Rejected clicks do not restart the window, so steady tapping still gets
		// through once a second.
		if (now - lastClickTime < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * 同步GET请求
	 * 
	 * @return 返回内容，失败时为null
	 */
	public static String getWithString(String url, Map<String, String> params) {
		String requestUrl = StringUtil.getRequestUrl(url, params);
		HttpURLConnection conn = null;
		try {
			// The call blocks, so it must run off the main thread, where Android forbids network
			// access.
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200, even another 2xx code, returns null and logs the code
			// with the full URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, "请求失败:" + conn.getResponseCode() + "," + requestUrl);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.e(TAG, "请求失败:" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** SD卡根目录，没有SD卡时为null */
	public static String getSDPath() {
		// Only a mounted, writable medium counts; read-only or removed storage gives null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/** 删除文件或文件夹 */
	public static void deleteFile(String path) {
		if (StringUtil.isNotNull(path)) {
			FileUtil.delete(path);
		}
	}

	/** 删除已解压的图书文件夹 */
	public static void delFolder(Book book) {
		if (book == null || StringUtil.isEmpty(book.getBookId())) {
			return;
		}
		// The path joins the external root, the book folder from PathUtil and the book ID, for
		// example <root>/<book folder>/123 for ID 123.
		String path = getSDPath() + File.separator + PathUtil.getPathBook()
				+ File.separator + book.getBookId();
		FileUtil.delete(path);
	}

	/** 网络和存储是否可以下载 */
	public static boolean checkAvalilableDownload(Context ctx, String path) {
		return DownloadUtil.checkAvalilableDownload(ctx, path);
	}

	/** 网络是否可以下载（不可以时提示） */
	public static boolean checkAvalilableDownloadByNetwork(Context ctx) {
		return DownloadUtil.checkAvalilableDownloadByNetwork(ctx);
	}

	/** 注销广播，未注册时忽略 */
	public static void unregisterReceiverSafe(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver not registered on
			// this context. That case is only logged as a warning, so repeated teardown calls do
			// not crash.
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Logger.w(TAG, "receiver未注册");
		}
	}
}
