/*
 * Activity shown as a dialog that splits a book's questions into pages of 50. It lists one
 * clickable range per page under a header row, using the bookId and bookNum from the launching
 * intent. Clicking the header returns the book id with result code 1002 and finishes. Clicking a
 * range runs ExamQuesLoadTask for that range. When the task reports the loaded book, it opens
 * ExamExerciseAct by that book's id and finishes.
 */
package com.obdera.chinaacc.ebook.exam.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.entity.ExamBookInfo;
import com.obdera.chinaacc.ebook.exam.task.ExamLoadType;
import com.obdera.chinaacc.ebook.exam.task.ExamQuesLoadTask;
import com.obdera.chinaacc.ebook.exam.ui.ExamExerciseAct;

@TargetApi(11)
public class ExamGetDataDialog extends Activity implements OnClickListener {
	private LinearLayout itemContainer;
	private LinearLayout headerLayout;
	private View currentView;
	private String bookId;
	private int bookNum;
	private TextView bookNumView;
	/**
	 * rangeStart, rangeEnd and currentView are scratch values shared by the build loop and the
	 * click handler.
	 */
	private int rangeStart;
	private int rangeEnd;
	private int pageCount;

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_dialog_layout);
		// Outside touches do not finish it.
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();
		bookId = intent.getStringExtra("examBookId");
		bookNum = intent.getIntExtra("bookNum", 0);
		pageCount = calcPageCount(bookNum);
		itemContainer = (LinearLayout) findViewById(R.id.ll_exam_dialog);
		currentView = LayoutInflater.from(this).inflate(
				R.layout.exam_dialog_header, null);
		headerLayout = (LinearLayout) currentView
				.findViewById(R.id.ll_dialog_header);
		headerLayout.setOnClickListener(this);
		itemContainer.addView(currentView);
		for (int i = 0; i < pageCount; i++) {
			currentView = LayoutInflater.from(this).inflate(
					R.layout.exam_dialog_item, null);
			bookNumView = (TextView) currentView
					.findViewById(R.id.tv_book_num);
			// Page i covers i*50+1 to (i+1)*50, capped at bookNum. For example, bookNum 120 gives
			// the rows 1--50, 51--100 and 101--120.
			rangeStart = i * 50 + 1;
			rangeEnd = (i + 1) * 50;
			if (rangeEnd > bookNum) {
				rangeEnd = bookNum;
			}
			bookNumView.setText(rangeStart + "--" + rangeEnd + "道题");
			// The page index is stored as the tag so getDataToAct can rebuild the same range.
			bookNumView.setTag(i);
			bookNumView.setOnClickListener(this);
			itemContainer.addView(currentView);
		}
	}

	/**
	 * 计算页数
	 * 
	 * @param pageSize
	 * @return
	 */
	public int calcPageCount(int pageSize) {
		// Ceiling of the total divided by 50. For example, 120 gives quotient 2 with remainder 20,
		// so 3 pages; 100 gives exactly 2; 0 gives 0, leaving only the header row.
		int pageCount;
		int remainder = pageSize % 50;
		int quotient = pageSize / 50;
		if (remainder > 0) {
			pageCount = quotient + 1;
		} else {
			pageCount = quotient;
		}
		return pageCount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_dialog_header:
			Intent intent = new Intent();
			intent.putExtra("examBookId", bookId);
			// Result code 1002 together with the book id marks that the header was chosen.
			setResult(1002, intent);
			finish();
			break;
		case R.id.tv_book_num:
			getDataToAct(v);
			break;
		default:
			break;
		}
	}

	public void getDataToAct(View v) {
		// Recomputes the range shown on the row from its stored index, with the same bookNum cap.
		int i = (Integer) v.getTag();
		rangeStart = i * 50 + 1;
		rangeEnd = (i + 1) * 50;
		if (rangeEnd > bookNum) {
			rangeEnd = bookNum;
		}
		// The exercise screen is opened with the id of the loaded book, not the bookId from the
		// intent.
		new ExamQuesLoadTask(this, rangeStart, rangeEnd,
				new ExamQuesLoadTask.QuesLoadCallback() {
					@Override
					public void onLoaded(ExamBookInfo book) {
						Intent intent = new Intent(ExamGetDataDialog.this,
								ExamExerciseAct.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("loadType",
								ExamLoadType.LoadTypeEnum.BOOK_ID);// 加载模式
						bundle.putString("loadID", book.getBookId());// 需要加载的从id
						bundle.putInt("source_type",
								14);// 做题模式
						bundle.putSerializable("showType",
								ExamExerciseAct.ShowMode.DO_MEMBER_QUES);// 会员做题模式
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}).execute();
	}
}
