/*
 * Public-field holder for one search hit, placed by section index, label id and offset within that
 * label.
 */
package com.obdera.chinaacc.ebook.read.entity;

/**
 * 搜索结果
 */
public class SearchResult {

	/** 显示的文字 */
	public String html;

	/** 所在标签的id */
	public String id;

	public String sectionName;

	public String chapterName;

	/** 节的序号 */
	public int htmlIndex;

	/** 在标签中的位置 */
	public int offset;
}
