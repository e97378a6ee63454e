/*
 * Three app package-name strings, plus a device-id field that stays null until some code assigns
 * it.
 */
package com.obdera.chinaacc.ebook.app.config;

public class Constants {

	public static final String packageName1 = "com.obdera.chinaacc.phone";
	public static final String packageName2 = "com.obdera.chinaacc.mobileClass.phone";
	public static final String packageName3 = "com.obdera.chinaacc.jijiao.bj.phone";
	/** 获取设备id **/
	public static String ANDROID_ID;

}
