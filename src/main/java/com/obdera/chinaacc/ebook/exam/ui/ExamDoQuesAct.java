/*
 * Shows a list of questions, received as the "questions" intent extra, one page at a time in a
 * horizontal ViewFlow, and lets the user answer them, see the analysis, ask a question, view past
 * error records and hand the paper in. init reads and reorders the questions through sortQuestions
 * and sortList: standalone questions come first, sorted by type, and child questions come after
 * them, grouped by parent. handleMessage then posts INIT_QUESTIONS, whose handler case builds the
 * PaperAdapter and starts the ExamTimer, so it needs both the list from init and the views from
 * findViews. currentPosition is the shared cursor; the swipe listener, the answer-card result and
 * move2NextExamPage set it, and the analysis, ask and error-record actions read it. Handing the
 * paper in sets the static ChoiceAdapter.isCommit flag, stops the timer and may write the wrong
 * answers to the user's error records.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.exam.adapter.ChoiceAdapter;
import com.obdera.chinaacc.ebook.exam.adapter.PaperAdapter;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.db.ExamQuesTypeService;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.ExamTimer;
import com.obdera.chinaacc.ebook.exam.view.CommitDialog;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;
import com.obdera.chinaacc.ebook.exam.view.PaperExitDialog;
import com.obdera.chinaacc.ebook.exam.view.ViewFlow;
import com.obdera.chinaacc.ebook.view.dialog.Effectstype;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点击错题集进入答题页面的界面
 * 
 */
public class ExamDoQuesAct extends ExamFaqActivity implements View.OnTouchListener {
	/**
	 * Pager holding one page per question; isSwitchOver reads its horizontal scroll offset to tell
	 * whether a page is fully in view.
	 */
	private ViewFlow viewflow;// 答题卡
	private ImageView exam_title_button;// 返回按钮
	private TextView exam_title_questype;// 试卷的大标题

	private LinearLayout analysis;// 解析
	private LinearLayout ask;// 问答
	private LinearLayout commit;// 交卷
	private LinearLayout error_record;
	private ExamMyQuesService ems;
	private List<QuestionBean> questions;// 试题集合

	/**
	 * Index into questions of the page on screen. The swipe listener, onActivityResult and
	 * move2NextExamPage update it; the analysis, ask and error-record actions read it.
	 */
	private int currentPosition;// 当前正在回答的题目

	private PaperAdapter adapter;

	private PaperExitDialog pxd;
	private ExamTimer examTimer;
	private TextView exam_title_index;// 当前做到第几题
	private TextView exam_title_pagesum;// 总共有多少道题
	private TextView exam_title_answercard;
	private TextView  exam_title_time;// 考试时间
	private String uid;
	/**
	 * Display width captured in init and used as the divisor in isSwitchOver, so it must be set
	 * before any button handler runs.
	 */
	private int screenWidth;
	/**
	 * Handled by handler to show the "record deleted" toast; handler is passed to
	 * ems.deleteErrorRecord from the error-record dialog.
	 */
	public static final int DELETE_ERROR_RECORD_SUCCESS = 0x01;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, compared with the ACTION_UP position in
	 * dispatchTouchEvent.
	 */
	float x;												
	float y;												

	protected static final int INIT_QUESTIONS = 0;
	/**
	 * Elapsed answering time in seconds, counted by tick messages and sent as the "timeInSec"
	 * extra when the paper is handed in.
	 */
	private long timeInSec = 0;
	private NiftyDialogBuilder dialogBuilder;
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity and
	 * its cases may touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each what 500 message adds one second; the label shows the count, so after 75 ticks
			// parseTime receives 75.
			case 500:
				timeInSec++;
				
				
				exam_title_time.setText(ExamTimer.parseTime(timeInSec));
				break;
			// Builds the pager adapter, shows the question total and starts the timer. The timer
			// is given this handler, which is how the 500 ticks arrive.
			case INIT_QUESTIONS:
				exam_title_pagesum.setText(String.valueOf(questions.size()));
				adapter = new PaperAdapter(ExamDoQuesAct.this, questions, 2);
				viewflow.setAdapter(adapter);
				examTimer = ExamTimer.getInstance(handler);
				examTimer.start();// 开始计时
				break;
			case DELETE_ERROR_RECORD_SUCCESS:
				
				Toast.makeText(ExamDoQuesAct.this, "删除错题记录成功", Toast.LENGTH_SHORT)
				.show();
				break;


			}

		}
	};
	
	/**
	 * Filled by getMistakeQuestions with the beans whose commit state is 4, then written out by
	 * ems.writeErrorRecords.
	 */
	private List<QuestionBean> mistakeQuestions;// 考试做错的题目，做完后写到错题集中

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open ask overlay (askView attached to rootView); only when none is
		// showing does it leave the activity.
		if (askView != null && askView.getParent() != null) {
			rootView.removeView(askView);
			askView = null;
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_exam_doques);
	}

	@Override
	protected void init() {
		super.init();
		ems = new ExamMyQuesService(this);
		// The commit flag is static and outlives earlier screens, so it is cleared here; a
		// leftover true would make this paper look already handed in.
		ChoiceAdapter.isCommit = false;
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		Intent intent = getIntent();
		uid = Preference.getInstance().readUID();
		// Unchecked cast of the serialized extra; when the key is missing this is null, and
		// sortQuestions turns null into an empty list.
		questions = (List<QuestionBean>) intent.getExtras().get("questions");

		mistakeQuestions = new ArrayList<QuestionBean>();

		questions = sortQuestions(questions);

		// Each call overwrites the inherited ebookID, sectionID and chapter fields, so after the
		// loop they hold the last bean that had a match.
		this.initIDsForBeans(questions);//读取章节等信息
		ExamAllQuesActivity.shouldHideZBDialog = true;
	}

	private void initIDsForBeans(List<QuestionBean> list) {
		for (QuestionBean questionBean : list) {
			initIDsForBean(questionBean);
		}
	}

	/**
	 * Rebuilds the question list in display order. It splits the ids into parents, children
	 * present in the input and standalone questions, creates fresh beans from the database, orders
	 * them with sortList, then numbers type groups. The list it is given is cleared and refilled.
	 * An empty or null list gives a new empty list.
	 */
	private List<QuestionBean> sortQuestions(List<QuestionBean> list) {
		if (list == null || list.size() == 0) {
			return new ArrayList<QuestionBean>();
		}
		// 分开父、单独、子试题
		List<String> questionIds = new ArrayList<String>();
		for (QuestionBean eachBean : list) {
			questionIds.add(eachBean.questionId);
		}

		ExamService es = new ExamService(this);
		// Parents of any ids that are children; getChildIdsByParentIds_member then returns every
		// child of those parents, including ones the user never got wrong.
		List<String> parentIds = es.getMemberParentIdsByChildIds(questionIds);
		List<String> childIds = es.getChildIdsByParentIds_member(parentIds);
		
		// 去除不存在的题
		childIds.retainAll(questionIds);

		// Whatever is left after removing parent and child ids is a standalone question.
		questionIds.removeAll(parentIds);
		questionIds.removeAll(childIds);

		int len = questionIds.size();
		ExamQuesTypeService eqts = new ExamQuesTypeService();
		list.clear();
		for (int i = 0; i < len; i++) {
			Question q = es.getMemberQuestion(questionIds.get(i));
			// Questions no longer in the database are skipped, so the index i handed to
			// QuestionBean can have gaps.
			if (q != null) {
				QuesType quesType = eqts.query(q.getQuesTypeID() + "", q.getQuesViewType());
				QuestionBean bean = new QuestionBean(q, es, uid, i, quesType.getPaperTypeName(), true);
				list.add(bean);
			}
		}

		ArrayList<QuestionBean> childQuestions = new ArrayList<QuestionBean>();
		// i runs from len to len+size-1 and index (= len) shifts it back into childIds. For
		// example, with len 3 and 2 children, i is 3 and 4, reading childIds 0 and 1, and the
		// beans get numbers 3 and 4.
		for (int index = len, size = childIds.size(), i = len; i < size + len; i++) {

			Question q = es.getMemberQuestion(childIds.get(i - index));

			if (q != null) {
				QuestionBean bean = new QuestionBean(q, es, uid, i, "阅读理解", true);
				childQuestions.add(bean);
			}
		}
		// Numbers the question-type groups in sorted order, starting a new number on each change
		// of questionType. Types A, A, B, A give 1, 1, 2, 3.
		int quesTypeIndex=0;
		String preIndex="";
		List<QuestionBean> sortList = sortList(list, childQuestions, es);
		for (QuestionBean questionBean : sortList) {
			if( !preIndex.equals(questionBean.questionType)){
				quesTypeIndex++;
				preIndex = questionBean.questionType;
			}
			questionBean.quesTypeIndex=quesTypeIndex;
		}
		return sortList;
	}

	/**
	 * Sorts the standalone beans by getQuesType, ascending. Within type 4, "综合题" beans go after
	 * the others. Collections.sort is stable, so ties keep their earlier order. It then assigns
	 * position values and appends the children unsorted.
	 */
	private static List<QuestionBean> sortList(List<QuestionBean> list, List<QuestionBean> childQuestions, ExamService es) {
		// 单独试题和题干排序
		Collections.sort(list, new Comparator<QuestionBean>() {
			@Override
			public int compare(QuestionBean lhs, QuestionBean rhs) {
				int returnValue = 0;
				if (lhs.getQuesType() == rhs.getQuesType()) {
					if (lhs.getQuesType() == 4) {// 同为类型4时，综合题排在其他题之后
						boolean isReadLhs = lhs.questionType.equals("综合题"); // 左边的题是否是综合题
						boolean isReadRhs = rhs.questionType.equals("综合题");
						if (isReadLhs && !isReadRhs) {
							returnValue = 1;
						} else if (!isReadLhs && isReadRhs) {
							returnValue = -1;
						} else {
							returnValue = 0;// 其他情况都是相同类型的
						}
					} else
						returnValue = 0;
				} else if (lhs.getQuesType() < rhs.getQuesType())
					returnValue = -1;
				else
					returnValue = 1;
				return returnValue;
			}
		});

		// 将单题题干的position设成整数
		for (int i = 0, len = list.size(); i < len; i++) {
			// Standalone bean i gets (i+1)*1000+i: index 0 gets 1000, index 2 gets 3002.
			list.get(i).position = (i + 1) * 1000 + i;
		}

		String lastParentId = "";
		int mainIndex = list.size() - 1;
		int subIndex = 1;
		// i continues from list.size(). mainIndex goes up on each new parent id and subIndex
		// counts within that parent. Children of one parent only share a mainIndex when they are
		// adjacent in childQuestions.
		for (int index = list.size(), size = childQuestions.size(), i = index; i != index + size; i++) {
			QuestionBean childQuestion = childQuestions.get(i - index);
			String currParentId = es.getMemberParentIdByChildId(childQuestion.questionId);
			if (lastParentId.equals(currParentId)) {// 相同的父试题id
				subIndex++;
			} else {// 不同的父试题id
				mainIndex++;
				subIndex = 1;
				lastParentId = currParentId;
			}
			// With 3 standalone beans, a parent's first child (i=3) gets 4000+3+0.01 = 4003.01,
			// and its second child (i=4) gets 5000+3+0.02 = 5003.02.
			childQuestion.position = (i + 1) * 1000 + mainIndex + 0.01 * subIndex;
		}
		list.addAll(childQuestions);

		return list;
	}

	/**
	 * 点击答题卡回来进入相应的界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 12 jumps to the page given in the "position" extra (default 0). Result 13 turns
		// on the analysis for every question and returns to the first page. Other codes and a null
		// Intent change nothing.
		if (data != null) {
			switch (resultCode) {
			case 12:// 当前记录
				int position = data.getIntExtra("position", 0);
				currentPosition = position;
				// A new adapter is built because this setAdapter overload takes the page to open
				// on.
				adapter = new PaperAdapter(ExamDoQuesAct.this, questions, 2);
				viewflow.setAdapter(adapter, position);

				break;
			case 13:
				List<QuestionBean> list = questions;
				for (QuestionBean questionBean : list) {
					questionBean.isShowAnalysis = true;// 设置解析状态为真
				}
				adapter = new PaperAdapter(ExamDoQuesAct.this, list, 2);
				viewflow.setAdapter(adapter);
				// Resets the cursor along with the rebuilt adapter so the actions read the first
				// question.
				currentPosition = 0;
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks up where this question came from in the user's collection. On a match it copies ebook,
	 * section and chapter ids into the bean and into the inherited fields, and chapterName into
	 * subjectName. On an empty map neither the bean nor the inherited fields change.
	 */
	private void initIDsForBean(QuestionBean bean) {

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

	}

	@Override
	protected void findViews() {
		super.findViews();
		viewflow = (ViewFlow) findViewById(R.id.viewFlow);
		exam_title_button = (ImageView) findViewById(R.id.exam_title_button);
		exam_title_questype = (TextView) findViewById(R.id.exam_title_questype);
		analysis = (LinearLayout) findViewById(R.id.analysis);
		ask = (LinearLayout) findViewById(R.id.ask);
		commit = (LinearLayout) findViewById(R.id.commit_paper);
		error_record = (LinearLayout) findViewById(R.id.error_record);

		// Inherited container; onBackPressed removes the ask overlay from it.
		rootView = (FrameLayout) findViewById(R.id.rootview);

		exam_title_pagesum = (TextView) findViewById(R.id.exam_title_pagesum);
		exam_title_index = (TextView) findViewById(R.id.exam_title_index);
		exam_title_answercard = (TextView) findViewById(R.id.exam_title_answercard);

		exam_title_time = (TextView) findViewById(R.id.exam_title_time);

	}

	@Override
	protected void handleMessage() {
		// Posts rather than calls directly, so the adapter and timer are set up on a later pass of
		// the main loop.
		handler.sendEmptyMessage(INIT_QUESTIONS);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// Each button gets both listeners: onTouch swaps the highlight and returns false, so the
		// click handler still fires.
		ask.setOnTouchListener(this);
		analysis.setOnTouchListener(this);
		commit.setOnTouchListener(this);
		error_record.setOnTouchListener(this);
		exam_title_answercard.setOnTouchListener(this);
		ask.setOnClickListener(this);

		analysis.setOnClickListener(this);
		commit.setOnClickListener(this);
		error_record.setOnClickListener(this);
		exam_title_answercard.setOnClickListener(this);
		exam_title_button.setOnClickListener(this);
		// On each page change this updates the cursor, the 1-based page number (page 0 shows "1")
		// and the title, which is numToUpper of the type-group number followed by the type name.
		viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				currentPosition = position;
				exam_title_index.setText(String.valueOf(position + 1));
				QuestionBean bean = questions.get(currentPosition);
				String questype = ExamListView.numToUpper(bean.quesTypeIndex) + "、" + bean.questionType;
				exam_title_questype.setText(questype);
			}
		});
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.analysis:
			showExamAnalysis();
			break;
		case R.id.commit_paper:
			commitQuestion();
			break;
		case R.id.exam_title_button:
			
			// Once committed, the back button leaves at once; otherwise a confirmation dialog
			// offers to keep answering or to quit.
			if(ChoiceAdapter.isCommit){
				finish();
				return;
			}else{
				dialogBuilder = NiftyDialogBuilder.getInstance(this);

				dialogBuilder.withBackGroundImage(R.drawable.dialog_bg).isCancelableOnTouchOutside(false)
						.withTitle("温馨提示").withTitleColor(Color.BLACK).withMessage("您还没有交卷，不继续做了？").withMessageColor("#50A0B8")
						.withIcon(getResources().getDrawable(R.drawable.notify_dialog)).isCancelableOnTouchOutside(true).withDuration(500)
						.withEffect(Effectstype.SlideBottom).withButton1Text("继续做题").withButton2Text("不做了")
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).setButton2Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								finish();
							}
						}).show();
			}
			
			
			
			break;
		case R.id.exam_title_answercard:
			// The answer card needs at least one question to show.
			if (questions == null || questions.isEmpty())
				return;
			
			
			Intent indexIntent = new Intent();
			indexIntent.setClass(this, AnswerCardActivity.class);
			// 通过putExtra传递当前的记录
			indexIntent.putExtra("questions", (ArrayList<QuestionBean>) questions);
			// fromType is 2 after commit and 1 before. Request code 1; the reply is sorted by
			// result code in onActivityResult.
			indexIntent.putExtra("fromType", ChoiceAdapter.isCommit ? 2 : 1);
			indexIntent.putExtra("isFromMyQues", true);
			startActivityForResult(indexIntent, 1);
			break;

		case R.id.error_record:
			showErrorRecord();
			break;
		case R.id.ask:
			// Only acts when the pager rests on a page, so currentPosition really names the
			// question on screen.
			if (isSwitchOver()) {// 切换完毕
				// 把章节信息传过去
				bean = questions.get(currentPosition);
				initIDsForBean(bean);
				showAskDialogActivity();
			} else {
				AppUtil.showToast(this, R.drawable.tips_smile, R.string.exampager_exam1);
				return;
			}

			break;

		}
		super.onClick(v);
	}

	/**
	 * 显示出错记录
	 */
	private void showErrorRecord() {

		if (!isSwitchOver()) {
			AppUtil.showToast(this, R.drawable.tips_smile, R.string.exampager_exam1);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));

		// final so the delete listener can read it.
		final QuestionBean questionBean = questions.get(currentPosition);
		List<HashMap<String, String>> record = ems.getErrorRecord(questionBean.questionId, uid);
		List<String> data = new ArrayList<String>();

		for (int i = 0, len = record.size(); i < len; i++) {
			Map<String, String> temp = record.get(i);
			data.add(temp.get("user_answer") + "(" + temp.get("createTime") + ")");
		}

		if (!data.isEmpty()) {// 有出错记录的情况下才显示

			View view = View.inflate(this, R.layout.view_error_record, null);
			ListView lv = (ListView) view.findViewById(R.id.exam_lv_error_record);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_exam_error_record, data);
			lv.setAdapter(adapter);

			builder.setView(view);
			builder.setTitle("出错记录");
			builder.setNegativeButton("设为已解决", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ems.deleteErrorRecord(handler, questionBean.questionId, uid);
				}
			});
			builder.setPositiveButton("取消", null);
			builder.create().show();
		} else
			Toast.makeText(this, "没有出错记录", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 手指滑动到边界显示提示
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On release it compares horizontal travel with half the screen width and needs vertical
		// travel under 30 px. For example, on a 1080-px screen xStandard is 540, so a 600-px right
		// swipe with 10 px of vertical drift on the first page shows the "first question" hint. On
		// the last page a left swipe shows the end hint and the commit dialog. The event is always
		// passed on to super.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getRawX();
			y = ev.getRawY();

			break;

		case MotionEvent.ACTION_UP:
			int xStandard = 0;
			// getRealSize needs API 17; on levels 11–16 the NoSuchMethodError is caught and
			// xStandard stays 0, so any horizontal travel passes the check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Point outSize = new Point();
				try {

					getWindowManager().getDefaultDisplay().getRealSize(outSize);

					xStandard = outSize.x / 2;

				} catch (NoSuchMethodError e) {

					e.printStackTrace();
					Logger.i("error", "it can't work");
				}

			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				xStandard = metrics.widthPixels / 2;
			}

			if (questions != null && !questions.isEmpty()) {
				if (currentPosition == 0 && ev.getRawX() - x > xStandard && Math.abs(ev.getRawY() - y) < 30) {
					AppUtil.showToast(this, R.drawable.tips_smile, R.string.exam_now_first);
				}
				if (currentPosition == questions.size() - 1 && x - ev.getRawX() > xStandard && Math.abs(ev.getRawY() - y) < 30) {
					AppUtil.showToast(this, R.drawable.tips_smile, R.string.exam_now_end);
					showCommitDialog();
				}
			}

			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 显示解析
	 */
	private void showExamAnalysis() {
		if (questions == null || questions.size() == 0) {// 没有试题
			AppUtil.showToast(this, R.drawable.tips_error, R.string.exam_no_item);
			return;
		} else {// 有试题解析
			if (!isSwitchOver()) {
				AppUtil.showToast(this, R.drawable.tips_smile, R.string.exampager_exam1);
				return;
			}
			QuestionBean questionBean = questions.get(currentPosition);
			questionBean.isShowAnalysis = !questionBean.isShowAnalysis;
			adapter.notifyDataSetChanged();// 点击刷新界面

		}
	}

	/**
	 * 是否刚好对准某一个View
	 */
	private boolean isSwitchOver() {
		// True when scrollX is a whole multiple of the width. With width 720, scrollX 1440 gives
		// true and 1500 gives false (still moving).
		return (viewflow.getScrollX() % screenWidth) == 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN switches the pressed control's icon and text to the highlight look, and
		// ACTION_UP restores the normal look; the answer-card text goes back to white.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			switch (v.getId()) {
			case R.id.analysis:
				ImageView imageView = (ImageView) v.findViewById(R.id.analysis_img);
				imageView.setImageResource(R.drawable.btn_test_answers_jx_highlight);
				TextView tv = (TextView) v.findViewById(R.id.analysis_tv);
				tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
				break;
			case R.id.commit_paper:
				ImageView imageView2 = (ImageView) v.findViewById(R.id.commit_paper_img);
				imageView2.setImageResource(R.drawable.btn_test_hand_in_highlight);
				TextView tv2 = (TextView) v.findViewById(R.id.commit_paper_tv);
				tv2.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
				break;
			case R.id.exam_title_answercard:
				exam_title_answercard.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
				break;
			case R.id.error_record:
				ImageView imageView4 = (ImageView) v.findViewById(R.id.error_record_img);
				imageView4.setImageResource(R.drawable.practise_btn_error_highlight);
				TextView tv4 = (TextView) v.findViewById(R.id.error_record_tv);
				tv4.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
				break;
			case R.id.ask:
				ImageView imageView5 = (ImageView) v.findViewById(R.id.ask_img);
				imageView5.setImageResource(R.drawable.btn_test_question_tw_highlight);
				TextView tv5 = (TextView) v.findViewById(R.id.ask_tv);
				tv5.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
				break;
			default:
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.analysis:
				ImageView imageView = (ImageView) v.findViewById(R.id.analysis_img);
				imageView.setImageResource(R.drawable.btn_test_answers_jx_nomral);
				TextView tv = (TextView) v.findViewById(R.id.analysis_tv);
				tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_normal)));
				break;
			case R.id.commit_paper:
				ImageView imageView2 = (ImageView) v.findViewById(R.id.commit_paper_img);
				imageView2.setImageResource(R.drawable.btn_test_hand_in_nomral);
				TextView tv2 = (TextView) v.findViewById(R.id.commit_paper_tv);
				tv2.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_normal)));
				break;
			case R.id.exam_title_answercard:
				exam_title_answercard.setTextColor(Color.parseColor("#FFFFFF"));
				break;
			case R.id.error_record:
				ImageView imageView4 = (ImageView) v.findViewById(R.id.error_record_img);
				imageView4.setImageResource(R.drawable.practise_btn_error_nomral);
				TextView tv4 = (TextView) v.findViewById(R.id.error_record_tv);
				tv4.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_normal)));
				break;
			case R.id.ask:
				ImageView imageView5 = (ImageView) v.findViewById(R.id.ask_img);
				imageView5.setImageResource(R.drawable.btn_test_question_tw_nomral);
				TextView tv5 = (TextView) v.findViewById(R.id.ask_tv);
				tv5.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_normal)));
				break;
			default:
				break;
			}
			break;
		default:

			break;
		}
		return false;
	}

	/**
	 * 答题完成时滚动到下一题
	 * 
	 */
	public void move2NextExamPage() {
		// Moves the cursor forward before snapping; onSwitched later sets the same value. On the
		// last question it offers to hand in instead.
		if (currentPosition != questions.size() - 1) {
			currentPosition = currentPosition + 1;
			viewflow.autoSnapToNextScreen();
		} else {
			showCommitDialog();
		}
	}

	/**
	 * Built once on first use and reused afterwards.
	 */
	private Dialog commitDialog;

	private void showCommitDialog() {
		// Nothing to offer once the paper is handed in.
		if (ChoiceAdapter.isCommit)
			return;
		if (commitDialog == null) {
			CommitDialog.Builder builder = new CommitDialog.Builder().leftBtnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 对话框点击确定交卷
					commitQuestion();
					commitDialog.dismiss();
				}
			});
			commitDialog = CommitDialog.makeDialog(this, builder);
			commitDialog.setCanceledOnTouchOutside(true);
		}
		commitDialog.show();
	}

	/**
	 * Guards the hand-in: nothing happens without questions, and a second hand-in only shows a
	 * toast.
	 */
	private void commitQuestion() {
		if (questions == null || questions.size() == 0) {// 如果没有试题，
			return;
		} else {// 有试题, 开始交卷
			if (ChoiceAdapter.isCommit) {
				Toast.makeText(this, "您已经交过卷了!", Toast.LENGTH_SHORT).show();
			} else {
				showCommitPaperDiaglog();
			}

		}
	}
	
	
	/**
	 * 显示自定义对话框--是否交卷
	 */
	private void showCommitPaperDiaglog() {
		// On "是" it reuses this activity's own Intent, retargets it to AnswerCardActivity with the
		// questions, time and ebookID, and starts it. It then sets the commit flag, stops the
		// timer and may record the mistakes.
		dialogBuilder = NiftyDialogBuilder.getInstance(this);

		dialogBuilder.withBackGroundImage(R.drawable.dialog_bg).withTitle("温馨提示").withTitleColor(Color.BLACK).withMessage("是否交卷")
				.withMessageColor("#50A0B8").withIcon(getResources().getDrawable(R.drawable.notify_dialog)).isCancelableOnTouchOutside(true)
				.withDuration(500).withEffect(Effectstype.SlideBottom).withButton1Text("否").withButton2Text("是")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();

					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						Intent commitIntent = getIntent();
						commitIntent.setClass(mContext, AnswerCardActivity.class);
						commitIntent.putExtra("questions", (ArrayList<QuestionBean>) questions);
						commitIntent.putExtra("fromType", 2);
						commitIntent.putExtra("timeInSec", timeInSec);// 把时间传过去
						commitIntent.putExtra("ebookID", ebookID);// 将题集的ID传过去
						commitIntent.putExtra("isFromMyQues", true);
						startActivityForResult(commitIntent, 1);
						ChoiceAdapter.isCommit = true;
						examTimer.stop();// 停止计时
						// The mistake collection sits in the anonymous class's instance
						// initializer, so it runs on the current thread while the Thread is being
						// built. run is empty, so the started thread does nothing.
						new Thread() {
							{
								// Wrong answers are saved only when the user's auto-collect
								// preference is on.
								if (Preference.getInstance().readIsAutoCollectMistake()) {
									getMistakeQuestions();// 获得错题至自己的错题集
									ems.writeErrorRecords(mistakeQuestions);//写入错题的记录
								}
							}

							@Override
							public void run() {

							}
						}.start();

					}
				}).show();
	}
	

 
	  /*
     * 获得错题集
     */
	private void getMistakeQuestions() {
		// Rebuilt from scratch on each call, so repeated hand-ins do not add duplicates.
		mistakeQuestions.clear();
		for (QuestionBean bean : questions) {
			if (bean.getCommitPaperState() == 4) {// 错题
				// The ids are reloaded for this question, so each wrong question keeps its own
				// chapter and section.
				initIDsForBean(bean);
				// subjectName holds the chapter name just loaded by initIDsForBean. If that lookup
				// found nothing, these names still belong to the previous bean looked up.
				bean.chapterName = subjectName;
				bean.sectionName = sectionName;
				bean.isUpload = false;// 表示该错题没有采集至服务器
				mistakeQuestions.add(bean);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Stops the tick source before teardown.
		examTimer.stop();
		
		// Clears the shared builder instance that getInstance(this) handed out.
		NiftyDialogBuilder.instance=null;
		dialogBuilder = null;


		super.onDestroy(); 
		// Drops pending tick and init messages so none reach the views after destruction.
		handler.removeCallbacksAndMessages(null);


	}

}
