/*
 * Draws a small right-aligned icon after a question paper's text. If the icon fits, it stays on
 * the current text line; otherwise it goes on the next line. drawContent paints it and pageJisu
 * only computes the position; both decode the icon each call and recycle it before returning.
 * After placement, x is pushed to the screen width so whatever follows starts a new line. A page
 * break is reported with x = -1987 (drawing) or -1988 (layout) and y = 0.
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

public class PaperLabel extends BasicLabel {
	public  String labelSrc ;//来源
	public String paperId;
	public Bitmap bitmap;
	public Rect rect;
	@Override
	public Point drawContent(Context context, Canvas canvas, Point point,
			int firstPosition, boolean withBorder, int witchPage) {
		//初始化状态或者换行状态，使得图片一定画在文字的下一行
		point.y = point.y == 0 ? Settings.getMaginTop()+Settings.getTextSize() : point.y;
		// The cached field bitmap is decoded again when it is missing or was recycled by an
		// earlier call.
		if (bitmap == null || bitmap.isRecycled()) {
			if (labelName.equals("cdel_question")) {
				bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_read_zt_normal);
			}else{
				bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_read_zt_normal);
			}
		}
		// For example, with a screen width of 720, a margin of 20 and an icon of 60: at x = 400,
		// 400+20+60 = 480 < 720, so the icon is right-aligned at x = 640 on the same line. y rises
		// by one text size to the top of that line.
		if (point.x + Settings.getMaginLeft() + bitmap.getWidth() < Settings.deviceWidth) {// 不换行的情况
			point.x = Settings.deviceWidth - Settings.getMaginLeft()
					- bitmap.getWidth();
			point.y -= Settings.getTextSize();
		} else { // 需要换行的情况（常用）
			// When the icon does not fit, it is right-aligned one line space lower, on the next
			// line.
			point.x = Settings.deviceWidth - Settings.getMaginLeft()
					- bitmap.getWidth();
			point.y += Settings.getLineSpace();
		}
		
		// The page-break test uses the icon's top y plus twice the top margin, not the icon's
		// height.
		if (point.y + Settings.getMaginTop() + Settings.getMaginTop() > Settings.deviceHeigh) {// 如果高度超出页面，需要换页
			point.x = -1987;
			point.y = 0;
		} else {
			// The rect records where the icon was painted.
			rect = new Rect(point.x, point.y, (point.x + bitmap.getWidth()),
					(point.y + bitmap.getHeight()));
			canvas.drawBitmap(bitmap, point.x, point.y, Settings.getPaint(context));

			// Using the screen width as x makes the next element see the line as full.
			point.x = Settings.deviceWidth; // 设置为右边顶格
			point.y += bitmap.getHeight();

		}

		// Recycled and cleared so the next call decodes afresh.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		return point;
	}

	@Override
	public Point pageJisu(Context context, Point point, int firstPosition) {
		//初始化状态或者换行状态，使得图片一定画在文字的下一行
		point.y = point.y == 0 ? Settings.getMaginTop()+Settings.getTextSize() : point.y;
		
		// A local bitmap is used here, so the field bitmap that drawContent caches is not touched.
		Bitmap bitmap;
		if (labelName.equals("cdel_question")) {
			bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_read_zt_normal);
		}else{
			bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_read_zt_normal);
		}

		if (point.x + Settings.getMaginLeft() + bitmap.getWidth() < Settings.deviceWidth) {// 不换行的情况
			point.x = Settings.deviceWidth - Settings.getMaginLeft()
					- bitmap.getWidth();
			point.y -= Settings.getTextSize();
		} else { // 需要换行的情况（常用）
			point.x = Settings.deviceWidth - Settings.getMaginLeft()
					- bitmap.getWidth();
			point.y += Settings.getLineSpace();
		}
		
		if (point.y + Settings.getMaginTop() + Settings.getMaginTop() > Settings.deviceHeigh) {// 如果高度超出页面
			point.x = -1988;
			point.y = 0;
		} else {
			// Only the rect field is updated; drawContent computes its own position and rect
			// again.
			rect = new Rect(point.x, point.y, (point.x + bitmap.getWidth()),
					(point.y + bitmap.getHeight()));
			point.x = Settings.deviceWidth; // 设置为右边顶格
			point.y += bitmap.getHeight();

		}

		if (bitmap != null) {
			bitmap.recycle();
		}
		return point;
	}

	@Override
	public Point drawContentInTable(Context context, Canvas canvas,
			Point point, int itemFirstPos, boolean b, int witchPage,
			int startXInTable, int maxWidthInTable, int drawWhichLine) {
		return point;
	}

	@Override
	public Point pageJisuInTable(Context context, Point point,
			int itemFirstPos, int startXInTable, int maxWidthInTable, int drawWhichLine) {
		return point;
	}

}
