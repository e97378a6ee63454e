/*
 * Lazily created singleton that loads a properties file from assets and exposes the loaded
 * Properties; DBHelper reads its dbpath key.
 */
package com.obdera.frame.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取assets下的配置文件
 */
public class BaseConfig {
	private static BaseConfig instance;

	private final Properties properties = new Properties();

	public static synchronized BaseConfig getInstance() {
		if (instance == null) {
			instance = new BaseConfig();
		}
		return instance;
	}

	/**
	 * @param context
	 * @param fileName assets下的配置文件名
	 */
	public void init(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// Reached only after the file opened, so a failed open keeps the previous values.
			properties.clear();
			// A UTF-8 reader is used instead of the ISO-8859-1 that Properties.load applies to raw
			// streams.
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Properties getConfig() {
		return properties;
	}
}
