/*
 * Adds an import-path setting on top of AppPreference and shares its preferences file through the
 * inherited mSP.
 */
package com.obdera.frame.cwarepackage.activate;

import com.obdera.frame.db.AppPreference;

/**
 * 课件包激活的偏好设置：导入路径和各视频的解密key
 */
public class ActivatePreference extends AppPreference {

	private static final String IMPORT_PATH = "importpath";

	protected static ActivatePreference INSTANCE = null;

	public static ActivatePreference getInstance_2() {
		if (INSTANCE == null) {
			INSTANCE = new ActivatePreference();
		}
		return INSTANCE;
	}

	/**
	 * 读取导入路径，没有保存过时返回path
	 */
	public String readImportPath(String path) {
		// The stored value wins; the argument is returned only when the key was never saved.
		return mSP.getString(IMPORT_PATH, path);
	}
}
