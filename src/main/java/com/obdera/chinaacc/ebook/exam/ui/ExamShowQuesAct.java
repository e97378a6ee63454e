/*
 * Shows one saved question from the user's favourites (showType 0) or recycle bin (showType 1),
 * with its recorded answer marked, and lets the user toggle the analysis, ask about it, delete it,
 * recycle it or restore it. init reads the question and mode from the intent extras, and
 * handleMessage draws the question. Delete, recycle and restore each show the loading overlay, add
 * the question to a pending list on GetAllQuesInfo and start an ExamMyQuesService call that
 * reports back through handler. The handler either finishes with a result or undoes the pending
 * entry.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.adapter.ChoiceAdapter;
import com.obdera.chinaacc.ebook.exam.core.GetAllQuesInfo;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.model.view.ZBDialog;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamShowQuesAct extends ExamFaqActivity implements
		View.OnClickListener, View.OnTouchListener {

	private ExamListView exam_list_view;
	private ImageView exam_title_button;// 返回按钮
	private LinearLayout analysis;
	private TextView exam_title_questype;
	private LinearLayout ask;

	/**
	 * Shared holder whose questionsToBeKilled and questionsToBeRestored lists track questions with
	 * a service call still running.
	 */
	private GetAllQuesInfo info;
	private LinearLayout delete;

	private String uid;
	private ExamMyQuesService ems;

	private ImageView exam_title_recover;
	private TextView exam_type;
	private int quesType;

	/** 收藏页面(0),回收站页面(1) */
	private int showType;

	private FrameLayout zb_container;
	private ZBDialog zbDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		// Reads everything this screen needs from the intent extras, the user id from preferences,
		// and the service and holder instances. The question goes into the inherited bean field,
		// and showType and quesType default to 0 when their extras are absent.
		ems = new ExamMyQuesService(this);
		info = GetAllQuesInfo.getInstance();
		uid = Preference.getInstance().readUID();
		Bundle bundle = getIntent().getExtras();
		bean = (QuestionBean) bundle.get("questionBean");
		showType = bundle.getInt("showType");
		quesType = bundle.getInt("quesType");
	}

	private void initIDsForBean() {
		// Looks up the stored ebook, chapter and section ids for this user's saved question and
		// copies them into the inherited fields and onto bean. If the map is empty, the fields
		// keep whatever values they already held. Note that subjectName takes the "chapterName"
		// entry.
		Map<String, String> ids = ems.getIds4MyQues(uid, bean.questionId);
		if (!ids.isEmpty()) {
			ebookID = ids.get("ebookID");
			sectionID = ids.get("sectionID");
			sectionName = ids.get("sectionName");
			chapterID = ids.get("chapterID");
			subjectName = ids.get("chapterName");
			bean.ebookId = ebookID;
			bean.sectionID = sectionID;
			bean.chapterId = chapterID;
		}
		Logger.i("info", "ids is null? " + ids.isEmpty());
		Logger.i("info", "ebookID is : " + ebookID);
		Logger.i("info", "chapterID is : " + chapterID);
		Logger.e("info", "sectionID is : " + sectionID);
	}

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_exam_showques);
	}

	@Override
	protected void findViews() {
		super.findViews();
		exam_list_view = (ExamListView) findViewById(R.id.exam_list_view);
		exam_title_button = (ImageView) findViewById(R.id.exam_title_button);
		exam_title_questype = (TextView) findViewById(R.id.exam_title_questype);
		exam_title_recover = (ImageView) findViewById(R.id.exam_title_recover);
		analysis = (LinearLayout) findViewById(R.id.analysis);
		ask = (LinearLayout) findViewById(R.id.ask);
		delete = (LinearLayout) findViewById(R.id.delete);
		rootView = (FrameLayout) findViewById(R.id.rootview);
		exam_type = (TextView) findViewById(R.id.exam_type);
		exam_type.setVisibility(View.GONE);
		zb_container = (FrameLayout) findViewById(R.id.zb_container);
		// The "deleting" overlay is built once and added hidden to zb_container. Every delete,
		// recycle or restore then only has to show it.
		zbDialog = new ZBDialog(mContext);
		zbDialog.setLoading_text(getResources().getString(R.string.exam_deleting));
		zb_container.addView(zbDialog.getView());
		zbDialog.hide();
	}

	@Override
	protected void handleMessage() {
		super.handleMessage();
		// Sets the shared static ChoiceAdapter.isCommit flag before the list is set up. It then
		// marks each option the user picked, so the question is drawn in its answered state. The
		// literal string "null" counts as an empty answer and marks nothing.
		if (bean != null) {
			ChoiceAdapter.isCommit = true;
			if (bean.userAnswer != null
					&& !"".equals(bean.userAnswer)) { // 用户答案存在
				String userAnswer = null;
				if ("null".equals(bean.userAnswer)) {
					userAnswer = "";
				} else {
					userAnswer = bean.userAnswer;
				}
				List<Integer> positions = convertPosition(userAnswer);
				for (Integer position : positions) {
					bean.options.get(position).isChoice = true;
				}
			}
			// The same arguments are passed again in onClick when the analysis toggle redraws the
			// question.
			exam_list_view.setUpView(this, bean, 0, 1, false);
			exam_list_view.setSelector(R.drawable.list_null);

			// 收藏页面(0),回收站页面(1)
			if (showType == 0) {
				exam_title_recover.setVisibility(View.GONE);
			} else if (showType == 1) {
				exam_title_recover.setVisibility(View.VISIBLE);
			}
			exam_title_questype.setText(bean.questionType);
		}
	}

	/**
	 * 将String类型的用户答案转换为用户的选择项
	 * 
	 * @param answer
	 * @return
	 */
	private List<Integer> convertPosition(String answer) {
		// Returns one option index for each character of the answer, in order. For example, "AC"
		// becomes "ac" and then [0, 2]. A single character such as "n" becomes [1], and "" gives
		// an empty list. A null answer returns null, but handleMessage never passes null.
		if (answer != null) {
			String answerInLowerCase = answer.toLowerCase();
			List<Integer> answerPositions = new ArrayList<Integer>();
			if (answerInLowerCase.length() == 1) {
				answerPositions.add(convertSingleAnswer(answerInLowerCase));
			} else {
				for (int i = 0, len = answerInLowerCase.length(); i < len; i++) {
					answerPositions
							.add(convertSingleAnswer(String
									.valueOf(answerInLowerCase.charAt(i))));
				}
			}
			return answerPositions;
		}
		return null;
	}

	/**
	 * 将String类型的单个用户答案转换为用户的选择项
	 * 
	 * @param answerInLowerCase
	 * @return
	 */
	private int convertSingleAnswer(String answerInLowerCase) {
		// Maps a to d onto 0 to 3, and y/n onto 0/1 for two-option questions. Any other character,
		// such as "e", also yields 0.
		int convertedAnswer = 0;
		if ("a".equals(answerInLowerCase)) {
			convertedAnswer = 0;
		} else if ("b".equals(answerInLowerCase)) {
			convertedAnswer = 1;
		} else if ("c".equals(answerInLowerCase)) {
			convertedAnswer = 2;
		} else if ("d".equals(answerInLowerCase)) {
			convertedAnswer = 3;
		} else if ("y".equals(answerInLowerCase)) {
			convertedAnswer = 0;
		} else if ("n".equals(answerInLowerCase)) {
			convertedAnswer = 1;
		}
		return convertedAnswer;
	}

	// 监听
	@Override
	protected void setListeners() {
		super.setListeners();
		exam_title_button.setOnClickListener(this);
		exam_title_recover.setOnClickListener(this);
		analysis.setOnClickListener(this);
		ask.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// exam_kill, exam_recycle and exam_cancel live in the popup inflated by showDeleteDialog.
		// This listener is attached to them there.
		switch (v.getId()) {
		case R.id.analysis:
			bean.isShowAnalysis = !bean.isShowAnalysis;
			exam_list_view.setUpView(this, bean, 0, 1, false);
			break;
		case R.id.exam_title_button:
			setResult(0, getIntent());
			finish();
			break;
		case R.id.ask:
			initIDsForBean();
			showAskDialogActivity();
			break;
		case R.id.exam_title_recover:
			// Reassigning ebookID keeps bean's ebookId in step with the field even when the lookup
			// returned no ids and left bean untouched.
			initIDsForBean();
			bean.ebookId = ebookID;
			hideDeleteView();
			showComfirmRecoverDialog();
			break;
		case R.id.delete:
			showDeleteDialog();
			break;
		case R.id.exam_kill:// 删除
			hideDeleteView();
			showComfirmKillDialog();
			break;
		case R.id.exam_recycle:// 回收

			// The loading overlay stays up until handler receives 333 or 444.
			zbDialog.show();
			initIDsForBean();
			bean.ebookId = ebookID;
			// The question is queued before the asynchronous call so the failure branch of handler
			// has an entry to remove.
			info.questionsToBeKilled.add(bean);
			ems.recycleMyQues(handler, quesType, uid, bean);
			hideDeleteView();
			break;
		case R.id.exam_cancel:
			hideDeleteView();
			break;
		}
	}

	private void showComfirmRecoverDialog() {
		// A non-cancelable dialog. Only "是" (yes) starts the restore: it shows the overlay, queues
		// the question in questionsToBeRestored, marks it as not recycled, then asks the service
		// to recover it and report to handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle("温馨提示");
		builder.setMessage("是否还原,加入到练习中?");
		builder.setCancelable(false);
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				zbDialog.show();
				info.questionsToBeRestored.add(bean);
				ems.markQuesToBeNotRecycle(quesType, uid,
						bean.questionId);
				ems.recoverMyQues(handler, quesType, uid, bean);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showComfirmKillDialog() {
		// A non-cancelable confirmation for deleting the question. On "是" (yes) it refreshes the
		// ids, logs whether sectionID is set, queues the question in questionsToBeKilled and
		// starts killMyQues, whose result arrives in handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle("温馨提示");
		builder.setMessage("是否确定删除题目?");
		builder.setCancelable(false);
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				zbDialog.show();
				initIDsForBean();
				if (bean.sectionID == null) {
					Logger.v("info", "sectionID is null");
				} else {
					Logger.v("info", "sectionID is " + bean.sectionID);
				}

				info.questionsToBeKilled.add(bean);
				ems.killMyQues(handler, quesType, uid, bean);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/** 删除和回收的提示框 */
	private View view_delete;
	private TextView exam_kill;
	private TextView exam_recycle;
	private TextView exam_cancel;

	private void showDeleteDialog() {
		// A new popup is inflated whenever none is showing, because hideDeleteView sets
		// view_delete back to null. The favourites layout is used for showType 0 and the
		// recycle-bin layout for 1. The exam_recycle lookup is null-checked because the inflated
		// layout may not contain that view.
		if (view_delete == null) {
			if (showType == 0) {
				view_delete = View.inflate(this, R.layout.view_delete, null);
			} else if (showType == 1) {
				view_delete = View.inflate(this, R.layout.view_delete_recycle,
						null);
			}
			exam_kill = (TextView) view_delete.findViewById(R.id.exam_kill);
			exam_kill.setOnClickListener(this);
			exam_recycle = (TextView) view_delete
					.findViewById(R.id.exam_recycle);
			if (exam_recycle != null) {
				exam_recycle.setOnClickListener(this);
			}
			exam_cancel = (TextView) view_delete.findViewById(R.id.exam_cancel);
			exam_cancel.setOnClickListener(this);
		}
		rootView.addView(view_delete);
	}

	/** 重写onBackPressed()方法，拦截返回键 */
	@Override
	public void onBackPressed() {
		// Back closes the screen with result 0 only when neither the ask view nor the delete popup
		// is up. Otherwise it just removes both, and the user stays on the question.
		if (askView == null && view_delete == null) {
			setResult(0, getIntent());
			finish();
		} else {
			hideAskView();
			hideDeleteView();
		}
	}

	/** 影藏删除的提示框 */
	private void hideDeleteView() {
		// Clearing the reference marks the popup as closed for onBackPressed, and it makes
		// showDeleteDialog inflate afresh next time.
		rootView.removeView(view_delete);
		view_delete = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps the icon and text colour of the analysis, ask and delete buttons to their
		// highlight look on press and back to normal on release. Returning false lets the touch
		// carry on to the view's normal click handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.analysis:
				ImageView analysvis_img = (ImageView) v
						.findViewById(R.id.analysis_img);
				analysvis_img
						.setImageResource(R.drawable.btn_test_answers_jx_highlight);
				TextView analysis_tv = (TextView) v
						.findViewById(R.id.analysis_tv);
				analysis_tv.setTextColor(Color
						.parseColor(getString(R.color.btn_exam_menu_highlight)));
				break;
			case R.id.ask:
				ImageView ask_img = (ImageView) v.findViewById(R.id.ask_img);
				ask_img.setImageResource(R.drawable.btn_test_question_tw_highlight);
				TextView ask_tv = (TextView) v.findViewById(R.id.ask_tv);
				ask_tv.setTextColor(Color
						.parseColor(getString(R.color.btn_exam_menu_highlight)));

				break;
			case R.id.delete:
				ImageView delete_img = (ImageView) v
						.findViewById(R.id.delete_img);
				delete_img.setImageResource(R.drawable.practise_btn_delete_highlight);
				TextView answer_card_tv = (TextView) v
						.findViewById(R.id.delete_tv);
				answer_card_tv.setTextColor(Color
						.parseColor(getString(R.color.btn_exam_menu_highlight)));
				break;

			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.analysis:
				ImageView analysvis_img = (ImageView) v
						.findViewById(R.id.analysis_img);
				analysvis_img
						.setImageResource(R.drawable.btn_test_answers_jx_nomral);
				TextView analysis_tv = (TextView) v
						.findViewById(R.id.analysis_tv);
				analysis_tv.setTextColor(Color
						.parseColor(getString(R.color.btn_exam_menu_normal)));
				break;
			case R.id.ask:
				ImageView ask_img = (ImageView) v.findViewById(R.id.ask_img);
				ask_img.setImageResource(R.drawable.btn_test_question_tw_nomral);
				TextView ask_tv = (TextView) v.findViewById(R.id.ask_tv);
				ask_tv.setTextColor(Color
						.parseColor(getString(R.color.btn_exam_menu_normal)));
				break;
			case R.id.delete:
				ImageView delete_img = (ImageView) v
						.findViewById(R.id.delete_img);
				delete_img.setImageResource(R.drawable.practise_btn_delete_nomral);
				TextView answer_card_tv = (TextView) v
						.findViewById(R.id.delete_tv);
				answer_card_tv.setTextColor(Color
						.parseColor(getString(R.color.btn_exam_menu_normal)));
				break;
			}
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any result message still queued, so a service reply that arrives after the screen
		// is destroyed cannot call finish or touch its views.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 333 means the operation failed: the loading overlay is hidden, the question is taken off the
	 * pending lists and a toast is shown. 444 means success: the activity
	 * finishes with result 0 and the extra "from" set to 0. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ExamMyQuesService.KILL_FAIL:// 失败
				zbDialog.hide();
				// Only one of the two lists received the question, depending on the action.
				// Removing it from both undoes whichever it was.
				info.questionsToBeKilled.remove(bean);
				info.questionsToBeRestored.remove(bean);
				Toast.makeText(ExamShowQuesAct.this, "操作失败,请在通畅的网络下重试",
						Toast.LENGTH_SHORT).show();
				break;
			case ExamMyQuesService.KILL_SUSSESS:// 成功
				setResult(0, getIntent().putExtra("from", 0));
				finish();
				break;
			}
		}
	};

}
