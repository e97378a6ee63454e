/*
 * Holds one row of the home menu, with up to two majors side by side, as built by
 * MajorService.parseMajorList.
 */
package com.obdera.chinaacc.ebook.app.entity;

import java.io.Serializable;

/**
 * 首页菜单
 */
public class LeadMajorList implements Serializable {

	private static final long serialVersionUID = 1L;

	private LeadMajor major0; // 专业一

	/**
	 * Stays null for the last row when the number of majors is odd.
	 */
	private LeadMajor major1; // 专业二

	public LeadMajor getMajor0() {
		return major0;
	}

	public void setMajor0(LeadMajor major0) {
		this.major0 = major0;
	}

	public LeadMajor getMajor1() {
		return major1;
	}

	public void setMajor1(LeadMajor major1) {
		this.major1 = major1;
	}

}
