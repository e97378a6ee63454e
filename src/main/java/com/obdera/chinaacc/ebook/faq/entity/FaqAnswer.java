/*
 * Holds one book's unread-answer count as returned by the count request; both values stay strings,
 * and the count falls back to "0" when the item lacks it.
 */
package com.obdera.chinaacc.ebook.faq.entity;

/**
 * 一本书下已回答但未读的问题数（getFaqCnt.shtm 返回的一项）
 */
public class FaqAnswer {
	/** 书籍ID */
	private String bookId;
	/** 已回答未读的问题数 */
	private String faqCnt;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getFaqCnt() {
		return faqCnt;
	}

	public void setFaqCnt(String faqCnt) {
		this.faqCnt = faqCnt;
	}
}
