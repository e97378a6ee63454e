/*
 * Mutable model for one row of the catalog list. It stores the row kind, name, link, chapter and
 * section ids, whether to show a free marker and whether a test paper can be generated. Getters
 * and setters only, with no validation.
 */
package com.obdera.chinaacc.ebook.read.entity;

/**
 * 目录列表的一行：1卷，2章，3节
 */
public class CatalogItemTwo {

	private int Type;

	private String Name;

	private String Link;

	private String ChapterID;

	private String ChapterName;

	private String SectionId;

	private boolean showFree;

	private boolean examAble;

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String link) {
		Link = link;
	}

	public String getChapterID() {
		return ChapterID;
	}

	public void setChapterID(String chapterID) {
		ChapterID = chapterID;
	}

	public String getChapterName() {
		return ChapterName;
	}

	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}

	public String getSectionId() {
		return SectionId;
	}

	public void setSectionId(String sectionId) {
		SectionId = sectionId;
	}

	public boolean isShowFree() {
		return showFree;
	}

	public void setShowFree(boolean showFree) {
		this.showFree = showFree;
	}

	public boolean isExamAble() {
		return examAble;
	}

	public void setexamAble(boolean examAble) {
		this.examAble = examAble;
	}
}
