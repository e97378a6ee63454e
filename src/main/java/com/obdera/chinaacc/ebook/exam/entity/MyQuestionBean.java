/*
 * Plain holder for one wrong-answer or favourite record. It keeps the question, book, chapter and
 * section identifiers with their names, the owning user, the creation time and two int flags for
 * recycle-bin and upload state. The full constructor fills every field except userAnswer. The
 * empty constructor leaves all fields at their defaults so they can be filled through setters.
 */
package com.obdera.chinaacc.ebook.exam.entity;

/**
 * 我的错题或收藏（qz_member_mis_ques / qz_member_fav_ques 一行），与服务器同步时使用。
 */
public class MyQuestionBean {

	private String questinoID;// 试题ID
	private String chapterID;// 章ID
	private String userID;// 用户ID
	private String createTime;// 创建时间
	private String bookID;// 题库ID
	private String chapterName;// 章名称
	private String sectionID;// 小节ID
	private String sectionName;// 小节名称
	/**
	 * Kept as an int rather than a boolean and read through getIsRecycle and setIsRecycle; it is 0
	 * when the empty constructor is used.
	 */
	private int isRecycle;// 是否在回收站
	/**
	 * Same int form as isRecycle, and also 0 after the empty constructor until setIsUpload or the
	 * full constructor assigns it.
	 */
	private int isUpload;// 是否已上传
	/**
	 * Not a constructor argument, so it stays null until setUserAnswer is called.
	 */
	private String userAnswer;// 用户答案

	/**
	 * Leaves every string null and both flags 0 for setter-based filling.
	 */
	public MyQuestionBean() {
		super();
	}

	public MyQuestionBean(String questinoID, String chapterID, String userID,
			String createTime, String bookID, String chapterName,
			String sectionID, String sectionName, int isRecycle, int isUpload) {
		super();
		this.questinoID = questinoID;
		this.chapterID = chapterID;
		this.userID = userID;
		this.createTime = createTime;
		this.bookID = bookID;
		this.chapterName = chapterName;
		this.sectionID = sectionID;
		this.sectionName = sectionName;
		this.isRecycle = isRecycle;
		this.isUpload = isUpload;
	}

	public String getQuestinoID() {
		return questinoID;
	}

	public void setQuestinoID(String questinoID) {
		this.questinoID = questinoID;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public int getIsRecycle() {
		return isRecycle;
	}

	public void setIsRecycle(int isRecycle) {
		this.isRecycle = isRecycle;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}
}
