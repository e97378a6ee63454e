/*
 * Keeps three lazily created slots (previous, current, next page). Each slot holds the highlight,
 * wave, note and question records of the section shown there, read from ReadDBHelper. TextLabel
 * asks a slot, character by character, which record covers a label id and offset; ranges are
 * ordered by dash-separated label paths and then by offset. setHtmlIndex must load a slot before
 * lookups return anything, and copy lets one slot take over another's data.
 */
package com.obdera.chinaacc.ebook.read.entity;

import com.obdera.chinaacc.ebook.read.ui.ReadActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一页所在节的标注记录（重点、波浪线、笔记、提问）。1为上一页，2为当前页，3为下一页
 */
public class ReadActionCruHTML {

	private static ReadActionCruHTML preInstance;
	private static ReadActionCruHTML cruInstance;
	private static ReadActionCruHTML nexInstance;

	/**
	 * -1 means nothing is loaded, and a refresh then just clears the lists.
	 */
	public int htmlIndex = -1;

	/** 重点 type 3 */
	public List<ReadAction> importants = new ArrayList<ReadAction>();
	/** 波浪线 type 2 */
	public List<ReadAction> waves = new ArrayList<ReadAction>();
	/** 笔记 type 4 */
	public List<ReadAction> notes = new ArrayList<ReadAction>();
	/** 提问 type 8 */
	public List<ReadAction> asks = new ArrayList<ReadAction>();

	private ReadActionCruHTML() {
	}

	public static ReadActionCruHTML getInstance() {
		return getInstance(2);
	}

	/**
	 * Any value other than 1 or 3, including 0, returns the current-page slot.
	 */
	public static synchronized ReadActionCruHTML getInstance(int witchPage) {
		switch (witchPage) {
		case 1:
			if (preInstance == null)
				preInstance = new ReadActionCruHTML();
			return preInstance;
		case 3:
			if (nexInstance == null)
				nexInstance = new ReadActionCruHTML();
			return nexInstance;
		default:
			if (cruInstance == null)
				cruInstance = new ReadActionCruHTML();
			return cruInstance;
		}
	}

	/**
	 * 载入某节的标注
	 */
	public void setHtmlIndex(String uid, int html) {
		htmlIndex = html;
		// A negative index replaces all four lists with empty ones without touching the database.
		if (html < 0) {
			importants = new ArrayList<ReadAction>();
			waves = new ArrayList<ReadAction>();
			notes = new ArrayList<ReadAction>();
			asks = new ArrayList<ReadAction>();
			return;
		}
		// Four queries by type code use the static ReadActivity.cruBookId, which must already name
		// the open book.
		ReadDBHelper db = new ReadDBHelper();
		importants = db.selectReadActionForHtml(uid, html, ReadActivity.cruBookId, "3");
		waves = db.selectReadActionForHtml(uid, html, ReadActivity.cruBookId, "2");
		notes = db.selectReadActionForHtml(uid, html, ReadActivity.cruBookId, "4");
		asks = db.selectReadActionForHtml(uid, html, ReadActivity.cruBookId, "8");
	}

	public void copy(ReadActionCruHTML other) {
		htmlIndex = other.htmlIndex;
		// The lists are copied but the ReadAction objects inside are shared with the other slot.
		importants = new ArrayList<ReadAction>(other.importants);
		waves = new ArrayList<ReadAction>(other.waves);
		notes = new ArrayList<ReadAction>(other.notes);
		asks = new ArrayList<ReadAction>(other.asks);
	}

	/**
	 * 重新从数据库载入
	 */
	public void refresh(String uid) {
		setHtmlIndex(uid, htmlIndex);
	}

	/**
	 * All four id lookups return the first matching record in list order when ranges overlap.
	 */
	public String getNoteId(String labelId, int index) {
		return getId(notes, labelId, index);
	}

	public String getWaveId(String labelId, int index) {
		return getId(waves, labelId, index);
	}

	public String getImportantId(String labelId, int index) {
		return getId(importants, labelId, index);
	}

	public String getAskId(String labelId, int index) {
		return getId(asks, labelId, index);
	}

	/** 该字是否为某条笔记的最后一个字 */
	public boolean isNoteEnd(String labelId, int index) {
		return isEnd(notes, labelId, index);
	}

	/** 该字是否为某条提问的最后一个字 */
	public boolean isAskEnd(String labelId, int index) {
		return isEnd(asks, labelId, index);
	}

	private static boolean isEnd(List<ReadAction> list, String labelId,
			int index) {
		if (list == null || labelId == null)
			return false;
		for (ReadAction a : list) {
			// An end match needs both the exact end label and the exact end offset.
			if (labelId.equals(a.endLabel) && a.endOffSet == index) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回范围（含首尾）覆盖该字的记录oid
	 */
	private static String getId(List<ReadAction> list, String labelId,
			int index) {
		if (list == null || labelId == null)
			return null;
		for (ReadAction a : list) {
			// Records lacking either label are skipped and can never match.
			if (a.startLabel == null || a.endLabel == null)
				continue;
			int s = compareTo(labelId, a.startLabel);
			int e = compareTo(labelId, a.endLabel);
			// Example: a record from "3-1" offset 5 to "3-2" offset 2 covers "3-1" at 7 (s=0,
			// 7>=5; e=-1) but not "3-2" at 3 (e=0, 3>2).
			boolean afterStart = s > 0 || (s == 0 && index >= a.startOffSet);
			boolean beforeEnd = e < 0 || (e == 0 && index <= a.endOffSet);
			if (afterStart && beforeEnd) {
				return a.oid;
			}
		}
		return null;
	}

	/**
	 * 比较以"-"分隔的数字路径，如 "3-1-2" 与 "3-2"；前缀排在前面
	 */
	public static int compareTo(String a, String b) {
		if (a == null || b == null) {
			// null sorts before any non-null path, and two nulls are equal.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		String[] as = a.split("-");
		String[] bs = b.split("-");
		int n = Math.min(as.length, bs.length);
		for (int i = 0; i < n; i++) {
			int c;
			try {
				// Segments compare as numbers, so "10" follows "9". A non-numeric segment falls
				// back to untrimmed string comparison.
				long x = Long.parseLong(as[i].trim());
				long y = Long.parseLong(bs[i].trim());
				c = x < y ? -1 : (x == y ? 0 : 1);
			} catch (NumberFormatException e) {
				c = as[i].compareTo(bs[i]);
			}
			if (c != 0) {
				return c < 0 ? -1 : 1;
			}
		}
		// When all shared segments are equal the shorter path sorts first, so "3-1" is less than
		// "3-1-2", while "3-1" vs "3-2" is decided at the second segment.
		return as.length < bs.length ? -1 : (as.length == bs.length ? 0 : 1);
	}
}
