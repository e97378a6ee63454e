/*
 * Marks a download's place either by group and child positions or by courseware and video ID
 * strings. Each constructor leaves the fields it does not take at 0 or empty strings, and equals
 * compares all four fields together.
 */
package com.obdera.frame.cwarepackage.download.model;

import java.io.Serializable;

/**
 * 下载进度标识
 */
public class Index implements Serializable {
	private static final long serialVersionUID = 1L;
	private int group = 0;
	private int child = 0;
	private String cwareID = "";
	private String videoID = "";

	/**
	 * Group stays 0 and both IDs stay empty here.
	 */
	public Index(int child) {
		this.child = child;
	}

	public Index(int group, int child) {
		this.group = group;
		this.child = child;
	}

	public Index(String cwareID, String videoID) {
		this.cwareID = cwareID;
		this.videoID = videoID;
	}

	public String getCwareID() {
		return cwareID;
	}

	public void setCwareID(String cwareID) {
		this.cwareID = cwareID;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getChild() {
		return child;
	}

	public void setChild(int child) {
		this.child = child;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj instanceof Index) {
				Index ind = (Index) obj;
				// Calls equals on this instance's ID strings, so they must stay non-null; for
				// example, new Index(2, 3) equals another new Index(2, 3) because both IDs default
				// to empty.
				return this.group == ind.getGroup()
						&& this.child == ind.getChild()
						&& this.cwareID.equals(ind.getCwareID())
						&& this.videoID.equals(ind.getVideoID());
			}
		}
		return false;
	}

}
