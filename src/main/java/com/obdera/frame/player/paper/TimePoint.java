/*
 * Lecture-notes time point: a div id with start and end times in seconds, as filled in by
 * NewPaperParser.
 */
package com.obdera.frame.player.paper;

/**
 * 讲义时间点：div的id及其起止秒数
 */
public class TimePoint {
	private String id;
	private int start;
	private int end;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
