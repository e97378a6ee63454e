/*
 * Downloads one image URL on a background thread and decodes it into a Bitmap. AsyncTask calls
 * beforeImageLoad on the UI thread before the download and onImageLoaded on the UI thread
 * afterwards, so the callback can update views. The callback given to the constructor must not be
 * null, because both hooks call it without a check.
 */
package com.obdera.chinaacc.ebook.shopping.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片
 */
public class LoadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

	private LoadImageAsynTaskCallBack callBack;

	public LoadImageAsyncTask(LoadImageAsynTaskCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callBack.beforeImageLoad();
	}

	/**
	 * 下载失败时返回null
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			// Only params[0] is used; extra URLs are ignored.
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// Waits up to 5 seconds to connect and 10 seconds for data; when either runs out, the
			// catch below returns null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data that is not an image, so the callback gets null
			// for that as well as for a network error.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		callBack.onImageLoaded(result);
	}

	public interface LoadImageAsynTaskCallBack {
		/** 图片加载完成，失败时为null */
		public void onImageLoaded(Bitmap bitmap);

		/** 加载前，显示默认图片 */
		public void beforeImageLoad();
	}
}
