/*
 * Integer message codes shared across the app as plain `int` constants rather than an enum, so any
 * receiver tells them apart only by value. They form success/fault pairs for saving majors and
 * books, fetching download info and directories, and network results. They also name navigation
 * targets such as card verification, shop, detail, buy and delete.
 */
package com.obdera.chinaacc.ebook.app.config;

public class Config {

	public static final int MAJOR_SAVE_SUCCESS = 3;

	public static final int BOOK_GAIN_SUCCESS = 4;
	public static final int BOOK_GAIN_FAULT = 5;

	public static final int BOOK_SAVE_SUCCESS = 6;
	public static final int BOOK_SAVE_FAULT = 7;

	public static final int GO_VERIFT_CARD = 8;
	public static final int GO_BOOK_SHOPP = 9;
	public static final int GO_BOOK_DETAIL = 10;
	public static final int GO_BOOK_BUY = 11;
	public static final int GO_BOOK_DELETE = 12;

	public static final int ONLINE_FAULT = 404;

	/**
	 * SHELFLIST and TOPICLIST both hold 15, so code comparing by value cannot distinguish them.
	 */
	public static final int SHELFLIST = 15;
	public static final int TOPICLIST = 15;
	public static final int BOOKSHELF_KEY = 500;
	
	public static final int HAS_SAVE_SUCCESS = 16;
	public static final int HAS_SAVE_FAULT = 17;
	public static final int HAS_NET_SUCCESS = 18;
	public static final int HAS_NET_FAULT = 19;
	
	public static final int DOWNLOAD_PATH_FAULT = 29;
	
	public static final int DOWNLOAD_INFO_SUCCESS = 30;
	public static final int DOWNLOAD_INFO_FAULT = 31;
	
	public static final int DIRECTORY_SUCCESS = 36;
	public static final int DIRECTORY_FAULT = 37;

	public static final int USER_NO_SHOPINGBOOK = 38;
	public static final int HAS_USER_SHOP_SUCCESS = 39;
	
	public static final int MAJOR_DATE_SUCCESS = 40;
}
