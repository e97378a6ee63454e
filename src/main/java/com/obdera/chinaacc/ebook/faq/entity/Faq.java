/*
 * Holds one question as stored locally and as parsed from the server list. It keeps identifiers
 * for the question, its topic, and its book, chapter, section and exercise; the asked and answered
 * text with their times; state flags kept as strings; and the range of quoted source text. The
 * list adapter and the saving thread compare the flags with equals against "0", "1" or "2", so a
 * null flag matches none of them. Serializable lets whole objects be passed between components.
 */
package com.obdera.chinaacc.ebook.faq.entity;

import java.io.Serializable;

/**
 * 答疑问题（表 user_faq 的一行）
 */
public class Faq implements Serializable {

	/**
	 * Fixed so serialized instances stay compatible as long as the fields do.
	 */
	private static final long serialVersionUID = 1L;

	/** 本地行号 */
	private String _id;
	/** 服务器问题ID */
	private String faqId;
	/** 提问时间 yyyy-MM-dd HH:mm:ss */
	private String submitDate;
	/** 提问内容 */
	private String faqContent;
	/** 老师回答（HTML） */
	private String answerContent;
	/** 回答时间 */
	private String answerDate;
	/** 1 已回答 */
	private String isAnswer;
	/** 回答老师 */
	private String answerer;
	/** 书籍ID */
	private String bookId;
	/** 书名 */
	private String bookName;
	/** 章ID */
	private String chapterId;
	/** 章名 */
	private String chapterName;
	/** 节ID */
	private String sectionId;
	/** 节名 */
	private String sectionName;
	/** 原文、原题摘录 */
	private String quoteContent;
	/** 习题ID */
	private String questionId;
	/** 0 已回答未读，2 本地已读，1 已同步 */
	private String isRead;
	/** 1 习题提问，2 原文提问 */
	private String faqType;
	/** 1 草稿（未上传成功） */
	private String isDraft;
	/** 阅读标注ID */
	private String oid;
	/** 追问的原问题内容 */
	private String oldContent;
	/** 1 主题问题，0 追问 */
	private String isTopic;
	/** 主题ID */
	private String topicId;
	/** 原文所在片段ID */
	private String pieceId;
	/** 原文所在片段名 */
	private String pieceName;
	/** 原文开始标签 */
	private String startPtag;
	/** 原文开始位置 */
	private String startPosition;
	/** 原文结束标签 */
	private String endPtag;
	/** 原文结束位置 */
	private String endPosition;

	/**
	 * Set only for rows read back from the local table; objects parsed from the server list leave
	 * it null.
	 */
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * The key the saving thread looks up to decide between insert and update.
	 */
	public String getFaqId() {
		return faqId;
	}

	public void setFaqId(String faqId) {
		this.faqId = faqId;
	}

	/**
	 * Passed as is to DateUtils.getFormatDateStr2 when a list row is drawn.
	 */
	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public String getFaqContent() {
		return faqContent;
	}

	public void setFaqContent(String faqContent) {
		this.faqContent = faqContent;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(String answerDate) {
		this.answerDate = answerDate;
	}

	/**
	 * Only "1" counts as answered; the list adapter treats any other value as waiting unless the
	 * row is a draft.
	 */
	public String getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(String isAnswer) {
		this.isAnswer = isAnswer;
	}

	public String getAnswerer() {
		return answerer;
	}

	public void setAnswerer(String answerer) {
		this.answerer = answerer;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSectionId() {
		return sectionId;
	}

	/**
	 * Filled from the server key selectionID.
	 */
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	/**
	 * Filled from the server key pointContext.
	 */
	public String getQuoteContent() {
		return quoteContent;
	}

	public void setQuoteContent(String quoteContent) {
		this.quoteContent = quoteContent;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * The saving thread keeps a local "2" when the server still reports "0", so a question read
	 * offline is not shown as new again.
	 */
	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * Filled from the server key faqFlag.
	 */
	public String getFaqType() {
		return faqType;
	}

	public void setFaqType(String faqType) {
		this.faqType = faqType;
	}

	/**
	 * Server-parsed questions always carry "0"; "1" makes the list show the draft label ahead of
	 * any answer state.
	 */
	public String getIsDraft() {
		return isDraft;
	}

	public void setIsDraft(String isDraft) {
		this.isDraft = isDraft;
	}

	/**
	 * An empty value from the server is replaced with the locally stored one during saving.
	 */
	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOldContent() {
		return oldContent;
	}

	public void setOldContent(String oldContent) {
		this.oldContent = oldContent;
	}

	public String getIsTopic() {
		return isTopic;
	}

	public void setIsTopic(String isTopic) {
		this.isTopic = isTopic;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getPieceId() {
		return pieceId;
	}

	public void setPieceId(String pieceId) {
		this.pieceId = pieceId;
	}

	public String getPieceName() {
		return pieceName;
	}

	public void setPieceName(String pieceName) {
		this.pieceName = pieceName;
	}

	public String getStartPtag() {
		return startPtag;
	}

	public void setStartPtag(String startPtag) {
		this.startPtag = startPtag;
	}

	public String getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public String getEndPtag() {
		return endPtag;
	}

	public void setEndPtag(String endPtag) {
		this.endPtag = endPtag;
	}

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	@Override
	public String toString() {
		// Lists every field, including the full answer HTML, so the text can be long; null fields
		// print as null.
		return "Faq [" + "_id=" + _id + ", " + "faqId=" + faqId + ", " + "submitDate=" + submitDate + ", " + "faqContent=" + faqContent + ", " + "answerContent=" + answerContent + ", " + "answerDate=" + answerDate + ", " + "isAnswer=" + isAnswer + ", " + "answerer=" + answerer + ", " + "bookId=" + bookId + ", " + "bookName=" + bookName + ", " + "chapterId=" + chapterId + ", " + "chapterName=" + chapterName + ", " + "sectionId=" + sectionId + ", " + "sectionName=" + sectionName + ", " + "quoteContent=" + quoteContent + ", " + "questionId=" + questionId + ", " + "isRead=" + isRead + ", " + "faqType=" + faqType + ", " + "isDraft=" + isDraft + ", " + "oid=" + oid + ", " + "oldContent=" + oldContent + ", " + "isTopic=" + isTopic + ", " + "topicId=" + topicId + ", " + "pieceId=" + pieceId + ", " + "pieceName=" + pieceName + ", " + "startPtag=" + startPtag + ", " + "startPosition=" + startPosition + ", " + "endPtag=" + endPtag + ", " + "endPosition=" + endPosition + "]";
	}
}
