/*
 * Keeps the screen rectangles of the words on a rendered reading page and uses them for text
 * selection, drawing stored marks, creating new marks and hit-testing touches. Three static slots
 * hold the instances for the previous, current and next page, and the static helpers create,
 * replace or empty those slots, while instances are filled through addItem. longTouch selects a
 * whole line by setting the four Drop coordinates, moveDrop then drags either end word by word,
 * and drawDrop paints the handles, records their rectangles for downInDrop and highlights the
 * selected words. markReadAction turns the selection into a ReadAction and merges overlapping
 * stored marks of the same type. drawRect paints the existing marks and their logos, and
 * touchInActionType reports which label, mark or logo lies under a point.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.read.label.ImgLabel;
import com.obdera.chinaacc.ebook.read.label.PaperLabel;
import com.obdera.chinaacc.ebook.read.label.TableLabel;
import com.obdera.chinaacc.ebook.read.label.TextLabel;
import com.obdera.chinaacc.ebook.read.label.VideoLabel;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.read.view.ReadView;
import com.obdera.lib.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PageWordRect {

	/**
	 * Instance for the page currently shown. getInstance() and slot value 2 read and replace it,
	 * and refreshData works only on it.
	 */
	private static PageWordRect mCurPageWordRect;

	/**
	 * Instance for the following page, slot value 3.
	 */
	private static PageWordRect mNexPageWordRect;

	/**
	 * Instance for the preceding page, slot value 1.
	 */
	private static PageWordRect mPrePageWordRect;

	/**
	 * Screen rectangle of the start handle bitmap as last drawn by drawDrop, which downInDrop
	 * tests touches against. It stays empty until the first drawDrop.
	 */
	private Rect DropStartRect = new Rect();

	/**
	 * Screen rectangle of the end handle bitmap as last drawn by drawDrop, used by downInDrop.
	 */
	private Rect DropEndRect = new Rect();

	/**
	 * Left edge of the first selected word, with DropStartY as its top. A value of -1 in any of
	 * the four Drop fields means no selection is shown, because every check requires all four to
	 * be positive.
	 */
	public int DropStartX = -1;

	public int DropStartY = -1;

	/**
	 * Right edge of the last selected word, with DropEndY as its bottom. Lookups subtract 1 from
	 * both values because Rect.contains excludes the right and bottom edges.
	 */
	public int DropEndX = -1;

	public int DropEndY = -1;

	/**
	 * True from construction or any clear until the first addItem, so callers can tell an unfilled
	 * page from a filled one.
	 */
	private boolean isClear = true;

	/**
	 * Word rectangles in the order they were added. Selection drawing and markReadAction walk the
	 * list from the start word to the end word, and longTouch and moveDrop treat later entries as
	 * lower lines, so words must be added in reading order.
	 */
	private List<WordRect> mWordRects;

	/**
	 * Private, so instances come only from the static slot helpers.
	 */
	private PageWordRect() {
		mWordRects = new ArrayList<WordRect>();
	}

	/**
	 * Returns the current-page instance and creates it on first use, the same as getInstance(2).
	 */
	public static PageWordRect getInstance() {
		if (mCurPageWordRect == null) {
			mCurPageWordRect = new PageWordRect();
		}
		return mCurPageWordRect;
	}

	// witchPage: 1 = previous page, 2 = current page, 3 = next page
	public static PageWordRect getInstance(int witchPage) {
		// Each known slot is created on its first request. Any other value returns the current
		// slot as it stands without creating it, so the result can be null before any instance
		// exists.
		switch (witchPage) {
		case 1:
			if (mPrePageWordRect == null) {
				mPrePageWordRect = new PageWordRect();
			}
			return mPrePageWordRect;
		case 2:
			if (mCurPageWordRect == null) {
				mCurPageWordRect = new PageWordRect();
			}
			return mCurPageWordRect;
		case 3:
			if (mNexPageWordRect == null) {
				mNexPageWordRect = new PageWordRect();
			}
			return mNexPageWordRect;
		}
		return mCurPageWordRect;
	}

	/**
	 * Empties the current page's list in place and marks it clear, so every holder of this
	 * instance sees the empty list. The current slot must already hold an instance because it is
	 * used without a null check.
	 */
	public static void refreshData() {
		if (mCurPageWordRect.mWordRects != null) {
			mCurPageWordRect.mWordRects.clear();
		} else {
			mCurPageWordRect.mWordRects = new ArrayList<WordRect>();
		}
		mCurPageWordRect.isClear = true;
	}

	/**
	 * 用于保存指定页面使用的PageWordRect
	 * 
	 * @param witchPage
	 * @param pageWordRect
	 */
	public static void setValue(int witchPage, PageWordRect pageWordRect) {
		// Stores the given instance as it is. Values other than 1, 2 or 3 leave every slot
		// unchanged.
		switch (witchPage) {
		case 1:
			mPrePageWordRect = pageWordRect;
			break;
		case 2:
			mCurPageWordRect = pageWordRect;
			break;
		case 3:
			mNexPageWordRect = pageWordRect;
			break;
		}
	}

	/**
	 * Replaces the chosen slot with a fresh, empty instance instead of clearing the old one, so
	 * any holder of the old instance keeps its words and selection. Unknown values do nothing.
	 */
	public static void newInstance(int witchPage) {
		switch (witchPage) {
		case 1:
			mPrePageWordRect = new PageWordRect();
			break;
		case 2:
			mCurPageWordRect = new PageWordRect();
			break;
		case 3:
			mNexPageWordRect = new PageWordRect();
			break;
		}
	}

	/**
	 * Clears every existing slot in place and keeps the same objects, along with their Drop
	 * selection values. Slots that were never created are skipped, not created.
	 */
	public static void clearAllData() {

		if (mCurPageWordRect != null) {
			if (mCurPageWordRect.mWordRects != null) {
				mCurPageWordRect.mWordRects.clear();
			} else {
				mCurPageWordRect.mWordRects = new ArrayList<WordRect>();
			}
			mCurPageWordRect.isClear = true;
		}

		if (mPrePageWordRect != null) {
			if (mPrePageWordRect.mWordRects != null) {
				mPrePageWordRect.mWordRects.clear();
			} else {
				mPrePageWordRect.mWordRects = new ArrayList<WordRect>();
			}
			mPrePageWordRect.isClear = true;
		}

		if (mNexPageWordRect != null) {
			if (mNexPageWordRect.mWordRects != null) {
				mNexPageWordRect.mWordRects.clear();
			} else {
				mNexPageWordRect.mWordRects = new ArrayList<WordRect>();
			}
			mNexPageWordRect.isClear = true;
		}

	}

	/**
	 * Appends a word rectangle and marks the page as filled. No order or duplicate check is made.
	 */
	public void addItem(WordRect wordRect) {
		isClear = false;
		mWordRects.add(wordRect);
	}

	/**
	 * Returns null for positions at or past the end instead of throwing.
	 */
	public WordRect get(int position) {
		if (mWordRects != null && mWordRects.size() > position) {
			return mWordRects.get(position);
		} else {
			return null;
		}
	}
	
	/**
	 * Selects the whole line under y and ignores x. A word counts as being on the touched line
	 * when y lies strictly inside its rectangle grown by half the line spacing above and below.
	 * For example, a word spanning 100 to 130 with spacing 10 matches y from 96 to 134. The first
	 * matching word supplies left, top and bottom, and RightPosition follows the right edge of
	 * each later matching word.
	 */
	public void longTouch(int x,int y){		
		Rect drawRect = new Rect(0,0,0,0);
		int RightPosition = 0;
		for (int i = 0; i < mWordRects.size(); i++) {
			if(mWordRects.get(i).rect.top - Settings.getLineSpace() / 2<y&& mWordRects.get(i).rect.bottom + Settings.getLineSpace() / 2>y){
				
				// A left edge of 0 means no word of the line has been taken yet.
				if(drawRect.left==0){
					drawRect.left = mWordRects.get(i).rect.left;
					drawRect.top = mWordRects.get(i).rect.top;
					drawRect.bottom = mWordRects.get(i).rect.bottom;
				}
				RightPosition = mWordRects.get(i).rect.right;				
			}else{				
				// Words above the line fail this test. Words below it fix the right edge at the
				// last word of the touched line.
				if(mWordRects.get(i).rect.bottom + Settings.getLineSpace() / 2>y){
					if(RightPosition!=0){
						drawRect.right = RightPosition;
					}
				}
			}			
		}
		// When the touched line is the last on the page, no later word set the right edge, so the
		// last matching right edge is used. When no word matched, the previous selection stays
		// unchanged.
		if(drawRect.left!=0){
			if(drawRect.right==0){
				drawRect.right = RightPosition;
			}
			
			DropStartX = drawRect.left;
			DropStartY = drawRect.top;
			DropEndX = drawRect.right;
			DropEndY = drawRect.bottom;
		}	
	}
	
	// witch: 1 = start handle, otherwise end handle
	public void moveDrop(int witch, int x, int y) {
		// Moves one handle to the word under (x, y). If the point lies on a line but hits no word,
		// the handle moves to the near end of that line: the first word for the start handle, the
		// last word for the end handle. Lines are found with the same half-line-spacing band that
		// longTouch uses.
		Rect drawRect = new Rect(0,0,0,0);
		int RightPosition = 0;
		for (int i = 0; i < mWordRects.size(); i++) {
			if(mWordRects.get(i).rect.top - Settings.getLineSpace() / 2<y&& mWordRects.get(i).rect.bottom + Settings.getLineSpace() / 2>y){
				// The first word hit directly ends the method, whether or not the move is
				// accepted.
				if(mWordRects.get(i).rect.left<=x&&mWordRects.get(i).rect.right>=x){
					if (witch == 1) {
						// Refuses a start that would pass the end. The word must not lie on a
						// lower line and, on the end's line, must not reach further right than
						// DropEndX, so start and end may share one word.
						if(mWordRects.get(i).rect.bottom > DropEndY
								|| (mWordRects.get(i).rect.bottom == DropEndY &&
								mWordRects.get(i).rect.right>DropEndX)){
							return;
						}
						DropStartX = mWordRects.get(i).rect.left;
						DropStartY = mWordRects.get(i).rect.top;						
							
					} else {
						// Refuses an end that would come before the start. The word must not lie
						// on a higher line and, on the start's line, must not begin left of
						// DropStartX.
						if(mWordRects.get(i).rect.top < DropStartY
								|| (mWordRects.get(i).rect.top == DropStartY &&
								mWordRects.get(i).rect.left<DropStartX)){
							return;
						}
						DropEndX = mWordRects.get(i).rect.right;
						DropEndY = mWordRects.get(i).rect.bottom;
					}
					return;
				}
				
				if(drawRect.left==0){
					drawRect.left = mWordRects.get(i).rect.left;
					drawRect.top = mWordRects.get(i).rect.top;
					drawRect.bottom = mWordRects.get(i).rect.bottom;
				}
				RightPosition = mWordRects.get(i).rect.right;				
			}else{				
				if(mWordRects.get(i).rect.bottom + Settings.getLineSpace() / 2>y){
					if(RightPosition!=0){
						drawRect.right = RightPosition;
					}
				}
			}			
		}
		
		// Fallback for when y met a line but x hit no word on it. Only the line order is checked
		// here, not the horizontal position. If y met no line, nothing changes.
		if(drawRect.left!=0){
			if(drawRect.right==0){
				drawRect.right = RightPosition;
			}
			
			if (witch == 1) {
				if(drawRect.bottom > DropEndY){
					return;
				}
				DropStartX = drawRect.left;
				DropStartY = drawRect.top;					
					
			} else {
				if(drawRect.top < DropStartY){
					return;
				}
				DropEndX = drawRect.right;
				DropEndY = drawRect.bottom;
			}
		}

	}

	/**
	 * Paints the stored marks in passes: important fill, wave strip, note underline, ask
	 * underline, then the note and ask logos. Later passes draw on top of earlier ones. The work
	 * runs under this instance's lock because it also writes each word's logo rectangles.
	 */
	public void drawRect(Canvas canvas) {
		synchronized (this) {
			// Source rectangle within the wave bitmap. Its left edge carries the pattern offset
			// from one word to the next.
			Rect desRect = new Rect(0, 0, ReadActivity.wave.getWidth(),
					ReadActivity.wave.getHeight());
			// The gaps below a word's bottom scale with text size. The wave sits textSize/20
			// below, the note underline 5 dp lower and the ask underline 9 dp lower, so both
			// underlines can show on one word. For example, text size 40 at density 2 gives 2, 12
			// and 20 pixels.
			int maginWave = Settings.getTextSize() / 20;
			int maginLine = maginWave + (int) (5 * Settings.density);
			int maginAsk = maginWave + (int) (9 * Settings.density);
			// Logo hit rectangles use 90% of each logo's width and half its height. These widths
			// also set how far CheckNear shifts a logo beside its neighbour.
			int LineWidth = ReadActivity.noteLogoBitmap.getWidth() * 9 / 10;
			int lineHeight = ReadActivity.noteLogoBitmap.getHeight() / 2;
			int AskWidth = ReadActivity.faqLogoBitmap.getWidth() * 9 / 10;
			int AskHeight = ReadActivity.faqLogoBitmap.getHeight() / 2;
			for (int i = 0; i < mWordRects.size(); i++) {
				if (mWordRects.get(i).ImportantId != null) {
					canvas.drawRect(mWordRects.get(i).rect, Settings
							.getImportantPaint());
				}
			}

			// tile the wave bitmap under each word, carrying the offset into the next word
			for (int i = 0; i < mWordRects.size(); i++) {
				// Each word starts with the full bitmap width as the source's right edge; only
				// desRect.left carries over from the previous word.
				desRect.right = ReadActivity.wave.getWidth();
				if (mWordRects.get(i).waveId != null) {
					Rect tagRect = new Rect(mWordRects.get(i).rect);
					// The wave strip is one bitmap height tall and starts maginWave below the
					// word.
					tagRect.top = tagRect.bottom + maginWave;
					tagRect.bottom = tagRect.bottom + maginWave + desRect.bottom;
					while (tagRect.left < tagRect.right) {
						// If the rest of the bitmap is wider than what remains of the word, a
						// partial slice fills the word and the slice end is kept for the next
						// word. Otherwise the rest of the bitmap is drawn, the word's remaining
						// part shrinks and the source wraps to 0. For example, a 30 px bitmap on a
						// 50 px word at offset 0 draws 30 px, then 20 px taken from 0 to 20, which
						// leaves offset 20 for the next word.
						if ((desRect.right - desRect.left) > (tagRect.right - tagRect.left)) {
							desRect.right = desRect.left + tagRect.right
									- tagRect.left;
							canvas.drawBitmap(ReadActivity.wave, desRect,
									tagRect, null);
							desRect.left += tagRect.right - tagRect.left;
							break;
						} else {
							tagRect.right = tagRect.left + desRect.right
									- desRect.left;
							canvas.drawBitmap(ReadActivity.wave, desRect,
									tagRect, null);
							// Restores the word's right edge after tagRect was narrowed for the
							// draw, then moves the left edge past the drawn piece.
							tagRect.right = mWordRects.get(i).rect.right;
							tagRect.left += desRect.right - desRect.left;
							desRect.left = 0;
						}
					}
				} else {
					// A word without a wave restarts the pattern at offset 0 for the next waved
					// word.
					desRect.left = 0;
				}
			}

			for (int i = 0; i < mWordRects.size(); i++) {
				if (mWordRects.get(i).lineId != null) {
					canvas.drawLine(mWordRects.get(i).rect.left,
							mWordRects.get(i).rect.bottom + maginLine,
							mWordRects.get(i).rect.right,
							mWordRects.get(i).rect.bottom + maginLine, Settings
									.getLinePaint());
				}
			}

			for (int i = 0; i < mWordRects.size(); i++) {
				if (mWordRects.get(i).AskId != null) {
					canvas.drawLine(mWordRects.get(i).rect.left,
							mWordRects.get(i).rect.bottom + maginAsk,
							mWordRects.get(i).rect.right,
							mWordRects.get(i).rect.bottom + maginAsk, Settings
									.getAskPaint());
				}
			}

			for (int i = 0; i < mWordRects.size(); i++) {

				if (mWordRects.get(i).lineId != null
						&& mWordRects.get(i).isLineEnd) {
					// A note logo first tries to sit beside an ask logo found by CheckNear, which
					// writes this word's lineRect. Otherwise, unless CheckNear has marked this
					// word as used, the logo is right-aligned with the word's end. start_y places
					// the underline at half the bitmap height, so the logo is centred on the
					// underline while lineRect covers only its upper half for hit-testing.
					if (CheckNear(i, LineWidth, 4)) {
						canvas.drawBitmap(ReadActivity.noteLogoBitmap,
								mWordRects.get(i).lineRect.left,
								mWordRects.get(i).lineRect.top, null);
					} else if (!mWordRects.get(i).used) {
						int start_x = mWordRects.get(i).rect.right - LineWidth;
						int start_y = mWordRects.get(i).rect.bottom + maginLine
								- lineHeight;
						int end_x = start_x + LineWidth;
						int end_y = start_y + lineHeight;
						mWordRects.get(i).lineRect = new Rect(start_x, start_y,
								end_x, end_y);
						canvas.drawBitmap(ReadActivity.noteLogoBitmap, start_x,
								start_y, null);
					}
				}
				if (mWordRects.get(i).AskId != null
						&& mWordRects.get(i).isAskEnd) {
					// The ask logo is placed the same way, against nearby note logos and the ask
					// underline.
					if (CheckNear(i, AskWidth, 8)) {
						canvas.drawBitmap(ReadActivity.faqLogoBitmap,
								mWordRects.get(i).askRect.left,
								mWordRects.get(i).askRect.top, null);
					} else if (!mWordRects.get(i).used) {
						int start_x = mWordRects.get(i).rect.right - AskWidth;
						int start_y = mWordRects.get(i).rect.bottom + maginAsk
								- AskHeight;
						int end_x = start_x + AskWidth;
						int end_y = start_y + AskHeight;
						mWordRects.get(i).askRect = new Rect(start_x, start_y,
								end_x, end_y);
						canvas.drawBitmap(ReadActivity.faqLogoBitmap, start_x,
								start_y, null);
					}
				}
			}
		}
	}

	// places the note (type 4) or ask (type 8) logo beside a nearby logo of the other kind
	private boolean CheckNear(int index, int width, int type) {

		// Scans a window from three words before index to two words after it, with the end
		// exclusive and clamped to the list. For example, index 5 scans 2 to 7 and index 1 scans 0
		// to 3. The index word itself lies inside the window.
		int StartPoint = 0;
		int EndPoint = mWordRects.size();
		if (index >= 3) {
			StartPoint = index - 3;
		}
		if (index < mWordRects.size() - 3) {
			EndPoint = index + 3;
		}
		for (int i = StartPoint; i < EndPoint; i++) {

			WordRect tempRect = mWordRects.get(i);
			if (tempRect != null) {
				int x = mWordRects.get(index).rect.left;
				int y = mWordRects.get(index).rect.bottom;
				// Placing an ask logo: a note logo counts as near when its word has the same
				// bottom (same line) and starts less than one logo width from this word's left.
				if (tempRect.lineRect != null && type == 8) {
					if (tempRect.rect.bottom == y
							&& Math.abs(tempRect.rect.left - x) < tempRect.lineRect
									.width()) {
						// Picks a side so the pair stays on screen. A note logo within two widths
						// of the left margin gets the ask logo at its right edge. One with less
						// than a width of room on the right gets the logo shifted left by width.
						// Otherwise the logo is shifted right by width. The neighbour is flagged
						// used, and true tells drawRect to draw at the rectangle written here.
						if (tempRect.lineRect.left - Settings.getMaginLeft() < 2 * tempRect.lineRect
								.width()) {
							mWordRects.get(index).askRect = new Rect(
									tempRect.lineRect.right,
									tempRect.lineRect.top,
									tempRect.lineRect.right + width,
									tempRect.lineRect.bottom);
							mWordRects.get(i).used = true;
							return true;
						} else if (Settings.deviceWidth
								- tempRect.lineRect.right
								- Settings.getMaginLeft() < tempRect.lineRect
								.width()) {
							mWordRects.get(index).askRect = new Rect(
									tempRect.lineRect.left - width,
									tempRect.lineRect.top,
									tempRect.lineRect.right - width,
									tempRect.lineRect.bottom);
							mWordRects.get(i).used = true;
							return true;
						} else {
							mWordRects.get(index).askRect = new Rect(
									tempRect.lineRect.left + width,
									tempRect.lineRect.top,
									tempRect.lineRect.right + width,
									tempRect.lineRect.bottom);
							mWordRects.get(i).used = true;
							return true;
						}
					}
				} else if (tempRect.askRect != null && type == 4) {
					if (tempRect.rect.bottom == y
							&& Math.abs(tempRect.rect.left - x) < tempRect.askRect
									.width()) {
						if (tempRect.askRect.left - Settings.getMaginLeft() < 2 * tempRect.askRect
								.width()) {
							mWordRects.get(index).lineRect = new Rect(
									tempRect.askRect.right,
									tempRect.askRect.top,
									tempRect.askRect.right + width,
									tempRect.askRect.bottom);
							mWordRects.get(i).used = true;
							return true;
						} else if (Settings.deviceWidth
								- tempRect.askRect.right
								- Settings.getMaginLeft() < tempRect.askRect
								.width()) {
							mWordRects.get(index).lineRect = new Rect(
									tempRect.askRect.left - width,
									tempRect.askRect.top,
									tempRect.askRect.right - width,
									tempRect.askRect.bottom);
							mWordRects.get(i).used = true;
							return true;
						} else {
							mWordRects.get(index).lineRect = new Rect(
									tempRect.askRect.left + width,
									tempRect.askRect.top,
									tempRect.askRect.right + width,
									tempRect.askRect.bottom);
							mWordRects.get(i).used = true;
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Highlights, in list order, the words from the one containing the start point through the one
	 * containing the end point. Nothing is drawn while no selection is shown.
	 */
	public void drawSelection(Canvas canvas) {

		if (DropStartX > 0 && DropStartY > 0 && DropEndX > 0 && DropEndY > 0) {
			boolean draw = false;
			for (int i = 0; i < mWordRects.size(); i++) {
				if (mWordRects.get(i).rect.contains(DropStartX, DropStartY)) {
					draw = true;
				}

				if (draw) {
					canvas.drawRect(mWordRects.get(i).rect, Settings
							.getRectPaint());
				}

				// The end point is moved 1 pixel inward because DropEnd holds the right and bottom
				// edges, which Rect.contains excludes.
				if (mWordRects.get(i).rect.contains(DropEndX - 1, DropEndY - 1)) {
					return;
				}
			}
		}
	}

	/**
	 * Draws the start handle centred on the start point and standing above it, and the end handle
	 * centred on the end point and hanging below it. Then it stores both bitmap rectangles for
	 * downInDrop and highlights the selected words. While no selection is shown, nothing is drawn
	 * and the stored rectangles keep their old values.
	 */
	public void drawDrop(Canvas canvas, Bitmap startHandle, Bitmap endHandle) {
		if (DropStartX > 0 && DropStartY > 0 && DropEndX > 0 && DropEndY > 0) {
			canvas.drawBitmap(startHandle, DropStartX - startHandle.getWidth()
					/ 2, DropStartY - startHandle.getHeight(), null);
			canvas.drawBitmap(endHandle, DropEndX - endHandle.getWidth() / 2,
					DropEndY, null);
			DropStartRect = new Rect(DropStartX - startHandle.getWidth() / 2,
					DropStartY - startHandle.getHeight(), DropStartX
							+ startHandle.getWidth() / 2, DropStartY);
			DropEndRect = new Rect(DropEndX - endHandle.getWidth() / 2,
					DropEndY, DropEndX + endHandle.getWidth() / 2, DropEndY
							+ endHandle.getHeight());
			drawSelection(canvas);
		}
	}

	/**
	 * A selection counts as shown only when all four Drop values are positive, which the initial
	 * -1 values and HideDrop fail.
	 */
	public boolean DropIsShowing() {
		if (DropStartX > 0 && DropStartY > 0 && DropEndX > 0 && DropEndY > 0) {
			return true;
		}
		return false;
	}

	// 1: start handle, 2: end handle, 3: inside the selection, 0: elsewhere
	public int downInDrop(int x, int y) {
		if (DropStartRect.contains(x, y)) {
			return 1;
		} else if (DropEndRect.contains(x, y)) {
			return 2;
		} else if (y > DropStartRect.top && y < DropEndRect.bottom) {
			return 3;
		}

		return 0;
	}

	/**
	 * Resets the selection to the -1 not-shown state. The handle rectangles are left as last
	 * drawn.
	 */
	public void HideDrop() {
		DropStartX = -1;
		DropStartY = -1;
		DropEndX = -1;
		DropEndY = -1;
	}

	public boolean isClear() {
		return isClear;
	}

	/**
	 * Builds a ReadAction of the given type from the current selection. The selection is widened
	 * to take in existing actions of that type that it overlaps or touches, and their oids are
	 * listed in deleteOid, separated by semicolons. signContent holds up to 20 characters before
	 * the selection, the selected text and the characters after it, joined by <gg>. Returns null
	 * when the start or end point matches no word.
	 */
	public ReadAction markReadAction(String uid, int type) {
		ReadAction readAction = new ReadAction();
		readAction.oid = UUID.randomUUID().toString();
		Section tempSection = (Section) BookCatalog.getInstance().getAllSection().get(
				ReadView.getHtmlIndex());
		readAction.chapter_name = tempSection.ChapterName;
		readAction.chapter_id = tempSection.chapterId;
		readAction.piece_name = tempSection.VolumeName;
		// section_id is filled only for sections of type 0; other sections get an empty string.
		if (tempSection.type == 0) {
			readAction.section_id = tempSection.id;
		} else {
			readAction.section_id = "";
		}
		readAction.piece_id = tempSection.getPiece_id();
		// The time is formatted to the minute in the device's default time zone.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		readAction.date = dateformat.format(new Date());
		readAction.book_id = ReadActivity.cruBookId;
		readAction.user_id = uid;
		readAction.position = "";
		readAction.deleteOid = "";
		boolean isInSelection = false;
		String startContent = "";
		String actionContent = "";
		String endContent = "";
		String startStr = null;
		String endStr = null;
		for (int i = 0; i < mWordRects.size(); i++) {
			String id;

			// The start word supplies the start, written as labelId:offset.
			if (mWordRects.get(i).rect.contains(DropStartX, DropStartY)) {
				startStr = mWordRects.get(i).labelId + ":"
						+ mWordRects.get(i).wordOffSet;
				readAction.startLabel = mWordRects.get(i).labelId;
				readAction.startOffSet = mWordRects.get(i).wordOffSet;
				isInSelection = true;
				id = mWordRects.get(i).actionIdByType(type);
				// An action of the same type on the start word, or else on the word just before
				// it, is merged. Its oid goes into deleteOid, and its stored start, the first
				// label:offset pair from selectStartAndEndByOid, replaces the selection's start.
				// Any failure in the lookup or parsing is swallowed, and the word's own start is
				// kept.
				if (id == null && i > 0) {
					id = mWordRects.get(i - 1).actionIdByType(type);
				}

				if (id != null && !readAction.deleteOid.contains(id)) {
					readAction.deleteOid += (readAction.deleteOid.length() == 0 ? ""
							: ";") + id;
					try {
						ReadDBHelper readDBHelper = new ReadDBHelper();
						String startAndEnd = readDBHelper
								.selectStartAndEndByOid(id);
						String[] tempStringsForAction = startAndEnd
								.split(";")[0].split(":");
						startStr = tempStringsForAction[0] + ":"
								+ tempStringsForAction[1];
						readAction.startLabel = tempStringsForAction[0];
						readAction.startOffSet = Integer
								.parseInt(tempStringsForAction[1]);
					} catch (Exception e) {
					}
				}
			}
			// Every word from the start word up to and including the end word adds its action id
			// of this type. An id is appended only when the list text does not already contain it.
			if (isInSelection) {
				id = mWordRects.get(i).actionIdByType(type);
				if (id != null && !readAction.deleteOid.contains(id)) {
					readAction.deleteOid += (readAction.deleteOid.length() == 0 ? ""
							: ";") + id;
				}
			}
			// The end word is matched with the same 1-pixel inward offset as in drawSelection.
			// Merging mirrors the start: it uses the end word's action or the next word's, and the
			// second pair of the stored range. The scan stops here.
			if (mWordRects.get(i).rect.contains(DropEndX - 1, DropEndY - 1)) {
				endStr = mWordRects.get(i).labelId + ":"
						+ mWordRects.get(i).wordOffSet;
				readAction.endLabel = mWordRects.get(i).labelId;
				readAction.endOffSet = mWordRects.get(i).wordOffSet;
				id = mWordRects.get(i).actionIdByType(type);
				if (id == null && i + 1 < mWordRects.size()) {
					id = mWordRects.get(i + 1).actionIdByType(type);
				}
				if (id != null) {
					if (!readAction.deleteOid.contains(id)) {
						readAction.deleteOid += (readAction.deleteOid.length() == 0 ? ""
								: ";") + id;
					}
					try {
						ReadDBHelper readDBHelper = new ReadDBHelper();
						String startAndEnd = readDBHelper
								.selectStartAndEndByOid(id);
						String[] tempStringsForAction = startAndEnd
								.split(";")[1].split(":");
						endStr = tempStringsForAction[0] + ":"
								+ tempStringsForAction[1];
						readAction.endLabel = tempStringsForAction[0];
						readAction.endOffSet = Integer
								.parseInt(tempStringsForAction[1]);
					} catch (Exception e) {
					}
				}
				break;
			}
		}

		// Second pass over the section's labels in order to collect the text. isInSelectionStr
		// stays true from the start label until the end label is reached.
		List<BasicLabel> cruLabels = ((Section) BookCatalog.getInstance().getAllSection()
				.get(ReadView.getHtmlIndex())).cruLabels;
		boolean isInSelectionStr = false;
		for (int i = 0; i < cruLabels.size(); i++) {
			// type 2: table label, type 0: text label
			if (cruLabels.get(i).type == 2) {
				TableLabel tempTableLabel = (TableLabel) cruLabels.get(i);
				try {
					for (int j = 0; j < tempTableLabel.content.size(); j++) {
						for (int k = 0; k < tempTableLabel.content.get(j).itmes
								.size(); k++) {
							if (tempTableLabel.content.get(j).itmes.get(k).labels != null
									&& tempTableLabel.content.get(j).itmes
											.get(k).labels.size() > 0) {

								for (int n = 0; n < tempTableLabel.content
										.get(j).itmes.get(k).labels.size(); n++) {
									String id = tempTableLabel.content.get(j).itmes
											.get(k).labels.get(n).labelId;
									if (readAction.startLabel.equals(id)
											&& tempTableLabel.content.get(j).itmes
													.get(k).labels.get(n).type == 0) {
										int length = ((TextLabel) tempTableLabel.content
												.get(j).itmes.get(k).labels
												.get(n)).content.length();
										// The start context is up to 20 characters just before the
										// start offset: offset 25 gives characters 5 to 24, and
										// offset 8 gives 0 to 7. When the selection continues into
										// later labels, the selected text begins with the rest of
										// this label.
										if (readAction.startOffSet <= 20) {
											startContent = ((TextLabel) tempTableLabel.content
													.get(j).itmes.get(k).labels
													.get(n)).content
													.substring(
															0,
															readAction.startOffSet);
										} else {
											startContent = ((TextLabel) tempTableLabel.content
													.get(j).itmes.get(k).labels
													.get(n)).content
													.substring(
															readAction.startOffSet - 20,
															readAction.startOffSet);
										}
										if (!readAction.startLabel
												.equals(readAction.endLabel)) {
											actionContent = ((TextLabel) tempTableLabel.content
													.get(j).itmes.get(k).labels
													.get(n)).content
													.substring(
															readAction.startOffSet,
															length);
										}
										isInSelectionStr = true;
									}
									// Labels strictly between the start and end labels add their
									// whole text; non-text labels add nothing.
									if (!isInSelectionStr
											|| readAction.endLabel.equals(id)
											|| id.equals(readAction.startLabel)
											|| tempTableLabel.content.get(j).itmes
													.get(k).labels.get(n).type != 0) {

									} else {
										actionContent += ((TextLabel) tempTableLabel.content
												.get(j).itmes.get(k).labels
												.get(n)).content;
									}
									if (readAction.endLabel.equals(id)
											&& tempTableLabel.content.get(j).itmes
													.get(k).labels.get(n).type == 0) {
										int length = ((TextLabel) tempTableLabel.content
												.get(j).itmes.get(k).labels
												.get(n)).content.length();
										// The end context begins after the end offset, which is
										// inclusive. With length 100 and offset 50 it is
										// characters 51 to 69; with length 60 and offset 45 it is
										// 46 to 59.
										if (length - readAction.endOffSet <= 20) {
											endContent = ((TextLabel) tempTableLabel.content
													.get(j).itmes.get(k).labels
													.get(n)).content
													.substring(
															readAction.endOffSet + 1,
															length);
										} else {
											endContent = ((TextLabel) tempTableLabel.content
													.get(j).itmes.get(k).labels
													.get(n)).content
													.substring(
															readAction.endOffSet + 1,
															readAction.endOffSet + 20);
										}

										// When start and end share a label, the selection is the
										// span from the start offset to the end offset inclusive,
										// and it replaces anything set earlier.
										if (!readAction.startLabel
												.equals(readAction.endLabel)) {
											actionContent += ((TextLabel) tempTableLabel.content
													.get(j).itmes.get(k).labels
													.get(n)).content
													.substring(
															0,
															readAction.endOffSet + 1);
										} else {
											actionContent = ((TextLabel) tempTableLabel.content
													.get(j).itmes.get(k).labels
													.get(n)).content
													.substring(
															readAction.startOffSet,
															readAction.endOffSet + 1);
										}
										isInSelectionStr = false;
										// This break leaves only the nested-label loop; the table
										// walk goes on with the next cell.
										break;
									}
								}
							} else {
								String id = cruLabels.get(i).labelId + "-" + j
										+ "-" + k;
								// Plain cells get the same start, middle and end handling, applied
								// to the cell's own content string.
								if (readAction.startLabel.equals(id)) {
									int length = tempTableLabel.content.get(j).itmes
											.get(k).content.length();
									if (readAction.startOffSet <= 20) {
										startContent = tempTableLabel.content
												.get(j).itmes.get(k).content
												.substring(0,
														readAction.startOffSet);
									} else {
										startContent = tempTableLabel.content
												.get(j).itmes.get(k).content
												.substring(
														readAction.startOffSet - 20,
														readAction.startOffSet);
									}
									if (!readAction.startLabel
											.equals(readAction.endLabel)) {
										actionContent = tempTableLabel.content
												.get(j).itmes.get(k).content
												.substring(
														readAction.startOffSet,
														length);
									}
									isInSelectionStr = true;
								}
								if (!isInSelectionStr
										|| readAction.endLabel.equals(id)
										|| id.equals(readAction.startLabel)) {

								} else {
									actionContent += tempTableLabel.content
											.get(j).itmes.get(k).content;
								}
								if (readAction.endLabel.equals(id)) {
									int length = tempTableLabel.content.get(j).itmes
											.get(k).content.length();
									if (length - readAction.endOffSet <= 20) {
										endContent = tempTableLabel.content
												.get(j).itmes.get(k).content
												.substring(
														readAction.endOffSet + 1,
														length);
									} else {
										endContent = tempTableLabel.content
												.get(j).itmes.get(k).content
												.substring(
														readAction.endOffSet + 1,
														readAction.endOffSet + 20);
									}
									if (!readAction.startLabel
											.equals(readAction.endLabel)) {
										actionContent += tempTableLabel.content
												.get(j).itmes.get(k).content
												.substring(
														0,
														readAction.endOffSet + 1);
									} else {
										actionContent = tempTableLabel.content
												.get(j).itmes.get(k).content
												.substring(
														readAction.startOffSet,
														readAction.endOffSet + 1);
									}
									isInSelectionStr = false;
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception while reading a table, such as an offset beyond a cell's text,
					// ends the whole label walk and keeps the text gathered so far.
					break;
				}
			} else {
				// Only text labels (type 0) contribute among ordinary labels, with the same
				// context and span rules as table cells.
				if (cruLabels.get(i).labelId.equals(readAction.startLabel)
						&& cruLabels.get(i).type == 0) {
					int length = ((TextLabel) cruLabels.get(i)).content
							.length();
					if (readAction.startOffSet <= 20) {
						startContent = ((TextLabel) cruLabels.get(i)).content
								.substring(0, readAction.startOffSet);
					} else {
						startContent = ((TextLabel) cruLabels.get(i)).content
								.substring(
										readAction.startOffSet - 20,
										readAction.startOffSet);
					}
					if (!readAction.startLabel.equals(readAction.endLabel)) {
						actionContent = ((TextLabel) cruLabels.get(i)).content
								.substring(readAction.startOffSet, length);
					}
					isInSelectionStr = true;
				}
				if (!isInSelectionStr
						|| cruLabels.get(i).labelId
								.equals(readAction.endLabel)
						|| cruLabels.get(i).labelId
								.equals(readAction.startLabel)
						|| cruLabels.get(i).type != 0) {

				} else {
					actionContent += ((TextLabel) cruLabels.get(i)).content;
				}
				if (cruLabels.get(i).labelId.equals(readAction.endLabel)
						&& cruLabels.get(i).type == 0) {
					int length = ((TextLabel) cruLabels.get(i)).content
							.length();
					if (length - readAction.endOffSet <= 20) {
						endContent = ((TextLabel) cruLabels.get(i)).content
								.substring(readAction.endOffSet + 1, length);
					} else {
						endContent = ((TextLabel) cruLabels.get(i)).content
								.substring(readAction.endOffSet + 1,
										readAction.endOffSet + 20);
					}
					if (!readAction.startLabel.equals(readAction.endLabel)) {
						actionContent += ((TextLabel) cruLabels.get(i)).content
								.substring(0, readAction.endOffSet + 1);
					} else {
						actionContent = ((TextLabel) cruLabels.get(i)).content
								.substring(readAction.startOffSet,
										readAction.endOffSet + 1);
					}

					// Reaching the end label ends the walk.
					break;
				}
			}
		}
		readAction.signContent = startContent + "<gg>" + actionContent + "<gg>"
				+ endContent;
		// jsonText uses the same label:offset;label:offset shape that this method parses from
		// selectStartAndEndByOid.
		if (startStr == null || endStr == null) {
			readAction = null;
		} else {
			readAction.jsonText = startStr + ";" + endStr;
		}

		return readAction;
	}

	// result keys: 2 wave, 3 important, 4 line, 5 image, 6 paper, 7 question, 8 ask, 9 video
	public Map<Integer, Object> touchInActionType(Context context, int x, int y) {
		// Images, papers, questions and videos on the current page are tested first, and the first
		// hit returns a map with that single entry. Words and logos are tested only after that.
		Map<Integer, Object> result = new HashMap<Integer, Object>();
		// When BookCatalog reports the current page of the section as missing, nothing is tested
		// and an empty map is returned.
		if (BookCatalog.SectionHtmlPageexExist(context, ReadView.getHtmlIndex(),
				ReadView.getPageIndex())) {
			// The page's labels run from its BasicLabelsIndex up to the next page's
			// BasicLabelsIndex, or to the end of cruLabels on the last page. For example, page
			// starts 0, 12 and 30 give page 1 the labels 12 to 29.
			int start = ((Section) BookCatalog.getInstance().getAllSection().get(
					ReadView.getHtmlIndex())).pageReads
					.get(ReadView.getPageIndex()).BasicLabelsIndex;
			int end = ((Section) BookCatalog.getInstance().getAllSection().get(
					ReadView.getHtmlIndex())).cruLabels.size();
			if (((Section) BookCatalog.getInstance().getAllSection().get(
					ReadView.getHtmlIndex())).pageReads.size() > ReadView.getPageIndex() + 1) {
				end = ((Section) BookCatalog.getInstance().getAllSection().get(
						ReadView.getHtmlIndex())).pageReads
						.get(ReadView.getPageIndex() + 1).BasicLabelsIndex;
			}
			for (int i = start; i < end; i++) {
				BasicLabel b = ((Section) BookCatalog.getInstance().getAllSection().get(
						ReadView.getHtmlIndex())).cruLabels.get(i);
				if (b != null) {
					if (b.type == 1) {
						if (((ImgLabel) b).rect != null) {
							Rect tempRect = new Rect(((ImgLabel) b).rect);
							// Images get the same half-line-spacing vertical margin as words,
							// while papers, questions and videos are tested with their exact
							// rectangles.
							tempRect.top -= Settings.getLineSpace() / 2;
							tempRect.bottom += Settings.getLineSpace() / 2;
							if (tempRect.contains(x, y)) {
								result.put(5, ((ImgLabel) b));
								return result;
							}
						}
					}
					if (b.type == 3) {
						// Type 3 labels are told apart by labelName; other names are ignored.
						if (b.labelName.equals("cdel_question")) {
							if (((PaperLabel) b).rect != null) {
								if (((PaperLabel) b).rect.contains(x, y)) {
									result.put(7, ((PaperLabel) b).paperId);
									return result;
								}
							}
						} else if (b.labelName.equals("cdel_paper")) {
							if (((PaperLabel) b).rect != null) {
								if (((PaperLabel) b).rect.contains(x, y)) {
									result.put(6, ((PaperLabel) b).paperId);
									return result;
								}
							}
						}
					}
					if (b.type == 4) {
						if (((VideoLabel) b).rect != null) {
							if (((VideoLabel) b).rect.contains(x, y)) {
								result.put(9, ((VideoLabel) b));
								return result;
							}
						}
					}
				}
			}
			// Words are tested in list order with the enlarged band. The first word hit returns at
			// once with every mark id that word carries, possibly none. Logo hits from words
			// checked before it stay in the map unless that word has an id under the same key.
			for (int i = 0; i < mWordRects.size(); i++) {
				Rect tempRect = new Rect(mWordRects.get(i).rect);
				tempRect.top -= Settings.getLineSpace() / 2;
				tempRect.bottom += Settings.getLineSpace() / 2;
				if (tempRect.contains(x, y)) {
					if (StringUtil.isNotNull((mWordRects.get(i).ImportantId))) {
						result.put(3, mWordRects.get(i).ImportantId);
					}
					if (StringUtil.isNotNull((mWordRects.get(i).waveId))) {
						result.put(2, mWordRects.get(i).waveId);
					}
					if (StringUtil.isNotNull((mWordRects.get(i).lineId))) {
						result.put(4, mWordRects.get(i).lineId);
					}
					if (StringUtil.isNotNull((mWordRects.get(i).AskId))) {
						result.put(8, mWordRects.get(i).AskId);
					}
					return result;
				} else {
					// Logo rectangles set by drawRect are tested as well, but a logo hit does not
					// end the scan, so a later word hit can still add or replace entries.
					if (mWordRects.get(i).askRect != null
							&& mWordRects.get(i).askRect.contains(x, y)
							&& StringUtil.isNotNull((mWordRects.get(i).AskId))) {
						result.put(8, mWordRects.get(i).AskId);
					}
					if (mWordRects.get(i).lineRect != null
							&& mWordRects.get(i).lineRect.contains(x, y)
							&& StringUtil.isNotNull((mWordRects.get(i).lineId))) {
						result.put(4, mWordRects.get(i).lineId);
					}
				}
			}
		}
		// The map is empty when nothing is hit.
		return result;
	}
}
