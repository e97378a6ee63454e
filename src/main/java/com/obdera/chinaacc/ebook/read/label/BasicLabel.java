/*
 * Base class for the reader's page elements. Each subclass stores a type code, an id, a tag name
 * and page-break flags, and implements two matching passes. drawContent paints onto a Canvas, and
 * pageJisu repeats the same layout without drawing so page breaks can be found ahead of time. Both
 * passes take a start Point and return the end Point. In ImgLabel, PaperLabel and TableLabel, x
 * comes back as -1987 from drawing and -1988 from layout when the element does not fit on the
 * page.
 */
package com.obdera.chinaacc.ebook.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * 一个基本元素
 */
public abstract class BasicLabel {
	/**
	 * Type codes for the type field, numbered 0 to 4 for text, image, table, paper and video.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMG = 1;
	public static final int TYPE_TABLE = 2;
	public static final int TYPE_PAPER = 3;
	public static final int TYPE_VIDEO = 4;
	
	/**
	 * 此元素的类型
	 */
	public int  type;
	
	/** ID,通过此id，开发者能够定位读者的位置 */
	public String labelId;
	
	/** 标签名，比如 html文件中书写的<b>标签的名字为b */
	public String labelName;
	
	/** 是否允许在元素开始的时候换页 */
	public boolean startTurn;
	
	/** 是否允许在元素结束的时换页 */
	public boolean endTurn;
	
	/**
	 * 从point点绘制此元素，但是并不一定画完整个标签；
	 * 绘制的终点，通过firstPosition与返回值共同决定
	 * @param point 起点
	 * @param firstPosition 从此元素的第firstPosition行（包括）开始绘制
	 * @param witchPage 显示的是哪一页
	 * 
	 * @return 绘制后的终点；若x为-1987，说明需要换页
	 */
	public abstract Point drawContent(Context context,Canvas c,
			Point point,int firstPosition,boolean withBorder,int witchPage);
		
	/**
	 * Layout-only counterpart of drawContent: it moves the point exactly as drawing would, but
	 * needs no Canvas.
	 */
	public abstract Point pageJisu(Context context,
			Point point,int firstPosition);

	/**
	 * Variants used inside a table cell, with the cell's start x, maximum width and which line to
	 * draw. ImgLabel, PaperLabel and TableLabel return the point unchanged.
	 */
	public abstract Point drawContentInTable(Context context, Canvas canvas,
			Point point, int itemFirstPos, boolean b, int witchPage,
			int startXInTable, int maxWidthInTable, int drawWhichLine);

	public abstract Point pageJisuInTable(Context context, Point point,
			int itemFirstPos, int startXInTable, int maxWidthInTable, int drawWhichLine);
	
}
