/*
 * One chapter of the parsed catalog; printOut delegates to each section and does nothing when
 * Sections is null.
 */
package com.obdera.chinaacc.ebook.read.entity;

import java.util.List;

/**
 * 目录中的章
 */
public class Chapter {

	public String id;

	public String name;

	public String link;

	/** 可以生成章节测试卷 */
	public boolean flag;

	public List<Section> Sections;

	public void printOut() {
		if (Sections != null) {
			for (Section section : Sections) {
				section.printOut();
			}
		}
	}
}
