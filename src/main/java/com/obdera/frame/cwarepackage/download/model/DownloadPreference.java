package com.obdera.frame.cwarepackage.download.model;

import android.content.SharedPreferences;

import com.obdera.frame.db.AppPreference;

/**
 * 保存下载数据到偏好设置
 */
public class DownloadPreference extends AppPreference {

	/**
	 * Protected, so a subclass assigning its own instance here replaces the one getInstance
	 * returns.
	 */
	protected static DownloadPreference INSTANCE = null;

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static DownloadPreference getInstance() {
		// Created lazily on the first call; later calls return the same object.
		if (INSTANCE == null) {
			INSTANCE = new DownloadPreference();
		}
		return INSTANCE;
	}


	/**
	 * 下载路径
	 */
	private static final String DOWNLOAD_PATH = "downloadpath";

	/**
	 * 读取下载路径
	 * 
	 * @param path
	 * @return
	 */
	public String readDownloadPath(String path) {
		// The argument is only a fallback, returned when no path has been saved yet.
		return mSP.getString(DOWNLOAD_PATH, path);
	}

	/**
	 * 写下载路径
	 * 
	 * @param value
	 */
	public void writeDownloadPath(String value) {
		SharedPreferences.Editor edit = mSP.edit();
		edit.putString(DOWNLOAD_PATH, value);
		// commit writes synchronously and blocks until the value is stored.
		edit.commit();
	}

	/**
	 * 下载网络校验
	 */
	private static final String DOWNLOAD_CHECK = "downloadcheck";
	/**
	 * 下载视频的类型
	 */
	private static final String DOWNLOAD_VIDEO_TYPE = "download_video_type";

	/**
	 * 写下载网络校验
	 * 
	 * @param value
	 */
	public void writeDownLoadCheck(boolean value) {
		SharedPreferences.Editor edit = mSP.edit();
		edit.putBoolean(DOWNLOAD_CHECK, value);
		edit.commit();
	}
	/**
	 * 读取下载网络校验
	 * 
	 * @return
	 */
	public boolean readDownLoadCheck() {
		// Reads true when the flag has never been written.
		return mSP.getBoolean(DOWNLOAD_CHECK, true);
	}
	
	/**
	 * 读取下载视频的类型
	 * 
	 * @param defaltType
	 * @return
	 */
	public String readDownloadVideoType(String defaltType) {
		return mSP.getString(DOWNLOAD_VIDEO_TYPE, defaltType);
	}
	/**
	 * 写下载视频的类型
	 * 
	 * @param type
	 */
	public void writeDownloadVideoType(String type) {
		SharedPreferences.Editor edit = mSP.edit();
		edit.putString(DOWNLOAD_VIDEO_TYPE, type);
		edit.commit();
	}

	
	/**
	 *新下载校验
	 */
	private static final String DOWNLOAD_MEDIA_CHECK = "downloadmediacheck";
	/**
	 * 读取新下载校验
	 * 
	 * @return
	 */
	public int readDownloadMediaCheck() {
		// Reads 0 when absent, including right after removeDownloadMediaCheck.
		return mSP.getInt(DOWNLOAD_MEDIA_CHECK, 0);
	}

	/**
	 * 移除新下载校验
	 */
	public void removeDownloadMediaCheck() {
		 mSP.edit().remove(DOWNLOAD_MEDIA_CHECK).commit();
	}
	
	
	/**
	 * 写新下载校验
	 * 
	 * @param value
	 */
	public void writeDownloadMediaCheck(int value) {
		SharedPreferences.Editor edit = mSP.edit();
		edit.putInt(DOWNLOAD_MEDIA_CHECK, value);
		edit.commit();
	}
}
