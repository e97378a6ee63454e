/*
 * Lays out one table row by running each cell (TableRawItem) side by side, in columns whose widths
 * come from TableLabel. The cells' line counts are merged into one result: a positive value is the
 * number of text lines the row used, and zero or a negative value signals a page break.
 * drawContent also draws the row's vertical and top borders when any part of the row lands on this
 * page; pageJisu returns the same count without drawing.
 */
package com.obdera.chinaacc.ebook.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.obdera.chinaacc.ebook.read.entity.Settings;

import java.util.List;

/**
 * 一個 table label 元素固有
 */
public class TableRaw {

	public String id;
	/**
	 * Cells in column order; the widths list passed in must have at least as many entries.
	 */
	public List<TableRawItem> itmes;

	/**
	 * 从point点【左上角】，一行画完这一行
	 * 
	 * @return 返回，该行画了几行
	 * 
	 *         算法与画文本段落相似
	 */
	public int drawContent(Context context, Canvas c, List<Integer> width,
			Point point, int lineNum, boolean withBorder, int witchPage) {
		int startX = point.x;
		int startY = point.y;
		int maxLine = 0;

		Point p = new Point(startX, startY);
		// A row starting below the page returns 0, which TableLabel treats as a page break.
		if (Settings.getMaginTop() + startY > Settings.deviceHeigh)
			return maxLine;

		// Every cell starts at the row's top y. Its own x range runs from startX to startX plus
		// its column width.
		for (int i = 0; i < itmes.size(); i++) {
			int maxXInTable = startX + width.get(i);

			p.x = startX;
			p.y = startY;

			int selfLine = itmes.get(i).drawContent(context, c, maxXInTable, p,
					lineNum, withBorder, witchPage);
			startX += width.get(i);

			// Any non-positive cell result overrides positive ones, and the most negative is kept;
			// otherwise the largest count wins. For example, results [2, -3, 4] give 2, then -3,
			// and then 4 is ignored.
			if (selfLine <= 0) {
				if (maxLine >= selfLine) { // 需要换页，在下一页继续画
					maxLine = selfLine;
				}
			} else { // selfLine>0
				if (maxLine >= 0 && maxLine <= selfLine) { // 出现不止画一行的情况
					maxLine = selfLine;
				}
			}
		}

		if (maxLine == 0)
			return 0;
		// Borders are drawn only when the row has lines beyond those shown on earlier pages, i.e.
		// some of it appears on this page.
		if (Math.abs(maxLine) > lineNum) {// 画纵向的线
			int xCurrentLine = Settings.getMaginLeft();
			// The borders start half a line space above the row's first text line, but never above
			// the top margin. They end half a line space below the last line drawn on this page.
			int yCurrentLine = startY - Settings.getTextSize()
					- Settings.getLineSpace() / 2;
			yCurrentLine = yCurrentLine < Settings.getMaginTop() ? Settings
					.getMaginTop() : yCurrentLine;
			for (int i = 0; i < width.size(); i++) {
				xCurrentLine += width.get(i);
				c.drawLine(xCurrentLine, yCurrentLine, xCurrentLine,
						startY
								+ (Math.abs(maxLine) - 1 - (lineNum > 0 ? lineNum
										: 0))
								* (Settings.getTextSize() + Settings
										.getLineSpace()) + Settings.getLineSpace()
								/ 2, Settings.getPaint(context));
			}
			c.drawLine(Settings.getMaginLeft(),
					yCurrentLine,
					Settings.getMaginLeft(),
					startY
							+ (Math.abs(maxLine) - 1 - (lineNum > 0 ? lineNum
									: 0))
							* (Settings.getTextSize() + Settings.getLineSpace())
							+ Settings.getLineSpace() / 2, Settings.getPaint(context));

			// 绘制上边的线
			c.drawLine(Settings.getMaginLeft(), yCurrentLine,
					xCurrentLine, yCurrentLine, Settings.getPaint(context));
		}
		return maxLine;
	}

	/**
	 * 计算这一行占几行，不绘制
	 */
	public int pageJisu(Context context, List<Integer> width, Point point,
			int lineNum) {
		int startX = point.x;
		int startY = point.y;
		int maxLine = 0;

		Point p = new Point(startX, startY);
		// The same page-start check and merging rule as drawContent keep the two passes in step.
		if (Settings.getMaginTop() + startY > Settings.deviceHeigh)
			return maxLine;

		for (int i = 0; i < itmes.size(); i++) {
			int maxXInTable = startX + width.get(i);

			p.x = startX;
			p.y = startY;

			int selfLine = itmes.get(i).pageJisu(context, maxXInTable, p,
					lineNum);
			startX += width.get(i);

			if (selfLine <= 0) {
				if (maxLine >= selfLine) { // 需要换页，在下一页继续画
					maxLine = selfLine;
				}
			} else { // selfLine>0
				if (maxLine >= 0 && maxLine <= selfLine) { // 出现不止画一行的情况
					maxLine = selfLine;
				}
			}
		}

		if (maxLine == 0)
			return 0;
		Settings.getMaginLeft();

		return maxLine;
	}
}
