/*
 * Lays out a text label one character at a time, either drawing it (canvas given) or only
 * measuring for pagination. Both modes share one routine so their line and page breaks agree. The
 * Point carries the pen position between labels: y 0 means the top of a fresh page, and sentinel x
 * values tell the caller to break the page. With borders on, each drawn character's rectangle and
 * the annotation ids covering it are stored in PageWordRect for the same page slot whose
 * ReadActionCruHTML supplies them.
 */
package com.obdera.chinaacc.ebook.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.read.entity.ReadActionCruHTML;
import com.obdera.chinaacc.ebook.read.entity.Settings;
import com.obdera.chinaacc.ebook.read.entity.WordRect;

/**
 * 一段文字，逐字绘制，超出右边界换行，超出页面底部换页
 */
public class TextLabel extends BasicLabel {

	/** 文字内容 */
	public String content;

	private Paint getPaint(Context context) {
		// Only two-character names of 'h' plus a digit, such as h1 through h9, use the heading
		// paint.
		if (labelName != null && labelName.length() == 2
				&& labelName.charAt(0) == 'h'
				&& Character.isDigit(labelName.charAt(1))) {
			return Settings.getHPaint(context);
		}
		return Settings.getPaint(context);
	}

	@Override
	public Point drawContent(Context context, Canvas c, Point point,
			int firstPosition, boolean withBorder, int witchPage) {
		return layout(context, c, point, firstPosition, withBorder, witchPage);
	}

	@Override
	public Point pageJisu(Context context, Point point, int firstPosition) {
		return layout(context, null, point, firstPosition, false, 0);
	}

	/**
	 * 排版：canvas为null时只计算。需要换页时，绘制返回x为-1987；计算返回x为-1988，y为下一页开始的字的位置
	 */
	private Point layout(Context context, Canvas canvas, Point point,
			int firstPosition, boolean withBorder, int witchPage) {
		// With nothing to lay out, a paragraph-ending label still pushes x to the page width,
		// unless at page top, so the next label starts a new line.
		if (content == null || content.length() == 0
				|| firstPosition >= content.length()) {
			if (endTurn && point.y != 0) {
				point.x = Settings.deviceWidth;
			}
			return point;
		}
		if (firstPosition < 0) {
			firstPosition = 0;
		}
		Paint paint = getPaint(context);
		float[] widths = new float[content.length()];
		// Widths are measured once per UTF-16 char with the same paint used to draw, so measuring
		// and drawing wrap identically.
		paint.getTextWidths(content, widths);
		int lineHeight = Settings.getTextSize() + Settings.getLineSpace();
		// The right and bottom limits mirror the left and top margins.
		int right = Settings.deviceWidth - Settings.getMaginLeft();
		int bottom = Settings.deviceHeigh - Settings.getMaginTop();

		// drawText places text on its baseline, so the first line's y is the top margin plus the
		// text size.
		if (point.y == 0) {// 页首
			point.x = Settings.getMaginLeft();
			point.y = Settings.getMaginTop() + Settings.getTextSize();
		} else if (startTurn && firstPosition == 0
				&& point.x > Settings.getMaginLeft()) {// 段首另起一行
			point.x = Settings.getMaginLeft();
			point.y += lineHeight;
			if (point.y > bottom) {
				return pageBreak(canvas, point, firstPosition);
			}
		}

		for (int i = firstPosition; i < widths.length; i++) {
			// Wraps before drawing a char that would cross the limit: with right=1000, x=980 and
			// width 30, the char moves to the next line.
			if (point.x + widths[i] > right) {// 换行
				point.x = Settings.getMaginLeft();
				point.y += lineHeight;
				// The char at i has not been drawn, so measurement reports i as where the next
				// page begins.
				if (point.y > bottom) {
					return pageBreak(canvas, point, i);
				}
			}
			if (canvas != null) {
				canvas.drawText(content, i, i + 1, point.x, point.y, paint);
				if (withBorder) {
					// The recorded box runs from one text size above the baseline to just below
					// it, shifted down by 4 pixels.
					addRect(i, new Rect(point.x, point.y
							- Settings.getTextSize() + 4,
							(int) (point.x + widths[i]), point.y + 4),
							witchPage);
				}
			}
			// x is truncated to int after each char.
			point.x = (int) (point.x + widths[i]);
		}
		if (endTurn) {// 段尾，下一个元素另起一行
			// Setting x to the full width forces the next label's first char past the right limit,
			// so it starts a new line.
			point.x = Settings.deviceWidth;
		}
		return point;
	}

	private Point pageBreak(Canvas canvas, Point point, int nextIndex) {
		if (canvas != null) {
			point.x = -1987;
			point.y = 0;
		} else {
			point.x = -1988;
			point.y = nextIndex;
		}
		return point;
	}

	/**
	 * 记下字的位置及其上的标注
	 */
	private void addRect(int index, Rect rect, int witchPage) {
		// Lookups use the same slot as the page being drawn, so the annotations match the section
		// shown in that slot.
		ReadActionCruHTML actions = ReadActionCruHTML.getInstance(witchPage);
		WordRect wordRect = new WordRect(labelId, rect, index);
		wordRect.lineId = actions.getNoteId(labelId, index);
		wordRect.waveId = actions.getWaveId(labelId, index);
		wordRect.ImportantId = actions.getImportantId(labelId, index);
		wordRect.AskId = actions.getAskId(labelId, index);
		// End flags are checked only when a covering note or question was found.
		wordRect.isLineEnd = wordRect.lineId != null
				&& actions.isNoteEnd(labelId, index);
		wordRect.isAskEnd = wordRect.AskId != null
				&& actions.isAskEnd(labelId, index);
		PageWordRect.getInstance(witchPage).addItem(wordRect);
	}

	/**
	 * itemFirstPos is not passed on, so the cell text is always laid out from its first char.
	 */
	@Override
	public Point drawContentInTable(Context context, Canvas canvas,
			Point point, int itemFirstPos, boolean b, int witchPage,
			int startXInTable, int maxWidthInTable, int drawWhichLine) {
		return layoutInTable(context, canvas, point, b, witchPage,
				startXInTable, maxWidthInTable, drawWhichLine);
	}

	@Override
	public Point pageJisuInTable(Context context, Point point,
			int itemFirstPos, int startXInTable, int maxWidthInTable,
			int drawWhichLine) {
		return layoutInTable(context, null, point, false, 0, startXInTable,
				maxWidthInTable, drawWhichLine);
	}

	/**
	 * 表格单元格内排版，跳过前skipLines行。全部落在跳过的行内时返回y为负的已用行数；
	 * 到达页底时返回x为-1987（绘制）或-1988（计算），y为当前行的基线
	 */
	private Point layoutInTable(Context context, Canvas canvas, Point point,
			boolean withBorder, int witchPage, int startX, int right,
			int skipLines) {
		if (content == null || content.length() == 0) {
			return point;
		}
		Paint paint = getPaint(context);
		float[] widths = new float[content.length()];
		paint.getTextWidths(content, widths);
		int lineHeight = Settings.getTextSize() + Settings.getLineSpace();
		int line = 0;
		int x = point.x;
		int y = point.y;
		for (int i = 0; i < widths.length; i++) {
			// Wrapping needs x past startX, so a char wider than the cell stays on the current
			// line instead of producing endless empty lines.
			if (x + widths[i] >= right && x > startX) {
				line++;
				x = startX;
				if (line > skipLines) {
					y += lineHeight;
					// The bottom test adds the top margin to y because y here is relative to it.
					if (Settings.getMaginTop() + y > Settings.deviceHeigh) {
						point.x = canvas != null ? -1987 : -1988;
						point.y = y;
						return point;
					}
				}
			}
			// Characters on lines before skipLines are measured but not drawn or recorded.
			if (line >= skipLines && canvas != null) {
				canvas.drawText(content, i, i + 1, x, y, paint);
				if (withBorder) {
					addRect(i, new Rect(x, y - Settings.getTextSize() + 4,
							(int) (x + widths[i]), y + 4), witchPage);
				}
			}
			x = (int) (x + widths[i]);
		}
		point.x = x;
		// Example: one line of text with skipLines 2 returns y=-1, telling the caller that one
		// line was used and all of it was skipped.
		point.y = line < skipLines ? -(line + 1) : y;
		return point;
	}
}
