package com.obdera.chinaacc.ebook.exam.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Root of the question-bank tree. Its quesCnt is kept in step with the chapter and section counts
 * only by killQues and restoreQues.
 */
public class ExamEbook implements Serializable {

	/** 用户ID */
	private String uid;
	/** 题库ID */
	private String ebookID;
	/** 题库名称 */
	private String ebookName;
	/** 题库图标 */
	private String ebookIcon;
	/** 该题库题目总数 */
	private int quesCnt;
	/** 题库下所有章 */
	private ArrayList<ExamChapter> chapters;

	public ExamEbook() {
		super();
	}

	public ExamEbook(String uid, String ebookID, String ebookName,
			String ebookIcon, int quesCnt, ArrayList<ExamChapter> chapters) {
		super();
		this.uid = uid;
		this.ebookID = ebookID;
		this.ebookName = ebookName;
		this.ebookIcon = ebookIcon;
		this.quesCnt = quesCnt;
		this.chapters = chapters;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getEbookID() {
		return ebookID;
	}

	public void setEbookID(String ebookID) {
		this.ebookID = ebookID;
	}

	public String getEbookName() {
		return ebookName;
	}

	public void setEbookName(String ebookName) {
		this.ebookName = ebookName;
	}

	public String getEbookIcon() {
		return ebookIcon;
	}

	public void setEbookIcon(String ebookIcon) {
		this.ebookIcon = ebookIcon;
	}

	public int getQuesCnt() {
		return quesCnt;
	}

	public void setQuesCnt(int quesCnt) {
		this.quesCnt = quesCnt;
	}

	public ArrayList<ExamChapter> getChapters() {
		return chapters;
	}

	public void setChapters(ArrayList<ExamChapter> chapters) {
		this.chapters = chapters;
	}

	@Override
	public String toString() {
		return "ExamEbook [uid=" + uid + ", ebookID=" + ebookID
				+ ", ebookName=" + ebookName + ", ebookIcon=" + ebookIcon
				+ ", quesCnt=" + quesCnt + ", chapters=" + chapters + "]";
	}

	/**
	 * For each question whose sectionID equals a section's ID, this takes one off that section,
	 * its chapter and this book. A section at zero or below is removed, and so is a chapter after
	 * its sections are done. For example, a section holding 2 with two matching questions ends at
	 * 0 and is removed; further matches for a removed section are skipped. The chapters, the
	 * sections and each sectionID must be non-null.
	 */
	public ExamEbook killQues(List<QuestionBean> questionsToBeKilled) {
		Iterator<ExamChapter> chapter_it = chapters.iterator();
		while (chapter_it.hasNext()) {
			ExamChapter chapter = chapter_it.next();

			ArrayList<ExamSection> sections = chapter.getSections();
			Iterator<ExamSection> section_it = sections.iterator();
			while (section_it.hasNext()) {
				ExamSection section = section_it.next();
				// Every matching entry counts, so a duplicate question in the list lowers the
				// counts twice.
				for (QuestionBean bean : questionsToBeKilled) {
					if (bean.sectionID.equals(section.getSectionID())) {
						section.setQuesCnt(section.getQuesCnt() - 1);
						chapter.setQuesCnt(chapter.getQuesCnt() - 1);
						setQuesCnt(getQuesCnt() - 1);
						if (section.getQuesCnt() <= 0) {
							section_it.remove();
							break;
						}
					}
				}
			}
			// This runs only after all of the chapter's sections, so it sees the total for the
			// whole pass.
			if (chapter.getQuesCnt() <= 0)
				chapter_it.remove();
		}
		return this;

	}

	/**
	 * Adds one per matching question at section, chapter and book level. Only sections still in
	 * the tree can match, so one removed by killQues is not brought back.
	 */
	public ExamEbook restoreQues(List<QuestionBean> questionsToBeRestored) {
		Iterator<ExamChapter> chapter_it = chapters.iterator();
		while (chapter_it.hasNext()) {
			ExamChapter chapter = chapter_it.next();

			ArrayList<ExamSection> sections = chapter.getSections();
			Iterator<ExamSection> section_it = sections.iterator();
			while (section_it.hasNext()) {
				ExamSection section = section_it.next();
				for (QuestionBean bean : questionsToBeRestored) {
					if (bean.sectionID.equals(section.getSectionID())) {
						section.setQuesCnt(section.getQuesCnt() + 1);
						chapter.setQuesCnt(chapter.getQuesCnt() + 1);
						setQuesCnt(getQuesCnt() + 1);
					}
				}
			}
			// A chapter already at zero or below with no matches is removed here as well.
			if (chapter.getQuesCnt() <= 0)
				chapter_it.remove();
		}
		return this;

	}

}
