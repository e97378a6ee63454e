/*
 * Lays out one table cell's text on a reader page. It either wraps the plain content character by
 * character or hands the layout to its child labels. drawContent paints the text, and when
 * drawFlag is set it also records each character's rectangle through addRect. pageJisu runs the
 * same wrapping arithmetic without painting, so it only counts lines. Both start visible output
 * after minLine lines. Both return the line count, 0 when start is already below the page, or a
 * negated count when the page bottom is reached.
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

import java.util.ArrayList;
import java.util.List;

public class TableRawItem {
	public String id;
	public String content;
	
	/**
	 * Child labels. When this list is null or empty, content is laid out directly as plain text.
	 */
	public List<BasicLabel> labels = new ArrayList<BasicLabel>();

	/**
	 * @param witchPage
	 *            标识是哪一页

	 */
	public int drawContent(Context context, Canvas canvas, int Right,
			Point start, int minLine, boolean drawFlag, int witchPage) {
		int line = 0;
		if (labels == null || labels.size() == 0) {
			Paint paint = Settings.getPaint(context);
			float[] widths = new float[content.length()];
			paint.getTextWidths(content, widths);
			// line numbers the row being laid out, starting at 1. A character is painted only once
			// line exceeds minLine, so earlier rows are measured but not drawn.
			line++;
			// work on a copy so the caller's point stays unchanged
			Point cur = new Point(start);

			int Start = start.x;
			int yLineNoEqual = start.y;

			// A start point already past the page bottom leaves no room, so 0 lines are reported.
			if(Settings.getMaginTop() + yLineNoEqual > Settings.deviceHeigh) {
				return 0;
			}
			
			for (int i = 0; i < widths.length; i++) {
				// The test is strictly less than Right, so a character ending exactly at Right
				// wraps to the next row.
				if (cur.x + widths[i] < Right) {

					if (line > minLine) {
						canvas.drawText(content, i, i + 1, cur.x, cur.y, paint);

						if (drawFlag) {

							// The rectangle spans from text size above the baseline to the
							// baseline, shifted down 4 pixels.
							Rect rect = new Rect(cur.x, cur.y
									- Settings.getTextSize() + 4, (int) (cur.x
									+ widths[i]), cur.y + 4);
							addRect(i, rect, witchPage);

						}
					}
					cur.x = (int) (cur.x + widths[i]);
				} else {

					if (line > minLine) {
						// To wrap, y moves down one text size plus line space. If that passes the
						// page bottom, the negated line count tells the caller how many rows fit.
						cur.y += (Settings.getTextSize() + Settings
								.getLineSpace());
						
						if(Settings.getMaginTop() + cur.y > Settings.deviceHeigh) {
							return 0 - line;
						}
						line++;
						cur.x = Start;
						canvas.drawText(content, i, i + 1, cur.x, cur.y, paint);

						if (drawFlag) {
							Rect rect = new Rect(cur.x, cur.y
									- Settings.getTextSize() + 4, (int) (cur.x
									+ widths[i]), cur.y + 4);
							addRect(i, rect, witchPage);
						}
						cur.x = (int) (cur.x + widths[i]);

					} else if (line == minLine) {
						line++;
						cur.x = Start;
						canvas.drawText(content, i, i + 1, cur.x, cur.y, paint);

						if (drawFlag) {

							Rect rect = new Rect(cur.x, cur.y
									- Settings.getTextSize() + 4, (int) (cur.x
									+ widths[i]), cur.y + 4);
							addRect(i, rect, witchPage);
						}
						cur.x = (int) (cur.x + widths[i]);
					} else {
						// Still inside skipped rows, the wrap is counted and x keeps moving, so
						// later wrap points match a full layout.
						line++;
						cur.x = (int) (Start + widths[i]);
					}

				}
			}
		} else {

			if (minLine < 0) {
				minLine = 0;
			}

			Point cur = start;

			int lastLine = 0;

			int Start = start.x;
			int yLineNoEqual = start.y;
			
			if(Settings.getMaginTop() + yLineNoEqual > Settings.deviceHeigh) {
				return 0;
			}

			for (BasicLabel label : labels) {

				// Each label is told how many rows it still has to skip: minLine minus the rows
				// already consumed.
				cur = label.drawContentInTable(context, canvas, cur, 0,
						drawFlag, witchPage, Start, Right, minLine - lastLine);

				// label reached the bottom of the page
				if (cur.x == -1987) {
					// The sentinel -1987 means the label hit the page bottom. The pixel drop is
					// turned into rows by ceiling division. With text size 20 and line space 10, a
					// 45-pixel drop gives (45+29)/30 = 2, plus minLine, returned negated.
					line = minLine
							+ (cur.y - yLineNoEqual + Settings.getTextSize()
									+ Settings.getLineSpace() - 1)
							/ (Settings.getTextSize() + Settings.getLineSpace());
					return -line;
				}
				// A negative y carries a row count, not a position. Its size is added to lastLine,
				// plus one when x shows a partly filled row, and y goes back to the starting row.
				if (cur.y < 0) {
					if (cur.x > Start) {
						cur.y++;
					}
					lastLine -= cur.y;
					cur.y = yLineNoEqual;

				} else {
					lastLine = minLine
							+ (cur.y - yLineNoEqual + Settings.getTextSize()
									+ Settings.getLineSpace() - 1)
							/ (Settings.getTextSize() + Settings.getLineSpace());
				}

			}

			line = lastLine;
			// A trailing partly filled row counts as one more line.
			if (cur.x > Start) {
				line++;
			}
		}
		return line;
	}

	/**
	 * Mirrors drawContent's wrapping and skipping, but never paints and never records rectangles.
	 */
	public int pageJisu(Context context, int Right, Point start, int minLine) {
		int line = 0;
		if (labels == null || labels.size() == 0) {
			Paint paint = Settings.getPaint(context);
			float[] widths = new float[content.length()];
			paint.getTextWidths(content, widths);
			line++;
			// work on a copy so the caller's point stays unchanged
			Point cur = new Point(start);

			int Start = start.x;
			int yLineNoEqual = start.y;
			if(Settings.getMaginTop() + yLineNoEqual > Settings.deviceHeigh) {
				return 0;
			}
			
			for (int i = 0; i < widths.length; i++) {
				if (cur.x + widths[i] < Right) {
					cur.x = (int) (cur.x + widths[i]);
				} else {

					if (line > minLine) {
						cur.y += (Settings.getTextSize() + Settings
								.getLineSpace());
						if(Settings.getMaginTop() + cur.y > Settings.deviceHeigh) {
							return 0 - line;
						}
						line++;
						cur.x = Start;
						cur.x = (int) (cur.x + widths[i]);

					} else if (line == minLine) {
						line++;
						cur.x = Start;
						cur.x = (int) (cur.x + widths[i]);
					} else {
						line++;
						cur.x = (int) (Start + widths[i]);
					}

				}
			}
		} else {

			if (minLine < 0) {
				minLine = 0;
			}

			Point cur = start;

			int lastLine = 0;

			int Start = start.x;
			int yLineNoEqual = start.y;
			if(Settings.getMaginTop() + yLineNoEqual > Settings.deviceHeigh) {
				return 0;
			}

			for (BasicLabel label : labels) {

				cur = label.pageJisuInTable(context, cur, 0, Start, Right,
						minLine - lastLine);
				// label reached the bottom of the page
				if (cur.x == -1988) {
					line = minLine
							+ (cur.y - yLineNoEqual + Settings.getTextSize()
									+ Settings.getLineSpace() - 1)
							/ (Settings.getTextSize() + Settings.getLineSpace());
					return -line;
				}
				if (cur.y < 0) {
					if (cur.x > Start) {
						cur.y++;
					}
					lastLine -= cur.y;
					cur.y = yLineNoEqual;

				} else {
					lastLine = minLine
							+ (cur.y - yLineNoEqual + Settings.getTextSize()
									+ Settings.getLineSpace() - 1)
							/ (Settings.getTextSize() + Settings.getLineSpace());
				}

			}

			line = lastLine;
			if (cur.x > Start) {
				line++;
			}
		}
		return line;
	}

	/**
	 * 根据位置设置 文本高亮的标识号
	 */
	private void addRect(int index, Rect rect, int witchPage) {
		WordRect wordRect = new WordRect(id, rect, index);

		// The note, wave, important and ask ids for this character index come from the page's
		// ReadActionCruHTML instance.
		wordRect.lineId = ReadActionCruHTML.getInstance(witchPage).getNoteId(id,
				index);
		wordRect.waveId = ReadActionCruHTML.getInstance(witchPage).getWaveId(id,
				index);

		wordRect.ImportantId = ReadActionCruHTML.getInstance(witchPage)
				.getImportantId(id, index);

		wordRect.AskId = ReadActionCruHTML.getInstance(witchPage).getAskId(id,
				index);

		// The rectangle is stored per page in PageWordRect, keyed by witchPage.
		PageWordRect.getInstance(witchPage).addItem(wordRect);
	}

}
