/*
 * Mutable bookmark record with getters and setters only. It stores the book id, the page's index
 * in BookCatalog's reading-order list, a label id and character offset packed into one string, and
 * the display text, date, user id and progress text. No field is checked or converted.
 */
package com.obdera.chinaacc.ebook.read.entity;

/**
 * 书签
 */
public class Bookmark {

	private String BookId;

	/** 节的序号 */
	private int SectionIndex;

	/** "labelId:offset" */
	private String PidAndOffset;

	private String Content;

	private String Date;

	private String Uid;

	private String ProgressStr;

	public String getBookId() {
		return BookId;
	}

	public void setBookId(String bookId) {
		BookId = bookId;
	}

	public int getSectionIndex() {
		return SectionIndex;
	}

	public void setSectionIndex(int sectionIndex) {
		SectionIndex = sectionIndex;
	}

	public String getPidAndOffset() {
		return PidAndOffset;
	}

	public void setPidAndOffset(String pidAndOffset) {
		PidAndOffset = pidAndOffset;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getProgressStr() {
		return ProgressStr;
	}

	public void setProgressStr(String progressStr) {
		ProgressStr = progressStr;
	}
}
