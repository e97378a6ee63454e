/*
 * Shows the e-book title and its question count, and fits the title within two lines with the
 * count tucked under its right end. proccessBookName waits 500 ms, measures the name against the
 * name view's drawing width, and posts TRANSLATE_EBOOK_QUESCNT. The handler then moves the count
 * label and calls changeBookName. A worker thread shortens the name to fit and posts
 * CHANGE_EBOOK_NAME, which sets the text and calls the ProccessNameCallback. The name should be
 * set with setEbookName before proccessBookName, since measuring reads ebookName. A tap anywhere
 * on the bar goes to the BackToBookListCallback.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewID;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewLayout;
import com.obdera.chinaacc.ebook.exam.model.view.callback.BackToBookListCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.ProccessNameCallback;
import com.obdera.chinaacc.ebook.exam.util.MyQuesUtil;

/**
 * 电子书的标题栏
 * 
 */
@ViewLayout(R.layout.holder_exam_book_title)
public class ExamBookTitleBar extends ViewHolder implements View.OnClickListener {
	private BackToBookListCallback backToBookListCallback;
	private ProccessNameCallback proccessNameCallback;
	/**
	 * Pixels left unused on the first line when the name wraps: the drawing width minus the width
	 * of the characters that fit. It becomes the count label's right margin.
	 */
	private int leftTranslation;
	/**
	 * Equal to leftTranslation, or three times it when the character just before the wrap point is
	 * in endPunctuation. changeBookName subtracts it from its two-line budget.
	 */
	private int leftTranslationCal;
	@ViewID(R.id.exam_book_name)
	TextView exam_book_name;
	@ViewID(R.id.exam_book_quescnt)
	TextView exam_book_quescnt;
	@ViewID(R.id.exam_book_title)
	LinearLayout exam_book_title;
	private String ebookName = "2014年初级会计职称&apos;梦想成真&apos;"
			+ "系列丛书考点汇编电子书-" + "初级会计实务";
	private String quesCnt = "190道";
	public static final int TRANSLATE_EBOOK_QUESCNT = 10;
	public static final int CHANGE_EBOOK_NAME = 11;
	private int drawWidth;
	// 计算字体长度的变量
	private float textWidth;
	/**
	 * Advance width of each character of ebookName, filled by proccessBookName and walked again by
	 * changeBookName.
	 */
	private float[] widths;
	/**
	 * Built with no Looper argument, so messages sent from the worker thread in changeBookName run
	 * on the thread that created this holder.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANSLATE_EBOOK_QUESCNT:
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Aligned to the name's right and bottom edges, so the count sits leftTranslation
				// pixels in from the name's right edge.
				lp.rightMargin = leftTranslation;
				lp.bottomMargin = MyQuesUtil.dip2px(mContext, 3);
				lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.exam_book_name);
				lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.exam_book_name);
				exam_book_quescnt.setLayoutParams(lp);
				// Truncation runs only after the label is placed, because its width limit
				// subtracts the count label's width.
				changeBookName();
				break;
			case CHANGE_EBOOK_NAME:
				exam_book_name.setText(ebookName);
				processNameComplete();
				break;
			default:
				break;
			}
		}
	};

	public static final String endPunctuation = ",;.。，；！？”）}]>》』）】、：:";

	/**
	 * 如果截字后，字数还是大于显示一行的字数，就截成两行
	 */
	protected void changeBookName() {
		new Thread() {
			@Override
			public void run() {
				// Two-line budget example: drawWidth 300, label width 80 and leftTranslationCal 20
				// give 600 - 80 - 20 - 20 = 480 pixels. Names narrower than that keep their full
				// text.
				if (textWidth >= drawWidth * 2 // 超过了两行的宽度
						- exam_book_quescnt.getWidth() - 20 // 再减去“已刷XXXX题”的长度，再减去两标题间的间距
						- leftTranslationCal) {// 再减去需要平移的（一定长度）距离
					// textWidth is reused as a running sum over widths.
					textWidth = 0; // 重置为0
					String temp = ebookName;
					for (int i = 0; i != widths.length; i++) {
						textWidth += widths[i];
						if (textWidth >= drawWidth * 2 // 超过了两行的宽度
								- exam_book_quescnt.getWidth() - 20 // 再减去“已刷XXXX题”的长度，再减去两标题间的间距
								- leftTranslationCal) {// 再减去需要平移的（一定长度）距离
							// The name keeps the first i characters, ending just before the one
							// that reached the limit. With 40-pixel characters and a 480 budget, i
							// = 11 gives a sum of 480, so 11 characters stay and ".." is appended.
							ebookName = temp.substring(0, i);
							ebookName = ebookName + "..";
							handler.obtainMessage(CHANGE_EBOOK_NAME).sendToTarget();
							return;
						}
					}
				}
				handler.obtainMessage(CHANGE_EBOOK_NAME).sendToTarget();
			}
		}.start();
	}

	protected void processNameComplete() {
		if (proccessNameCallback != null) {
			proccessNameCallback.onGetProccessNameComplete();
		}
	}

	public ExamBookTitleBar(Context context) {
		super(context);
		setListeners();
	}

	private void setListeners() {
		getView().setOnClickListener(this);

	}

	@Override
	protected View initView(Context context) {
		return inject(context);
	}

	public void setEbookName(String ebookName) {
		this.ebookName = ebookName;
		exam_book_name.setText(this.ebookName);
	}

	public void setQuesCnt(String quesCnt) {
		this.quesCnt = quesCnt;
		exam_book_quescnt.setText(this.quesCnt);
	}

	public void setProccessNameCallback(
			ProccessNameCallback proccessNameCallback) {
		this.proccessNameCallback = proccessNameCallback;
	}

	public void setBackToBookListCallback(
			BackToBookListCallback backToBookListCallback) {
		this.backToBookListCallback = backToBookListCallback;
	}

	public void proccessBookName() {
		// Delayed by 500 ms on the handler, which leaves time for the name view to be laid out so
		// its drawing rect has a real width.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Rect outRect = new Rect();
				exam_book_name.getDrawingRect(outRect);
				drawWidth = outRect.right - outRect.left;
				Paint paint = new Paint();
				paint.setTextSize(exam_book_name.getTextSize());
				widths = new float[ebookName.length()];
				paint.getTextWidths(ebookName, widths);
				textWidth = 0;
				for (float width : widths) {
					textWidth += width;
				}
				// The name wraps only when its total width exceeds one line. Otherwise the margins
				// keep their earlier values (zero at first) and the label is placed anyway.
				if (textWidth > drawWidth) {// 不够显示一行了
					int textWidthTemp = 0;
					for (int i = 0; i != widths.length; i++) {
						textWidthTemp += widths[i];
						if (textWidthTemp > drawWidth) {// 减去移动的距离
							// Example: drawWidth 300 with 40-pixel characters. The sum first
							// exceeds 300 at i = 7 (320), so leftTranslation = 300 - 320 + 40 =
							// 20, the space left after the seven characters that fit.
							leftTranslation = (int) (drawWidth - textWidthTemp + widths[i]);
							if (i > 0 && endPunctuation.contains(ebookName.charAt(i - 1)
									+ "")) {
								leftTranslationCal = leftTranslation * 3;
							} else {
								leftTranslationCal = leftTranslation;
							}
							break;
						}
					}
					handler.obtainMessage(TRANSLATE_EBOOK_QUESCNT)
							.sendToTarget();
				} else {// 可以显示一行
					handler.obtainMessage(TRANSLATE_EBOOK_QUESCNT)
							.sendToTarget();
				}
			}
		}, 500);

	}

	@Override
	public void onClick(View v) {
		if (backToBookListCallback != null) {
			backToBookListCallback.onBackToBookList();
		}
	}
}
