package com.obdera.chinaacc.ebook.read.adapter;

/**
 * 阅读主题的颜色：默认、黑色、黄色、蓝色、书本、白色
 */
public class ThemeAdapter {

	/** 各主题正文文字颜色 */
	public static String[] colors = { "#333333", "#B4B4B4", "#4A3B1F",
			"#1E3350", "#3E2C1A", "#000000" };

	/** 各主题目录中一级条目的颜色 */
	public static String[] typeOneColors = { "#0B2B4D", "#A0C7F3",
			"#6B4A12", "#0B2B4D", "#5A3A1A", "#0B2B4D" };
}
