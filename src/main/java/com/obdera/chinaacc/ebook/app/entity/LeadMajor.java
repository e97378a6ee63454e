/*
 * Serializable holder for one major, filled by LeadMajorRequest from a classList entry.
 */
package com.obdera.chinaacc.ebook.app.entity;

import java.io.Serializable;

/**
 * 专业（首页选择的辅导科目）
 */
public class LeadMajor implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String majorId; // 专业ID

	private String majorName; // 专业名称

	private String majorColor; // 专业颜色（存在major表的majorpic列）

	/**
	 * Is 0 when the JSON lacks majorSeqence, because the parser uses optInt.
	 */
	private int majorSeqence; // 排列顺序

	public String getMajorId() {
		return majorId;
	}

	public void setMajorId(String majorId) {
		this.majorId = majorId;
	}

	public String getMajorName() {
		return majorName;
	}

	public void setMajorName(String majorName) {
		this.majorName = majorName;
	}

	public String getMajorColor() {
		return majorColor;
	}

	public void setMajorColor(String majorColor) {
		this.majorColor = majorColor;
	}

	public int getMajorSeqence() {
		return majorSeqence;
	}

	public void setMajorSeqence(int majorSeqence) {
		this.majorSeqence = majorSeqence;
	}

}
