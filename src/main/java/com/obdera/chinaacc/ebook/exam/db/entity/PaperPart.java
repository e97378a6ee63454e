/*
 * Holds one part of a paper: its paper and part IDs, a display name, and that part's questions,
 * which callers read and write directly through the public list.
 */
package com.obdera.chinaacc.ebook.exam.db.entity;

import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.List;

/**
 * 试卷的一个部分（qz_paper_part 一行），答题卡中一行对应一个部分，questionBeans 是该部分的试题。
 */
public class PaperPart {

	private String paperId;
	private String partId;
	private String partName;
	public List<QuestionBean> questionBeans;

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
