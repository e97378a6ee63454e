/*
 * Draws one Sign as wrapped text inside this view, laying characters out one at a time across the
 * view's width and stopping at the bottom edge. setSign stores the sign and invalidates, and
 * onDraw then calls drawSign. For type 4 only noteContent is drawn. Otherwise startStr, midStr and
 * endStr are drawn in turn, sharing one x/y cursor so they flow as a single passage, and only
 * midStr gets the per-type decoration. Paint, sizes, line spacing and density come from Settings,
 * and the wave bitmap comes from the static ReadActivity.wave.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.ebook.read.entity.Settings;
import com.obdera.chinaacc.ebook.read.entity.Sign;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;

/**
 * Lets the setLayerType calls below pass lint; they only run after a runtime SDK check.
 */
@SuppressLint("NewApi")
public class SignShowView extends View {

	/**
	 * Pixel margins scaled by Settings.density when the instance is created; maginleft is both the
	 * starting x and the gap kept at the right edge.
	 */
	int maginTop = (int) (5 * Settings.density);
	int maginleft = (int) (10 * Settings.density);
	Sign sign;
	Context context;

	public SignShowView(Context context) {
		super(context);
		this.context = context;
		// Build.VERSION.SDK is a string, so it is parsed first; setLayerType exists only from API
		// 11, and this view is drawn in a software layer there.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

	}

	public SignShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public SignShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

	}

	/**
	 * Passing null makes the next draw paint nothing.
	 */
	public void setSign(Sign sign) {
		this.sign = sign;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawSign(canvas);
		super.onDraw(canvas);
	}

	private void drawSign(Canvas canvas) {

		if (sign != null) {
			Paint paint = Settings.getSignShowPaint(context);
			float x = maginleft;
			// y is a text baseline, so the first line sits one text size below maginTop.
			float y = maginTop + (Settings.getSignShowTextSize());
			// type 4: note, draw only the note content
			if (sign.type == 4) {

				float[] textWidths = new float[sign.noteContent.length()];
				paint.getTextWidths(sign.noteContent, textWidths);
				for (int i = 0; i < textWidths.length; i++) {
					// A character stays on the line only if it ends before getWidth() - maginleft;
					// e.g. width 300 and maginleft 10 give a limit of 290, so at x = 280 a 12 px
					// glyph (292) wraps.
					if (textWidths[i] + x < getWidth() - maginleft) {
						canvas.drawText(sign.noteContent, i, i + 1, x, y, paint);
						x += textWidths[i];

					} else {
						x = maginleft;
						y += Settings.getSignShowTextSize() + Settings.getSignShowLineSpace();
						// Stops once the new baseline plus the bottom margin would pass the view's
						// height.
						if (y + maginTop > getHeight())
							return;
						canvas.drawText(sign.noteContent, i, i + 1, x, y, paint);
						x += textWidths[i];

					}
				}

			} else {

				float[] textWidths = new float[sign.startStr.length()];
				paint.getTextWidths(sign.startStr, textWidths);
				for (int i = 0; i < textWidths.length; i++) {
					if (textWidths[i] + x < getWidth() - maginleft) {
						canvas.drawText(sign.startStr, i, i + 1, x, y, paint);
						x += textWidths[i];

					} else {
						x = maginleft;
						y += Settings.getSignShowTextSize() + Settings.getSignShowLineSpace();
						if (y + maginTop > getHeight())
							break;
						canvas.drawText(sign.startStr, i, i + 1, x, y, paint);
						x += textWidths[i];

					}
				}
				

				float[] midTextWidths = new float[sign.midStr.length()];
				paint.getTextWidths(sign.midStr, midTextWidths);
				// imageRect is the source window into the wave bitmap; its left edge carries over
				// from one glyph to the next so the wave runs on unbroken.
				Rect imageRect = new Rect(0, 0, ReadActivity.wave.getWidth(), ReadActivity.wave.getHeight());
				// Gap between the baseline and the wave, e.g. text size 40 at density 2 gives
				// 40/20 + 8 = 10 px.
				int maginWave = Settings.getSignShowTextSize() / 20 + (int) (4 * Settings.density);

				for (int i = 0; i < midTextWidths.length; i++) {
					if (midTextWidths[i] + x < getWidth() - maginleft) {
						canvas.drawText(sign.midStr, i, i + 1, x, y, paint);
						// type 3: highlight background, type 2: wavy underline
						if (sign.type == 3) {
							// Spans from 4 px below the baseline up to one text size above that,
							// and is drawn after the glyph, so it lies on top of it.
							canvas.drawRect((int) x, (int) (y - Settings.getSignShowTextSize() + 4), (int) (x + midTextWidths[i]), (int) y + 4, Settings.getImportantPaint());
						} else if (sign.type == 2) {

							// Tiles the wave under this glyph: with a 20 px wave and 12 px glyphs,
							// the first glyph takes source 0..12 and leaves left at 12; the next
							// takes 12..20 into 8 px, wraps to 0 and takes 0..4.
							imageRect.right = ReadActivity.wave.getWidth();
							Rect dstRect = new Rect();
							dstRect.left = (int) x;
							dstRect.right = (int) (x + midTextWidths[i]);
							dstRect.top = (int) (y + maginWave);
							dstRect.bottom = (int) (y + maginWave + imageRect.bottom);
							while (dstRect.left < dstRect.right) {
								if ((imageRect.right - imageRect.left) > (dstRect.right - dstRect.left)) {
									imageRect.right = imageRect.left + dstRect.right - dstRect.left;
									canvas.drawBitmap(ReadActivity.wave, imageRect, dstRect, null);
									imageRect.left = imageRect.left + dstRect.right - dstRect.left;
									break;
								} else {
									// Source remainder is not wider than the space left, so all of
									// it is drawn, the destination moves past it and the source
									// restarts at 0.
									dstRect.right = dstRect.left + imageRect.right - imageRect.left;
									canvas.drawBitmap(ReadActivity.wave, imageRect, dstRect, null);
									dstRect.right = (int) (x + midTextWidths[i]);
									dstRect.left = dstRect.left + imageRect.right - imageRect.left;
									imageRect.left = 0;
								}
							}
						}
						x += midTextWidths[i];

					} else {
						x = maginleft;
						y += Settings.getSignShowTextSize() + Settings.getSignShowLineSpace();
						if (y + maginTop > getHeight())
							return;
						// A wrapped glyph gets the same decoration as on the current line, now
						// starting at maginleft.
						canvas.drawText(sign.midStr, i, i + 1, x, y, paint);
						if (sign.type == 3) {
							canvas.drawRect((int) x, (int) (y - Settings.getSignShowTextSize() + 4), (int) (x + midTextWidths[i]), (int) y + 4, Settings.getImportantPaint());
						} else if (sign.type == 2) {
							imageRect.right = ReadActivity.wave.getWidth();
							Rect dstRect = new Rect();
							dstRect.left = (int) x;
							dstRect.right = (int) (x + midTextWidths[i]);
							dstRect.top = (int) (y + maginWave);
							dstRect.bottom = (int) (y + maginWave + imageRect.bottom);
							while (dstRect.left < dstRect.right) {
								if ((imageRect.right - imageRect.left) > (dstRect.right - dstRect.left)) {
									imageRect.right = imageRect.left + dstRect.right - dstRect.left;
									canvas.drawBitmap(ReadActivity.wave, imageRect, dstRect, null);
									imageRect.left = imageRect.left + dstRect.right - dstRect.left;

									break;
								} else {
									dstRect.right = dstRect.left + imageRect.right - imageRect.left;
									canvas.drawBitmap(ReadActivity.wave, imageRect, dstRect, null);
									dstRect.right = (int) (x + midTextWidths[i]);
									dstRect.left = dstRect.left + imageRect.right - imageRect.left;
									imageRect.left = 0;
								}
							}
						}
						x += midTextWidths[i];

					}
				}

				// endStr picks up at the x/y where midStr left off.
				float[] endTextWidths = new float[sign.endStr.length()];
				paint.getTextWidths(sign.endStr, endTextWidths);
				for (int i = 0; i < endTextWidths.length; i++) {
					if (endTextWidths[i] + x < getWidth() - maginleft) {
						canvas.drawText(sign.endStr, i, i + 1, x, y, paint);
						x += endTextWidths[i];

					} else {
						x = maginleft;
						y += Settings.getSignShowTextSize() + Settings.getSignShowLineSpace();
						if (y + maginTop > getHeight())
							return;
						canvas.drawText(sign.endStr, i, i + 1, x, y, paint);
						x += endTextWidths[i];

					}
				}

			}
		}
	}
}
