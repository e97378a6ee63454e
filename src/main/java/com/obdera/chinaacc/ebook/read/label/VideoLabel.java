/*
 * Lays out and draws a video icon inline with the page text and records its bounds so taps can be
 * matched to it. drawContent and pageJisu apply the same placement rules to the shared Point
 * cursor, which they change in place and return. pageJisu only measures, and drawContent also
 * paints. Both wrap to a new line when the icon does not fit. Both return x = -1987 or -1988 with
 * y = 0 when the icon would fall below the page. Inside tables the label takes no space.
 */
package com.obdera.chinaacc.ebook.read.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.read.entity.Settings;

public class VideoLabel extends BasicLabel {

	public String labelSrc;
	public String videoName;
	public String pointId;
	public String cwid;
	public String videoId;
	/**
	 * Hit area from the most recent layout pass: the icon's width plus gapWidth, by the icon's
	 * height, starting at the cursor.
	 */
	public Rect rect;
	public Bitmap bitmap;
	/**
	 * Pixels left after the icon. The fit test multiplies this by Settings.density, but the cursor
	 * advance adds it unscaled.
	 */
	public int gapWidth = 20;

	public VideoLabel() {
	}

	@Override
	public Point drawContent(Context context, Canvas canvas, Point start,
			int index, boolean isDrawImg, int witchPage) {

		// A y of zero marks the first item on a page, so the cursor starts on the first text
		// baseline below the top margin.
		if (start.y == 0) {
			start.y = Settings.getMaginTop() + Settings.getTextSize();
		}
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.read_icon_video_normal);
		}

		// If the icon fits on the current line, the cursor moves up one text size, from the
		// baseline to the line's top, so the icon sits on the text line. Otherwise the cursor
		// wraps to the left margin and down one line space.
		if (start.x + Settings.getMaginLeft() + bitmap.getWidth() + gapWidth
				* Settings.density < Settings.deviceWidth) {
			start.x = Math.max(start.x, Settings.getMaginLeft());
			start.y -= Settings.getTextSize();
		} else {
			start.x = Settings.getMaginLeft();
			start.y += Settings.getLineSpace();
		}
		// If the icon would cross the bottom margin, nothing is drawn and rect keeps its previous
		// value.
		if (start.y + Settings.getMaginTop() > Settings.deviceHeigh) {
			start.x = -1987;
			start.y = 0;
		} else {
			rect = new Rect(start.x, start.y, start.x + bitmap.getWidth()
					+ gapWidth, start.y + bitmap.getHeight());
			canvas.drawBitmap(bitmap, start.x, start.y,
					Settings.getPaint(context));
			start.x = start.x + bitmap.getWidth() + gapWidth;
			// The cursor returns to a text baseline that is centred on the icon. For example, with
			// top y 100, icon height 40 and text size 30, y becomes 100 + 20 + 15 - 3 = 132.
			start.y = start.y + bitmap.getHeight() / 2 + Settings.getTextSize()
					/ 2 - Settings.getTextSize() / 10;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		return start;
	}

	/**
	 * Runs the same placement as drawContent without drawing, so pagination and drawing agree on
	 * where the icon lands. It still updates rect.
	 */
	@Override
	public Point pageJisu(Context context, Point start, int index) {

		if (start.y == 0) {
			start.y = Settings.getMaginTop() + Settings.getTextSize();
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.read_icon_video_normal);
		if (start.x + Settings.getMaginLeft() + bitmap.getWidth() + gapWidth
				* Settings.density < Settings.deviceWidth) {
			start.x = Math.max(start.x, Settings.getMaginLeft());
			start.y -= Settings.getTextSize();
		} else {
			start.x = Settings.getMaginLeft();
			start.y += Settings.getLineSpace();
		}
		if (start.y + Settings.getMaginTop() > Settings.deviceHeigh) {
			start.x = -1988;
			start.y = 0;
		} else {
			rect = new Rect(start.x, start.y, start.x + bitmap.getWidth()
					+ gapWidth, start.y + bitmap.getHeight());
			start.x = start.x + bitmap.getWidth() + gapWidth;
			start.y = start.y + bitmap.getHeight() / 2 + Settings.getTextSize()
					/ 2 - Settings.getTextSize() / 10;
		}
		if (bitmap != null) {
			bitmap.recycle();
		}

		return start;
	}

	/**
	 * Inside a table cell the cursor comes back unchanged, so the icon takes no space there.
	 */
	@Override
	public Point drawContentInTable(Context context, Canvas canvas,
			Point start, int index, boolean isDrawImg, int witchPage,
			int tableX, int tableY, int cellW) {

		return start;
	}

	@Override
	public Point pageJisuInTable(Context context, Point start, int index,
			int tableX, int tableY, int cellW) {

		return start;
	}

}
