package com.obdera.chinaacc.ebook.exam.entity;

import java.io.Serializable;

/**
 * Section level of the tree. sectionID is the key that ExamEbook compares with
 * QuestionBean.sectionID, using exact String equality.
 */
public class ExamSection implements Serializable {

	/** 小节ID */
	private String sectionID;
	/** 小节名称 */
	private String sectionName;
	/** 该小节题目数量 */
	private int quesCnt;
	/** 章ID */
	private String chapterID;
	/** 用户ID */
	private String uid;

	public ExamSection() {
		super();
	}

	/**
	 * @param sectionID
	 * @param sectionName
	 * @param quesCnt
	 * @param chapterID
	 * @param uid
	 */
	public ExamSection(String sectionID, String sectionName, int quesCnt,
			String chapterID, String uid) {
		// quesCnt is the starting count that ExamEbook later raises or lowers one question at a
		// time.
		super();
		this.sectionID = sectionID;
		this.sectionName = sectionName;
		this.quesCnt = quesCnt;
		this.chapterID = chapterID;
		this.uid = uid;
	}

	/**
	 * @return the sectionID
	 */
	public String getSectionID() {
		return sectionID;
	}

	/**
	 * @param sectionID
	 *            the sectionID to set
	 */
	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	/**
	 * @return the sectionName
	 */
	public String getSectionName() {
		return sectionName;
	}

	/**
	 * @param sectionName
	 *            the sectionName to set
	 */
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	/**
	 * @return the quesCnt
	 */
	public int getQuesCnt() {
		return quesCnt;
	}

	/**
	 * @param quesCnt
	 *            the quesCnt to set
	 */
	public void setQuesCnt(int quesCnt) {
		// Any value is accepted, negatives included. ExamEbook removes a section once this is zero
		// or below.
		this.quesCnt = quesCnt;
	}

	/**
	 * @return the chapterID
	 */
	public String getChapterID() {
		return chapterID;
	}

	/**
	 * @param chapterID
	 *            the chapterID to set
	 */
	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "ExamSection [sectionID=" + sectionID + ", sectionName="
				+ sectionName + ", quesCnt=" + quesCnt + ", chapterID="
				+ chapterID + ", uid=" + uid + "]";
	}

}
