/*
 * Holds one bought book that will soon expire, as built by BookshelfService.selectCloseBookTime,
 * and is Serializable so it can be passed between screens.
 */
package com.obdera.chinaacc.ebook.shelf.entity;

import java.io.Serializable;

/**
 * 快到期的已购图书
 */
public class BookClose implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookid, bookName;
	/** 距到期的天数 */
	private String bookClostTime;

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * Holds a whole day count as a decimal string, from "0" to "7", because selectCloseBookTime
	 * fills it with String.valueOf of the day count.
	 */
	public String getBookClostTime() {
		return bookClostTime;
	}

	public void setBookClostTime(String bookClostTime) {
		this.bookClostTime = bookClostTime;
	}
}
