/*
 * Reads named string settings from the shared BaseConfig configuration: storage paths, API
 * addresses, member settings and keys. There is one static getter per key, and a fixed catalog
 * file name sits alongside them.
 */
package com.obdera.chinaacc.ebook.app.util;

import com.obdera.frame.config.BaseConfig;

public class PathUtil {


	/**
	 * Each getter looks the key up again on every call, so it returns whatever BaseConfig holds at
	 * that moment, with no default, trimming or caching added here.
	 */
	public static String getPathBook() {
		String bookpath = BaseConfig.getInstance().getConfig()
				.getProperty("bookpath");
		return bookpath;
	}

	public static String getPathTryBook() {
		String trypath = BaseConfig.getInstance().getConfig()
				.getProperty("trypath");
		return trypath;
	}

	public static String getPathBookimg() {
		String bookimg = BaseConfig.getInstance().getConfig()
				.getProperty("imagepath");
		return bookimg;
	}

	public static String getPathBookDownload() {
		String bookdownload = BaseConfig.getInstance().getConfig()
				.getProperty("downloadpath");
		return bookdownload;
	}

	public static String getPathHidepath() {
		String hidepath = BaseConfig.getInstance().getConfig()
				.getProperty("hidepath");
		return hidepath;
	}

	/**
	 * The key is spelled memberlever in the configuration as well, so renaming either side alone
	 * breaks the lookup.
	 */
	public static String getMemberlever() {
		String memberlever = BaseConfig.getInstance().getConfig()
				.getProperty("memberlever");
		return memberlever;
	}

	public static String getDoMain() {
		String domain = BaseConfig.getInstance().getConfig()
				.getProperty("domain");
		return domain;
	}
	public static String getMemberkey() {
		String memberkey = BaseConfig.getInstance().getConfig()
				.getProperty("memberkey");
		return memberkey;
	}
	/**
	 * The key is personal_key, not a name built from the method name.
	 */
	public static String getPersonkey() {
		String pk = BaseConfig.getInstance().getConfig()
				.getProperty("personal_key");
		return pk;
	}
	public static String getMemberApi() {
		String memberapi = BaseConfig.getInstance().getConfig()
				.getProperty("memberapi");
		return memberapi;
	}
	/**
	 * This reads the portalapi key; the method name does not match the key.
	 */
	public static String getUserApi() {
		String portalapi = BaseConfig.getInstance().getConfig()
				.getProperty("portalapi");
		return portalapi;
	}
	public static String getCwareapi() {
		String cwareapi = BaseConfig.getInstance().getConfig()
				.getProperty("cwareapi");
		return cwareapi;
	}
	/**
	 * The key read here is login_personal_key, separate from the personal_key used by
	 * getPersonkey.
	 */
	public static String getLoginKey() {
		String login_key = BaseConfig.getInstance().getConfig()
				.getProperty("login_personal_key");
		return login_key;
	}
	/**
	 * Unlike every other getter here, this returns a constant and does not read configuration.
	 */
	public static String getbookDirectory() {
		
		return "list.xml";
	}
}
