/*
 * Application subclass that, after the base setup, copies the device-derived key into
 * Constants.ANDROID_ID, which LoginActivity uses as the AES key for stored passwords. initDomain
 * loads the properties file that initDirs then reads for folder names, which it creates under
 * external storage.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.Context;
import android.os.Environment;

import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.SDCardUtil;

import java.io.File;
import java.util.Properties;

public class ModelApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		initGlobal();
		initImage();
	}

	/** 初始化SDcard文件目录 */
	@Override
	protected void initDirs() {
		// Without an SD card, only a log line is written and no folders are created.
		if (SDCardUtil.detectAvailable()) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			Properties props = BaseConfig.getInstance().getConfig();
			String dbpath = props.getProperty("dbpath");
			createDir(path, dbpath);
			String downloadpath = props.getProperty("downloadpath");
			createDir(path, downloadpath);
			
			String imagepath = props.getProperty("imagepath");
			createDir(path, imagepath);
			
			String bookpath = props.getProperty("bookpath");
			createDir(path, bookpath);
			
			String trypath = props.getProperty("trypath");
			createDir(path, trypath);
			
			String hidepath = props.getProperty("hidepath");
			createDir(path, hidepath);
		} else {
			Logger.i("BaseApplication", "没有SD卡!");
		}

	}

	/** 创建文件夹 */
	private void createDir(String path, String folderName) {
		// Folder names are taken relative to the external storage root, and only a successful
		// creation is logged.
		String fpath = path + File.separator + folderName;
		boolean result = FileUtil.createFolder(fpath);
		if (result) {
			Logger.i("BaseApplication", "成功创建SD卡目录" + folderName);
		}
	}

	/** 初始化配置文件 */
	@Override
	protected void initDomain() {
		BaseConfig.getInstance().init(mContext, "@chinaacc.com.properties");
	}

	/** 初始化通用变量 */
	private void initGlobal() {
		// 初始化安全信息
		Constants.ANDROID_ID = KeyUtil.getKeyAndroidId(mContext);
		
	}
	

	/**
	 * Gives static code the application context held in the inherited mContext.
	 */
	public static Context getAppContext() {
		return mContext;
	}

}
