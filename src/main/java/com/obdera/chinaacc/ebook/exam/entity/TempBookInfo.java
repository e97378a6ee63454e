/*
 * Plain mutable holder pairing the ID and name of a question bank, a chapter and a section, with
 * public fields and no checks.
 */
package com.obdera.chinaacc.ebook.exam.entity;

/**
 * 题库相关信息的封装类
 */
public class TempBookInfo {

	public String ebookName;
	public String ebookID;
	public String chapterName;
	public String chapterID;
	public String sectionName;
	public String sectionID;

	public TempBookInfo(String ebookID, String ebookName, String chapterID,
			String chapterName, String sectionID, String sectionName) {
		this.ebookID = ebookID;
		this.ebookName = ebookName;
		this.chapterID = chapterID;
		this.chapterName = chapterName;
		this.sectionID = sectionID;
		this.sectionName = sectionName;
	}

	/**
	 * Leaves all six fields null.
	 */
	public TempBookInfo() {
	}

}
