/*
 * Start-exam bar that shows how many questions are pending and, on a tap, fetches them and opens
 * ExamDoQuesAct with them. A tap notifies the StartExamGetQuesCallback and then starts a fetch on
 * a worker thread. The fetch goes through ExamGetter, which reports back through
 * onGetQuesFromDBComplete with this bar as its callback. The query fields (uid, queryID,
 * queryType, quesType) must be set before the tap, and setQuesType decides whether one fetch or
 * two chained fetches run.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.model.getter.ExamGetter;
import com.obdera.chinaacc.ebook.exam.model.getter.GetQuesFromDBRequest;
import com.obdera.chinaacc.ebook.exam.model.getter.Item;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewID;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewLayout;
import com.obdera.chinaacc.ebook.exam.model.view.callback.StartExamGetQuesCallback;
import com.obdera.chinaacc.ebook.exam.ui.ExamDoQuesAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 开始考试条
 * 
 */
@ViewLayout(R.layout.holder_exam_start)
public class ExamStartBar extends ViewHolder implements View.OnClickListener,
		ExamGetter.GetQuesFromDBCallback {
	@ViewID(R.id.exam_allques_start)
	Button exam_allques_start;
	@ViewID(R.id.exam_tv_starttip)
	TextView exam_tv_starttip;
	private String uid;
	private ExamMyQuesService ems;
	private String queryID;
	private int queryType;
	/**
	 * No setter exists, so every fetch from this bar uses show type 0.
	 */
	private int showType = 0;
	private ExamGetter getter;
	private GetQuesFromDBRequest getQuesFromDBRequest;
	private ArrayList<QuestionBean> questions;
	/**
	 * Together with isGetAll: type 1 with isGetAll true fetches type 1 and then type 2. isGetAll
	 * false fetches only the stored type.
	 */
	private int quesType = 1;
	private boolean isGetAll = true;
	private StartExamGetQuesCallback startExamGetQuesCallback;
	private int quesCnt;

	public ExamStartBar(Context context) {
		super(context);
		init();
	}

	public void setQuesCnt(int quesCnt) {
		this.quesCnt = quesCnt;
		// Example: quesCnt 25. The span runs from just after the first "有" up to the first "道", so
		// only the digits "25" are red and bold.
		String text_tip = "您好！共有" + quesCnt + "道潜在错题漏洞，快来练习扫除漏洞吧！";
		SpannableStringBuilder spannable = new SpannableStringBuilder(text_tip);
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#DC202D")),
				text_tip.indexOf("有") + 1, text_tip.indexOf("道"),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD),
				text_tip.indexOf("有") + 1, text_tip.indexOf("道"),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		exam_tv_starttip.setText(spannable);
	}

	private void init() {
		exam_allques_start.setOnClickListener(this);
		ems = new ExamMyQuesService(mContext);
		questions = new ArrayList<QuestionBean>();
		getter = new ExamGetter();
		getQuesFromDBRequest = new GetQuesFromDBRequest(mContext);
		getter.setQuesFromDBCallback(this);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setQueryID(String queryID) {
		this.queryID = queryID;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	public void setQuesType(int quesType) {
		// Type 0 means all types. It is stored as 1 with isGetAll set, so the completion handler
		// chains a type 2 fetch after type 1.
		if (quesType == 0) {
			this.quesType = 1;
			isGetAll = true;
		} else {
			this.quesType = quesType;
			isGetAll = false;
		}
	}

	public void startExam() {
		// The database query runs off the calling thread. Its result arrives through
		// onGetQuesFromDBComplete.
		new Thread() {
			public void run() {
				getter.getQuesFromDB(uid, queryID, queryType, showType,
						quesType, getQuesFromDBRequest);
			};
		}.start();
	}

	@Override
	protected View initView(Context context) {
		return inject(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exam_allques_start:
			// 开始考试
			if (startExamGetQuesCallback != null) {
				startExamGetQuesCallback.onStartGetQues();
			}
			startExam();
			break;

		default:
			break;
		}

	}

	public void setStartExamGetQuesCallback(
			StartExamGetQuesCallback startExamGetQuesCallback) {
		this.startExamGetQuesCallback = startExamGetQuesCallback;
	}

	@Override
	public void onGetQuesFromDBComplete(Item<List<QuestionBean>> item) {
		// Results accumulate in questions across passes. A type 1 pass either chains type 2 or
		// opens the exercise screen. Any other pass resets quesType to 1 when both kinds are
		// fetched so the next click starts over, reports completion, and then opens the screen.
		if (quesType == 1) {
			questions.addAll(((ArrayList<QuestionBean>) item
					.get("exam_quess")));
			if (isGetAll) {
				quesType = 2;
				getter.getQuesFromDB(uid, queryID, queryType, showType,
						quesType, getQuesFromDBRequest);
			} else {
				if (startExamGetQuesCallback != null) {
					startExamGetQuesCallback.onStartGetQuesComplete();
				}
				Intent intent = new Intent(mContext, ExamDoQuesAct.class);
				intent.putExtra("questions", questions);
				mContext.startActivity(intent);
				questions.clear();
			}

		} else {
			if (isGetAll) {
				quesType = 1;
			}
			if (startExamGetQuesCallback != null) {
				startExamGetQuesCallback.onStartGetQuesComplete();
			}
			questions.addAll(((ArrayList<QuestionBean>) item
					.get("exam_quess")));
			Intent intent = new Intent(mContext, ExamDoQuesAct.class);
			intent.putExtra("questions", questions);
			mContext.startActivity(intent);
			questions.clear();
		}
	}

}
