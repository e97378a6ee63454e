/*
 * Serializable holder for one chapter of a question bank: its user, bank and chapter IDs, name,
 * question count, expanded flag and the list of ExamSection objects under it. ExamEbook.killQues
 * and restoreQues lower or raise quesCnt together with the sections' counts. They also drop the
 * chapter from the book once it reaches zero or below.
 */
package com.obdera.chinaacc.ebook.exam.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamChapter implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds; changing it
	 * makes older serialized chapters fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5067255724090944535L;
	/** 用户ID */
	private String uid;
	/** 题库ID */
	private String ebookID;
	/** 章ID */
	private String chapterID;
	/** 章名称 */
	private String chapterName;
	/** 该章题目数量 */
	private int quesCnt;
	/** 是否处于展开状态 */
	private boolean isOpen;
	/** 章下所有小节 */
	private ArrayList<ExamSection> sections;

	public ExamChapter() {
		super();
	}

	/**
	 * Chapters built this way always start collapsed, with isOpen false.
	 */
	public ExamChapter(String uid, String ebookID, String chapterID,
			String chapterName, int quesCnt, ArrayList<ExamSection> sections) {
		super();
		this.uid = uid;
		this.ebookID = ebookID;
		this.chapterID = chapterID;
		this.chapterName = chapterName;
		this.quesCnt = quesCnt;
		this.sections = sections;
		this.isOpen = false;
	}

	public ExamChapter(String uid, String ebookID, String chapterID,
			String chapterName, int quesCnt, boolean isOpen,
			ArrayList<ExamSection> sections) {
		super();
		this.uid = uid;
		this.ebookID = ebookID;
		this.chapterID = chapterID;
		this.chapterName = chapterName;
		this.quesCnt = quesCnt;
		this.isOpen = isOpen;
		this.sections = sections;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getQuesCnt() {
		return quesCnt;
	}

	public void setQuesCnt(int quesCnt) {
		this.quesCnt = quesCnt;
	}

	/**
	 * Returns the live list, not a copy, so ExamEbook.killQues removing sections through its
	 * iterator changes this chapter directly.
	 */
	public ArrayList<ExamSection> getSections() {
		return sections;
	}

	public void setSections(ArrayList<ExamSection> sections) {
		this.sections = sections;
	}

	public String getEbookID() {
		return ebookID;
	}

	public void setEbookID(String ebookID) {
		this.ebookID = ebookID;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	@Override
	public String toString() {
		// Prints the whole sections list, which calls each ExamSection's toString in turn.
		return "ExamChapter [uid=" + uid + ", ebookID=" + ebookID
				+ ", chapterID=" + chapterID + ", chapterName=" + chapterName
				+ ", quesCnt=" + quesCnt + ", isOpen=" + isOpen + ", sections="
				+ sections + "]";
	}

}
