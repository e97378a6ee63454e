/*
 * Carries one option of a question: its label, text, owning question ID and sequence. isChoice,
 * the label and the text are public fields, so callers can read them and flip the selection
 * without the accessors. Serializable lets the object be passed where serialized objects are
 * required.
 */
package com.obdera.chinaacc.ebook.exam.db.entity;

import java.io.Serializable;

/**
 * 试题选项（qz_question_option 一行）。isChoice 记录用户是否选中此项，
 * quesValue 是选项标号（A、B…），quesOption 是选项内容。
 */
public class QuestionOption implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no accessor and starts false, so only direct assignment marks the option as chosen.
	 */
	public boolean isChoice;
	public String quesValue;
	public String quesOption;
	private String questionId;
	private String sequence;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuesOption() {
		return quesOption;
	}

	public void setQuesOption(String quesOption) {
		this.quesOption = quesOption;
	}

	public String getQuesValue() {
		return quesValue;
	}

	public void setQuesValue(String quesValue) {
		this.quesValue = quesValue;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
}
