/*
 * Shared constants: a member key, client identifier, payment plugin file name and two color-scheme
 * codes.
 */
package com.obdera.frame.app;

/**
 * 
 * 类说明：定义常用的变量
 *
 */
public class Constants {
	public static final String MEMBERL_KEY = "YOUR_MEMBER_KEY";
	/**
	 * The only non-final field; it stays null until something assigns it.
	 */
	public static String ANDROID_ID;
	/** 客户端标识 */
	public static final String MEMBERL_LEVEL = "android";
	/** 支付插件名称 */
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
	/** 生命它的颜色方案RGB_565，不支持透明度 */
	public static final int RGB_565 = 0;
	/** 生命它的颜色方案RGBA_8888，支持透明度 */
	public static final int RGBA_8888 = 1;
}
