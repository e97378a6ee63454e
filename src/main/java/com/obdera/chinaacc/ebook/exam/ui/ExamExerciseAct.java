/*
 * Runs a question session: reads the intent extras, loads a list of ErrorRecordData through an
 * ExamLoadType loader, and shows the questions in a filterable pager with a clock. It also records
 * each answer and the time spent per question, and after submission grades the answers, stores
 * them and starts the upload. readIntentArgs must run before initViews, because initViews reads
 * showMode and mode; bindListeners wires the bars and then starts loading. onCreateLoader picks
 * the load type from source_type; onLoadFinished shows the questions, starts the clock and applies
 * the initial filter, which clears isLoading. The bar, fragment, answer-card and dialog callbacks
 * all share answeredMap, spendTimeMap, startTimeMap, mode and isSubmitted.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Filter;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.AppConfig;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.DateUtil;
import com.obdera.chinaacc.ebook.app.util.ScreenUtils;
import com.obdera.chinaacc.ebook.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.exam.adapter.QuestionPagerAdapter;
import com.obdera.chinaacc.ebook.exam.data.ErrorRecordData;
import com.obdera.chinaacc.ebook.exam.data.model.AnswerCardGroup;
import com.obdera.chinaacc.ebook.exam.data.model.AnswerCardItem;
import com.obdera.chinaacc.ebook.exam.data.model.CommitDetail;
import com.obdera.chinaacc.ebook.exam.data.model.CommitRequest;
import com.obdera.chinaacc.ebook.exam.service.CommitManager;
import com.obdera.chinaacc.ebook.exam.service.CommitService;
import com.obdera.chinaacc.ebook.exam.task.AnswerSaveTask;
import com.obdera.chinaacc.ebook.exam.task.CommitThread;
import com.obdera.chinaacc.ebook.exam.task.ExamLoadType;
import com.obdera.chinaacc.ebook.exam.ui.dialog.RemoveDialogFrag;
import com.obdera.chinaacc.ebook.exam.ui.fragment.AnswerCardFragment;
import com.obdera.chinaacc.ebook.exam.ui.fragment.ExamBaseDialogFragment;
import com.obdera.chinaacc.ebook.exam.ui.fragment.QuestionFragment;
import com.obdera.chinaacc.ebook.exam.ui.fragment.TextSizePopup;
import com.obdera.chinaacc.ebook.exam.ui.view.CurrentQuestionBar;
import com.obdera.chinaacc.ebook.exam.ui.view.DoQuestionBar;
import com.obdera.chinaacc.ebook.exam.util.NumberUtil;
import com.obdera.chinaacc.ebook.exam.view.CalculatorDialog;
import com.obdera.chinaacc.ebook.exam.view.FilterableViewPager;
import com.obdera.chinaacc.ebook.faq.entity.FaqEntity;
import com.obdera.chinaacc.ebook.scan.ui.CommonFaqAskActivity;
import com.obdera.chinaacc.ebook.shelf.data.BookPurchaseChecker;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.TextUtil;
import com.obdera.frame.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is the loader callback for its own question list; loadQuestions requests loader id
 * 0 with this instance as the callbacks.
 */
public class ExamExerciseAct extends AppBaseActivity implements
		LoaderManager.LoaderCallbacks<List<ErrorRecordData>> {
	/**
	 * Read from the "showType" extra. In mistake sessions, DO_MEMBER_QUES keeps the answering
	 * buttons, SHOW_RECYCLE_QUES shows the recycle buttons, and any other value shows the review
	 * buttons. The value is also handed to RemoveDialogFrag.
	 */
	public enum ShowMode {
		QUESTION, DO_MEMBER_QUES, SHOW_RECYCLE_QUES, SHOW_MEMBER_QUES, ShowType
	}

	private ModelApplication app;
	/**
	 * Set to true only in submitExam. Once set, answer-card taps go through filterQuestions, and
	 * back presses in show mode reopen the answer card.
	 */
	private boolean isSubmitted = false;
	/**
	 * Maps question id to answer key. Cleared answers remove their entry, so size() counts
	 * answered questions for the pause and submit dialogs and for the guard in commitAnswers.
	 */
	private HashMap<String, String> answeredMap = new HashMap<String, String>();
	/**
	 * Accumulated clock time per question id, added to each time a question is hidden.
	 */
	private HashMap<String, Integer> spendTimeMap = new HashMap<String, Integer>();
	/**
	 * Clock reading taken when a question is shown; the entry is removed when the question is
	 * hidden.
	 */
	private HashMap<String, Integer> startTimeMap = new HashMap<String, Integer>();
	private Bundle extras;
	private DoQuestionBar doQuestionBar;
	private CurrentQuestionBar currentQuestionBar;
	private FilterableViewPager questionViewPager;
	private ShowMode showMode;
	/**
	 * Supplied by the loader in onLoadFinished and handed to question fragments through
	 * questionCallback.getMarkMap.
	 */
	private HashMap<String, Integer> markMap;
	private QuestionPagerAdapter questionAdapter;
	/**
	 * True from onCreateLoader until filterQuestions finishes. While it is true, the pause, exit
	 * and submit dialogs, the answer card and the text-size popup all return without acting.
	 */
	private boolean isLoading = false;
	private boolean dialogShowing;
	private boolean isNightMode = false;
	private boolean isLastMistake;
	private boolean isAllMistake;
	private int lastClockTime = 0;
	/**
	 * Set to true in initViews for mistake sessions that are not DO_MEMBER_QUES; while it is true,
	 * startCommitService starts nothing.
	 */
	private boolean isShowMode;
	/**
	 * Lets the first answer card shown after submission be rebuilt in show mode; later calls reuse
	 * that fragment.
	 */
	private boolean isFirstAnswerCard = true;
	private ExamBaseDialogFragment exitDialog;
	private AnswerCardFragment answerCardFragment = null;
	/**
	 * Marks the cached answer-card data as stale. buildAnswerCardData rebuilds the groups while it
	 * is set, and showAnswerCard clears it after pushing fresh data.
	 */
	private boolean isAnswerChanged = false;
	/**
	 * Loader result; showAnswerCard reads the book id of its first element, which onLoadFinished
	 * guarantees exists.
	 */
	private ArrayList<ErrorRecordData> questionList;
	/**
	 * Cached answer-card groups, reused by buildAnswerCardData until isAnswerChanged is set.
	 */
	private ArrayList<AnswerCardGroup> answerCardGroups = null;
	private String bookId = null;
	private String subjectName = null;
	/**
	 * Either "do_question_mode" or "show_question_mode". readIntentArgs sets it to answering;
	 * initViews or submitExam switch it to show mode, and the adapter reads it through
	 * pagerCallback.getMode.
	 */
	private String mode;
	private TextSizePopup textSizePopup;

	/**
	 * Callbacks from the text-size popup: the calculator button swaps the popup for a calculator
	 * dialog, and a size change is stored and broadcast.
	 */
	TextSizePopup.TextSizeListener textSizeListener = new TextSizePopup.TextSizeListener() {

		@Override
		public void onCalculatorClick() {
			// 关闭字号弹窗
			if (textSizePopup != null && textSizePopup.isShowing()) {
				textSizePopup.dismiss();
			}
			// 显示计算器弹窗
			CalculatorDialog calculatorDialog = new CalculatorDialog();
			calculatorDialog.show(g(), "calculatorDialog");
		}

		@Override
		public void onTextSizeChanged(int textSize) {
			// Only a size that differs from the stored one is saved and broadcast, so picking the
			// current size sends nothing.
			if (textSize != AppConfig.getInstance().getTextSize()) {
				AppConfig.getInstance().setTextSize(textSize);
				Logger.log("pxTextSize", textSize + "");

				// The new size is announced with action "action.update.textsize" and carried under
				// the extra "update.textsize".
				Intent localIntent = new Intent();
				localIntent.putExtra("update.textsize", textSize);
				localIntent.setAction("action.update.textsize");
				sendBroadcast(localIntent);
			}
		}

	};
	/**
	 * Last filter key applied in show mode. filterQuestions compares against it so that asking
	 * again for the same filter only moves the page.
	 */
	private String filterText;

	public boolean isNightModeEnabled() {
		return isNightMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.showLoadingDialog("加载中...", false);
		// isNightMode becomes true only in this branch; every dialog receives it as
		// "is_support_night_mode".
		if (!isShowMode) {
			com.d.a.b_2.a().b(this);
			isNightMode = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消事件绑定
		com.d.a.b_2.a().c(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		super.initViews();
		doQuestionBar = (DoQuestionBar) findViewById(R.id.do_question_bar);
		currentQuestionBar = (CurrentQuestionBar) findViewById(R.id.current_ques_bar);
		questionViewPager = (FilterableViewPager) findViewById(R.id.question_viewpager);
		if (isLastMistake || isAllMistake) {
			if (ShowMode.DO_MEMBER_QUES == showMode) {
				doQuestionBar.showDoQuestionButtons();
				if (mode.equals("do_question_mode")) {
					doQuestionBar.setDoQuestionMode(true);
				} else {
					doQuestionBar.setDoQuestionMode(false);
				}
			} else {
				isShowMode = true;// 此处在onCreate中用到
				mode = "show_question_mode";
				if (ShowMode.SHOW_RECYCLE_QUES == showMode) {
					doQuestionBar.showRecycleButtons();
				} else {
					doQuestionBar.showReviewButtons();
				}
				currentQuestionBar.switchToShowMode();
			}

		} else {
			doQuestionBar.showDoQuestionButtons();
			if (mode.equals("do_question_mode")) {
				doQuestionBar.setDoQuestionMode(true);
			} else {
				doQuestionBar.setDoQuestionMode(false);
			}
		}

	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		doQuestionBar
				.setDoQuestionBarCallback(this.doQuestionBarCallback);
		currentQuestionBar
				.setCurrentQuestionBarCallback(this.currentQuestionBarCallback);

		// 开始加载试题
		loadQuestions();

	}

	@Override
	public void refreshView() {
		super.refreshView();
	}

	@Override
	protected void readIntentArgs() {
		super.readIntentArgs();
		extras = getIntent().getExtras();
		// A source_type of 14 marks a last-mistake session and 15 an all-mistake session; any
		// other value, including a missing one, which reads as 0, leaves both flags false.
		int type = extras.getInt("source_type");
		isLastMistake = 14 == type;
		isAllMistake = 15 == type;
		showMode = (ShowMode) extras.getSerializable("showType");
		// Every session starts in answering mode; initViews may switch it to show mode.
		mode = "do_question_mode";
	}

	@Override
	protected void setupContentView() {
		super.setupContentView();
		setContentView(R.layout.activity_do_question);
		app = (ModelApplication) getApplication();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initListeners() {
		super.initListeners();

	}

	private void loadQuestions() {
		// putLoadIds changes the intent's own extras bundle and returns it, so the loader receives
		// all the intent extras plus the copied id.
		Bundle bundle = putLoadIds(extras);
		h().a(0, bundle, this);
	}

	/**
	 * For mistake sessions, copies "loadID" to the key that onCreateLoader reads for the given
	 * loadType. For example, loadType SECTION_ID with loadID "s1" adds sectionID "s1". Such
	 * sessions must carry a "loadType" extra, because switching on null throws. Other sessions get
	 * the bundle back unchanged.
	 */
	private Bundle putLoadIds(Bundle bundle) {
		if (isLastMistake || isAllMistake) {
			ExamLoadType.LoadTypeEnum loadType = (ExamLoadType.LoadTypeEnum) bundle
					.getSerializable("loadType");
			switch (loadType) {
			// 章
			case CHAPTER_ID:
				bundle.putString("chapterID",
						bundle.getString("loadID"));
				break;
			// 节
			case SECTION_ID:
				bundle.putString("sectionID",
						bundle.getString("loadID"));
				break;
			// 整本书
			case BOOK_ID:
				bundle.putString("ebookID",
						bundle.getString("loadID"));
				break;
			// 单题
			case QUESTION_ID:
				bundle.putString("questionID",
						bundle.getString("loadID"));
				break;
			default:
				break;
			}
		}
		return bundle;
	}

	/**
	 * The first call creates the adapter with the current mode and pagerCallback. Later calls swap
	 * in the new list and keep the pager's current position.
	 */
	private void showQuestions(ArrayList<ErrorRecordData> result) {

		if (questionAdapter == null) {
			questionAdapter = new QuestionPagerAdapter(g(), result, mode,
					pagerCallback);
			questionViewPager.setAdapter(questionAdapter);
		} else {
			questionAdapter.setQuestions(result);
			questionAdapter.setCurrentPosition(questionViewPager.getCurrentItem());
			questionAdapter.refresh();
		}

		// Each call replaces the page listener; its page-selected method a(position) refreshes the
		// header bar for the new page.
		questionViewPager.setPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void a(int position) {
				showQuestionInfo(position);

			}

			@Override
			public void b(int state) {

			}
		});

		showQuestionInfo(0);

	}

	/**
	 * Builds the header text from NumberUtil.toChineseNumber(typeIndex + 1) followed by "、" and a
	 * type name. Child questions, whose parentId is not "0", take the type name of their parent
	 * question. The collect icon is lit only for questions that are collected, not the user's own
	 * and not recycled.
	 */
	private void showQuestionInfo(final int position) {
		lastClockTime = (int) this.doQuestionBar.getClockNowTime();
		int size = this.questionAdapter.getQuestionCount();
		List<ErrorRecordData> questionList = this.questionAdapter.getQuestions();
		ErrorRecordData questions = questionList.get(position);
		String qs = NumberUtil
				.toChineseNumber(questions.getTypeIndex() + 1) + "、";
		String parentId = questions.getParentId();
		if (parentId.equals("0")) {
			qs += questions.getTypeName();
		} else {
			qs += questions.getParentQuestion().getTypeName();
		}

		boolean isFavorite = false;
		if (questions.isCollected() && !questions.isOwnQuestion() && !questions.isRecycled()) {

			isFavorite = true;
		}
		this.currentQuestionBar.setCollectStatus(isFavorite);
		// Positions are 0-based, so page 0 of 20 is shown as 1 of 20.
		this.currentQuestionBar.setQuestionInfo(qs, position + 1, size);
	}

	/**
	 * Returns true when the back press has been handled. The checks run in order (loading, visible
	 * answer card, the fragment check, answering mode, submitted) and the first match wins. While
	 * loading, showExitDialog returns at once and result stays false, so the caller goes on to
	 * finish.
	 */
	private boolean handleBackPress() {
		boolean result = false;
		if (isLoading) {
			// 退出考试
			showExitDialog();
		} else if ((answerCardFragment != null) && (answerCardFragment.x())) {
			// 退出答题卡
			answerCardCallback.onBackClick();
			result = true;
		} else if (g().d() > 0) {
			// 处于某一个结果窗口的时候，不会弹出退出窗
			result = true;
		} else if (this.mode.equals("do_question_mode")) {
			// 弹出退出窗
			showExitDialog();
			result = true;
		} else if (this.isSubmitted) {
			// 显示答题卡
			showAnswerCard(true);
			result = true;
		}

		return result;
	}

	AnswerCardFragment.AnswerCardListener answerCardCallback = new AnswerCardFragment.AnswerCardListener() {

		@Override
		public void onQuestionClick(int idx) {

			hideAnswerCard();
			// After submission, a tap resets to the full "ALL_QUES" filter at the chosen index,
			// since a mistakes-only filter may be active. Before submission the index is used
			// directly as the pager position.
			if (isSubmitted) {
				// 过滤模式

				questionAdapter.setCurrentPosition(idx);

				filterQuestions("ALL_QUES", idx);

			} else {
				// 顺序模式
				questionViewPager.setCurrentItem(idx);
			}
		}

		@Override
		public void onBackClick() {
			// 返回
			if (ExamExerciseAct.this.isSubmitted) {
				ExamExerciseAct.this.showExitDialog();
			} else {
				ExamExerciseAct.this.dialogShowing = false;
				ExamExerciseAct.this.hideAnswerCard();
			}

		}

		@Override
		public void onSubmitClick() {
			// 交卷
			showSubmitDialog();
		}

		@Override
		public void onShowMistakes() {
			// 显示错题
			hideAnswerCard();
			showLoadingDialog("加载中...", false);

			filterQuestions("MIS_QUES", 0);
		}

		@Override
		public void onShowAll() {
			// 显示全部
			hideAnswerCard();
			showLoadingDialog("加载中...", false);
			filterQuestions("ALL_QUES", 0);
		}

		@Override
		public List<ErrorRecordData> getQuestions() {
			return questionAdapter.getQuestions();
		}

	};

	CurrentQuestionBar.CurrentQuestionBarCallback currentQuestionBarCallback = new CurrentQuestionBar.CurrentQuestionBarCallback() {

		@Override
		public void onCollectClick() {
			toggleCollect();
		}

		@Override
		public void onAskClick() {
			askQuestion();
		}
	};

	DoQuestionBar.DoQuestionBarCallback doQuestionBarCallback = new DoQuestionBar.DoQuestionBarCallback() {

		@Override
		public void onPauseClick() {
			showPauseDialog();
		}

		@Override
		public void onSubmitClick(boolean submitDirectly) {
			// submitDirectly skips the confirmation dialog and submits right away.
			if (submitDirectly) {
				submitExam(DateUtil.formatDate(new Date()));
			} else {
				showSubmitDialog();
			}
		}

		@Override
		public void onClockTick(long time) {
		}

		@Override
		public void onTextSizeClick() {
			if (!isLoading) {
				// 字体设置
				textSizePopup = new TextSizePopup(ExamExerciseAct.this.context);
				textSizePopup.setTextSizeListener(textSizeListener);
				int[] screenSize = ScreenUtils.getScreenSize(ExamExerciseAct.this.context);
				// Offsets the popup so it sits near the horizontal centre: (screenSize[0] -
				// popupWidth) / 2 - 20. For example, 1080 and 600 give 220.
				int offsetX = screenSize[0] - textSizePopup.getWidth();
				textSizePopup.showAsDropDown(doQuestionBar, (offsetX / 2) - 20,
						0);
				textSizePopup.update();
			}
		}

		@Override
		public void onBackClick() {
			// Anything handleBackPress does not handle closes the activity.
			if (!handleBackPress()) {
				finish();
			}
		}

		@Override
		public void onAnswerCardClick() {
			showAnswerCard(isSubmitted);
		}

		@Override
		public void onMarkClick() {
			/* 标记 */
			QuestionFragment questionFragment = (QuestionFragment) questionAdapter.getFragment(questionViewPager.getCurrentItem());
			questionFragment.toggleMark();
		}

		@Override
		public void onErrorRecordClick() {
			/* 错题本 */
			Intent intent = new Intent(ExamExerciseAct.this.context,
					QuestionErrorRecordActivity.class);
			intent.putExtra("questionId",
					questionAdapter.getQuestionId(questionViewPager
							.getCurrentItem()));
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}

		@Override
		public void onRemoveClick() {

			// Opens a confirmation dialog for removing the current question; RemoveDialogFrag
			// receives showMode to decide its behaviour.
			ErrorRecordData errorRecord = questionAdapter
					.getQuestion(questionViewPager.getCurrentItem());
			RemoveDialogFrag removeDialogFrag = new RemoveDialogFrag(
					errorRecord, showMode);
			removeDialogFrag.show(g(), "removeDialogFrag");
		}

		@Override
		public void onRemoveDirectClick() {
			// Removes the current question without the confirmation dialog.
			ErrorRecordData errorRecord = questionAdapter
					.getQuestion(questionViewPager.getCurrentItem());
			RemoveDialogFrag removeDialogFrag = new RemoveDialogFrag(
					errorRecord, showMode);
			removeDialogFrag
					.removeDirectly(ExamExerciseAct.this,
							questionAdapter.getQuestion(questionViewPager
									.getCurrentItem()));

		}

	};

	/**
	 * QuestionPagerCallback中返回的就是这个接口
	 */
	public QuestionFragment.QuestionCallback questionCallback = new QuestionFragment.QuestionCallback() {
		// A blank answer removes the entry, so answeredMap holds only answered questions. Every
		// change marks the answer card as stale, and isShouldSwitchNext moves on through
		// goNextQuestion.
		@Override
		public void onAnswerChanged(String questionID, String answerKey,
				boolean isShouldSwitchNext) {

			isAnswerChanged = true;

			if (TextUtil.isEmpty(answerKey)) {
				answeredMap.remove(questionID);
			} else {
				answeredMap.put(questionID, answerKey);
			}

			if (isShouldSwitchNext) {
				goNextQuestion();
			}
		}

		@Override
		public void onQuestionShown(String questionId) {
			startTimeMap.put(questionId, (int) doQuestionBar.getClockNowTime());
		}

		@Override
		public void onQuestionHidden(String questionId) {
			int start = startTimeMap.get(questionId) == null ? 0 : startTimeMap
					.get(questionId);
			startTimeMap.remove(questionId);
			int r = (int) Math.abs(doQuestionBar.getClockNowTime() - start);
			r = r == 0 ? 1 : r;
			int spend = spendTimeMap.get(questionId) == null ? 0 : spendTimeMap
					.get(questionId);
			if ((r + spend) > 0) {
				spendTimeMap.put(questionId, r + spend);
			}
		}

		@Override
		public HashMap<String, Integer> getMarkMap() {
			return markMap;
		}
	};

	/**
	 * Returns the mode field at call time, so the adapter sees the switch to show mode after
	 * submission.
	 */
	public QuestionPagerAdapter.QuestionPagerCallback pagerCallback = new QuestionPagerAdapter.QuestionPagerCallback() {
		@Override
		public QuestionFragment.QuestionCallback getQuestionCallback() {
			return questionCallback;
		}

		@Override
		public String getMode() {
			return mode;
		}
	};

	/**
	 * Only subjective fragments are read here. Their typed text is saved into the fragment and
	 * mirrored into answeredMap, and the entry is removed when the text is blank. isAnswerChanged
	 * is set so the answer card is rebuilt.
	 */
	private void saveCurrentAnswer() {
		QuestionFragment qsf = (QuestionFragment) questionAdapter
				.getFragment(questionViewPager.getCurrentItem());
		if (qsf.isSubjective()) {
			// 主观题才有可能没有答案
			isAnswerChanged = true;
			String answer = qsf.getInputAnswer();
			qsf.saveAnswer(answer);
			if (!TextUtil.isEmpty(answer)) {
				answeredMap.put(qsf.getQuestionId(), answer);
			} else {
				// 用户已经清空了答案
				answeredMap.remove(qsf.getQuestionId());
			}
		}
	}

	/**
	 * Asks BookPurchaseChecker whether the current uid owns bookId, which is set from the loader
	 * arguments.
	 */
	public boolean isBookPurchased() {
		Boolean purchased = new BookPurchaseChecker(context).isBought(
				PageExtra.getUid(), bookId);
		Logger.log("checkCurrentBookIsBuy", purchased + "");

		boolean isBookPurchased = new BookPurchaseChecker(context).isBought(
				PageExtra.getUid(), bookId);
		return isBookPurchased;
	}

	// 提交考试
	private void submitExam(final String examDate) {
		// While questions are still loading, a submit is ignored.
		if (isLoading) {
			return;
		} else {
			// 保存最后一道题答案
			saveCurrentAnswer();
			// 停止计时器
			doQuestionBar.stopClock();
			isSubmitted = true;
			mode = "show_question_mode";
			// 显示出模拟做题的解析
			doQuestionBar.setDoQuestionMode(false);
			// Because isSubmitted is already true, this builds the result card.
			showAnswerCard(isSubmitted);
			// 保存答案至数据库
			if (PageExtra.isLogin() && isBookPurchased()) {
				try {
					new AnswerSaveTask(isSubmitted, getIntent().getExtras(), -1)
							.execute(questionAdapter.getAllQuestions());
				} catch (Exception e) {
				}
				// 提交答案至服务器
				commitAnswers();
			}
		}

	}

	/**
	 * Returns without doing anything when no question was answered. Otherwise it saves a
	 * CommitRequest through CommitManager to get a commit id and builds one CommitDetail per
	 * answered question that has options. The details are stored locally before the network check,
	 * so they are kept even when offline; with a network, it uploads on a new thread and starts
	 * CommitService.
	 */
	private void commitAnswers() {
		if (answeredMap.size() == 0) {
			return;
		}

		CommitRequest commit = new CommitRequest();
		commit.setUid(PageExtra.getUid());
		commit.setType("0");
		commit.setCommitTime(TimeUtil.getCurrentTime());
		commit.setSpendTime(doQuestionBar.getSpendTime() + "");
		if (TextUtil.isNotEmpty(bookId)) {
			commit.setBookId(bookId);
		}
		ArrayList<ErrorRecordData> questions = (ArrayList<ErrorRecordData>) questionAdapter
				.getQuestions();
		ArrayList<CommitDetail> details = new ArrayList<CommitDetail>();
		CommitManager manager = new CommitManager();
		int commitId = manager.saveCommit(commit);
		commit.setCommitId(commitId + "");

		// Scoring is all or nothing. With right answer "A" and score 2, a user answer "A" stores
		// "2" and "B" stores "0"; questions without options or without a user answer produce no
		// detail.
		for (ErrorRecordData question : questions) {
			if (question.getOptions().size() != 0) {
				String questionId = question.getUserAnswer();
				if (TextUtil.isEmpty(questionId)) {
					continue;
				}
				CommitDetail detail = new CommitDetail();
				detail.setCommitId(commitId + "");
				detail.setUid(PageExtra.getUid());
				detail.setUserAnswer(question.getUserAnswer());
				detail.setSpendTime(spendTimeMap.get(question.getQuestionId()) + "");
				detail.setCommitTime(TimeUtil.getCurrentTime());
				detail.setChapterId(question.getChapterId());
				detail.setSectionId(question.getSectionId());
				detail.setPaperId(question.getPaperId());
				detail.setQuestionId(question.getQuestionId());
				if (question.getRightAnswer().equals(question.getUserAnswer())) {
					detail.setScore(question.getScore() + "");
				} else {
					detail.setScore("0");
				}

				details.add(detail);
			}

		}
		commit.setDetails(details);
		manager.saveDetails(details);
		if (!NetUtil.isNetworkAvailable(this)) {
			return;
		}
		ArrayList<CommitRequest> commits = new ArrayList<CommitRequest>();
		commits.add(commit);
		uploadRecords(commits);
		startCommitService();
	}

	/**
	 * Each call starts a separate CommitThread for the given commits.
	 */
	private void uploadRecords(ArrayList<CommitRequest> commits) {
		CommitThread commitThread = new CommitThread(getApplicationContext(),
				commits);
		commitThread.start();
	}

	private void hideAnswerCard() {
		// Does nothing when no answer card has been created yet.
		if ((answerCardFragment != null) && (!answerCardFragment.y())) {
			FragmentTransaction fmgr = g().a();
			fmgr.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);
			fmgr.b(answerCardFragment);
			fmgr.d();
		}
	}

	private void goNextQuestion() {
		// The move is posted to the pager's message queue, so it runs after the current answer
		// callback returns. On the last page the answer card opens instead.
		final int nextIdx = questionViewPager.getCurrentItem() + 1;
		if (nextIdx < questionAdapter.getPageCount()) {
			questionViewPager.post(new Runnable() {
				@Override
				public void run() {
					questionViewPager.moveToItem(nextIdx, true);
				}
			});

		} else {
			// 交卷 或 显示答题卡
			showAnswerCard(isSubmitted);
		}
	}

	// 点击了答题卡按钮之后，弹出的就是这个
	private void showAnswerCard(boolean isSubmitted) {

		// There are three paths. Before submission, an existing card is reused and its data is
		// replaced only if answers changed. After submission, the first call creates a new card
		// and later calls show that one again. In every other case a new card is built from the
		// intent extras plus the card data, the first question's book id, the spent time and
		// isCommit, which is true in show mode.
		dialogShowing = true;
		if (isLoading) {
			return;
		}

		FragmentTransaction fmgr = g().a();
		fmgr.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);

		// 显示答题卡之前，自动保存当前记录
		if ("do_question_mode".equals(mode)) {
			saveCurrentAnswer();
		}

		// 构建answerCard数据
		ArrayList<AnswerCardGroup> adapter = buildAnswerCardData();

		if (!isSubmitted && answerCardFragment != null) {
			if (isAnswerChanged) {
				// 覆盖之前的模拟答题
				answerCardFragment.setQuestions(adapter);
				isAnswerChanged = false;
			}

			// 不是交卷状态，则显示已经准备好的答题卡fragment
			fmgr.c(answerCardFragment);
			fmgr.d();
		} else if (isSubmitted && !isFirstAnswerCard) {
			// 交卷以后，切换答题卡显示模式
			fmgr.c(answerCardFragment);
			fmgr.d();
		} else {
			// isFirstAnswerCard is cleared only when the card is created after submission, so the
			// card made before submission does not count.
			if (isSubmitted) {
				isFirstAnswerCard = false;
			}
			answerCardFragment = new AnswerCardFragment(this, answerCardCallback);
			// Writes into the intent's extras bundle; questionList is non-empty here because
			// onLoadFinished only stores non-empty results.
			Bundle bundle = getIntent().getExtras();
			bundle.putSerializable("bundles", adapter);
			bundle.putString("bookId", questionList.get(0)
					.getBookId());

			bundle.putLong("spendTime", doQuestionBar.getSpendTime());

			if (mode.equals("do_question_mode")) {
				bundle.putBoolean("isCommit", false);

			} else if (mode.equals("show_question_mode")) {
				bundle.putBoolean("isCommit", true);
			}

			answerCardFragment.g(bundle);

			fmgr.a(R.id.question_root, answerCardFragment);
			fmgr.d();

			isAnswerChanged = false;
		}
	}

	/**
	 * Returns the cache unless answers changed; otherwise it clears the cache and rebuilds it.
	 * Items are grouped by consecutive category id, using the parent's category for child
	 * questions, so categories 1, 1, 2, 1 give three groups. The answer comes from the stored user
	 * answer in show mode and from answeredMap in answering mode. The result is -1 when there are
	 * no options, 3 when the answer matches the right answer and 4 otherwise; unanswered items
	 * keep the default.
	 */
	private ArrayList<AnswerCardGroup> buildAnswerCardData() {
		// 如果答题信息更新，需要重新设计group和child
		List<ErrorRecordData> dataList;
		if (!isAnswerChanged && answerCardGroups != null) {
			return answerCardGroups;
		} else {
			// 切换模式，和答题信息更新的时候都需要刷新界面
			if (this.isAnswerChanged && this.answerCardGroups != null)
				this.answerCardGroups.clear();
		}

		// 开始初始化答题卡数据
		dataList = questionAdapter.getQuestions();
		// -1 acts as the "no group yet" value, so the first item always opens a group.
		int lastCatId = -1;

		AnswerCardGroup tempGroup = null;
		for (ErrorRecordData item : dataList) {
			AnswerCardItem child = new AnswerCardItem();
			child.setSelectState(0);
			child.setQuestionId(item.getQuestionId());
			child.setCategoryId(item.getCategoryId() + "");

			String value = "";
			if (mode.equals("show_question_mode")) {
				value = item.getUserAnswer();
			} else {
				value = answeredMap.get(item.getQuestionId());
			}
			// 有作答记录
			if (!TextUtil.isEmpty(value)) {
				int size = item.getOptions() == null ? 0 : item.getOptions().size();
				if (size == 0) {
					child.setNoOptions(true);
					child.setResult(-1);
				} else {
					if (value.equals(item.getRightAnswer())) {
						// 做对
						child.setResult(3);
					} else {
						// 做错
						child.setResult(4);
					}
				}

			}
			child.setMarkState(item.getMarkState());
			child.setCollectState(item.getCollectState());
			child.setErrorState(item.getErrorState());
			child.setScore(item.getScore());

			int catId;
			if (!"0".equals(item.getParentId())) {
				// 素材题目，取父Id
				catId = item.getParentQuestion().getCategoryId();
			} else {
				catId = item.getCategoryId();
			}

			if (lastCatId != catId) {
				// 如果和上一个解析的item的catId不同，则需要添加新的group
				AnswerCardGroup group = new AnswerCardGroup();
				// The group stores the item's own category id, while grouping compares the
				// parent's id for child questions.
				group.setCategoryId(item.getCategoryId() + "");
				group.setTitle(NumberUtil
						.toChineseNumber(item.getTypeIndex() + 1)
						+ "、"
						+ ("0".equals(item.getParentId()) ? item.getTypeName() : item
								.getParentQuestion().getTypeName()));
				group.addItem(child);
				lastCatId = catId;
				tempGroup = group;
				if (answerCardGroups == null) {
					answerCardGroups = new ArrayList<AnswerCardGroup>();
				}
				answerCardGroups.add(tempGroup);
			} else {
				// 如果catId相同，则最新的一条加入到之前的group中去
				tempGroup.addItem(child);
			}
		}

		return answerCardGroups;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press handled by handleBackPress is consumed; otherwise default key handling
		// applies.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (handleBackPress()) {
				return true;
			}
			break;
		}
		}

		return super.onKeyDown(keyCode, event);
	}

	// 暂停考试
	private void showPauseDialog() {
		// While questions are still loading, no pause dialog opens.
		if (isLoading) {
			return;
		}
		dialogShowing = true;
		ExamBaseDialogFragment dialog = new ExamBaseDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("is_support_night_mode", isNightMode);
		dialog.g(args);

		dialog.setTitle("休息一下", 0);
		// The remaining count is total minus answered; for example, 20 questions with 7 answered
		// shows 13 left. Both the button and dismissal resume the clock.
		dialog.setMessage("共" + questionAdapter.getQuestions().size() + "道题，剩"
				+ (questionAdapter.getQuestions().size() - (answeredMap == null ? 0 : answeredMap.size()))
				+ "道未做", 0);
		dialog.setPositiveText("继续做题", 0);
		dialog.setSingleButton();
		dialog.setDialogListener(new ExamBaseDialogFragment.DialogListener() {
			@Override
			public void onNegativeClick() {
			}

			@Override
			public void onPositiveClick() {
				dialogShowing = false;
				doQuestionBar.resumeClock();
			}

			@Override
			public void onDismiss() {
				dialogShowing = false;
				doQuestionBar.resumeClock();
			}
		});
		dialog.show(g(), "pauseExamDialog");

	}

	// 退出考试窗
	private void showExitDialog() {

		if (isLoading) {
			return;
		}
		// Kept in a field until the user chooses; confirming calls finish, which also starts the
		// commit service.
		exitDialog = new ExamBaseDialogFragment();

		Bundle args = new Bundle();
		args.putBoolean("is_support_night_mode", isNightMode);
		exitDialog.g(args);

		exitDialog.setTitle("退出提示", 0);
		// Uses the results wording when the answer card check holds, and the exam wording
		// otherwise.
		if (answerCardFragment != null && answerCardFragment.x()) {
			exitDialog.setMessage("确定退出答题结果吗？", 0);
		} else {
			exitDialog.setMessage("确定退出考试吗？", 0);
		}
		exitDialog.setPositiveText("确定", 0);
		exitDialog.setNegativeText("取消", 0);
		exitDialog.setDialogListener(new ExamBaseDialogFragment.DialogListener() {
			@Override
			public void onNegativeClick() {
				exitDialog = null;
			}

			@Override
			public void onPositiveClick() {
				exitDialog = null;
				finish();
			}

			@Override
			public void onDismiss() {
			}
		});

		exitDialog.show(g(), "exitExamDialog");

	}

	// 交卷
	private void showSubmitDialog() {
		if (isLoading) {
			return;
		}
		dialogShowing = true;
		ExamBaseDialogFragment dialog = new ExamBaseDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("is_support_night_mode", isNightMode);
		dialog.g(args);

		dialog.setTitle("提示", 0);
		// Warns about unfinished questions whenever answeredMap has fewer entries than the list.
		// Confirming hides the card and submits; cancelling or dismissing resumes the clock.
		if (answeredMap.size() < questionAdapter.getQuestions().size()) {
			dialog.setMessage("您还有题目未做完，确认交卷吗？", 0);
		} else {
			dialog.setMessage("确认交卷吗？", 0);
		}
		dialog.setPositiveText("确定", 0);
		dialog.setNegativeText("取消", 0);

		dialog.setDialogListener(new ExamBaseDialogFragment.DialogListener() {
			@Override
			public void onNegativeClick() {
				dialogShowing = false;
				doQuestionBar.resumeClock();
			}

			@Override
			public void onPositiveClick() {
				hideAnswerCard();
				dialogShowing = false;
				submitExam(DateUtil.formatDate(new Date()));
			}

			@Override
			public void onDismiss() {
				dialogShowing = false;
				doQuestionBar.resumeClock();
			}
		});
		dialog.show(g(), "commitExamDialog");
	}

	@Override
	public Loader<List<ErrorRecordData>> onCreateLoader(int id, Bundle args) {
		// Loading starts here and ends when filterQuestions finishes.
		isLoading = true;
		String uid = PageExtra.getUid();
		bookId = args.getString("ebookID");
		subjectName = args.getString("subjectName");
		String paperId = args.getString("paperID");
		String questionId = args.getString("questionID");
		String chapterId = args.getString("chapterID");
		String sectionId = args.getString("sectionID");
		ExamLoadType loader = new ExamLoadType(
				getApplicationContext(), uid, bookId, chapterId, sectionId,
				paperId, questionId);
		sourceType = args.getInt("source_type", 0);
		ExamLoadType.LoadTypeEnum loadType = null;
		// source_type 10 prefers the section id over the chapter id, and 11 prefers the paper id
		// over the question id. 13 needs a question id, while 14 and 15 take "loadType" from the
		// bundle, and 14 also passes both mistake flags. Any other value, or missing ids, leaves
		// loadType null.
		switch (sourceType) {
		// 章节考试
		case 10:
			if (!TextUtils.isEmpty(sectionId))
				loadType = ExamLoadType.LoadTypeEnum.SECTION_ID;
			else if (!TextUtils.isEmpty(chapterId)) {
				loadType = ExamLoadType.LoadTypeEnum.CHAPTER_ID;
			}
			break;
		case 11:
			if (!TextUtils.isEmpty(paperId))
				loadType = ExamLoadType.LoadTypeEnum.PAPER_ID;
			else if (!TextUtils.isEmpty(questionId)) {
				loadType = ExamLoadType.LoadTypeEnum.QUESTION_ID;
			}
			break;
		case 13:
			if (!TextUtils.isEmpty(questionId)) {
				loadType = ExamLoadType.LoadTypeEnum.QUESTION_ID;
			}
			break;
		// 最后一次错题
		case 14:
			loadType = (ExamLoadType.LoadTypeEnum) args.getSerializable("loadType");
			loader.setShouldShowLastMistakes(args.getBoolean("SHOULD_SHOULD_LAST_MIS"));
			loader.setShouldShowAllMistakes(args.getBoolean("SHOULD_SHOULD_ALL_MIS"));
			break;
		// 全部错题
		case 15:
			loadType = (ExamLoadType.LoadTypeEnum) args.getSerializable("loadType");
			break;
		default:
			break;
		}
		loader.setLoadType(loadType);
		loader.setLastMistakeMode(isLastMistake);
		loader.setAllMistakeMode(isAllMistake);

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<ErrorRecordData>> loader,
			List<ErrorRecordData> results) {
		// With no questions to show, the activity shows a toast and closes.
		if (results == null || results.isEmpty()) {
			ToastUtil.show(
					getApplicationContext(),
					R.drawable.tips_error,
					R.string.exampager_exam5);
			finish();
		} else {
			// markMap is stored before showQuestions builds the adapter.
			markMap = ((ExamLoadType) loader).getMarkMap();
			questionList = (ArrayList<ErrorRecordData>) results;
			showQuestions((ArrayList<ErrorRecordData>) results);
			// 记录当前时间的开头时间，统计
			doQuestionBar.startClock();
			// A missing "filter" extra reaches the null branch of filterQuestions, which only
			// clears isLoading.
			String infoType = extras.getString("filter");
			filterQuestions(infoType, 0);
		}
	}

	/**
	 * A null key just ends loading. A key equal to the one last applied in show mode only moves to
	 * questionIdx. Any other non-empty key filters the pager, is remembered only in show mode, and
	 * after filtering moves to questionIdx and ends loading. An empty non-null key matches no
	 * branch.
	 */
	private void filterQuestions(String infoType, final int questionIdx) {
		if (infoType == null) {
			isLoading = false;
			refreshView();
		} else if (!TextUtil.isEmpty(filterText)
				&& infoType.equals(filterText)) {
			// 只是改变全部题的位置
			if (questionIdx != questionViewPager.getCurrentItem()) {
				questionViewPager.setCurrentItem(questionIdx);
			}
			isLoading = false;
			refreshView();

		} else if (!TextUtils.isEmpty(infoType)) {
			if (mode.equals("show_question_mode")) {
				filterText = infoType;
			}
			questionViewPager.filter(infoType, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					// When the target is already the current item, the header is refreshed here
					// directly, since the page listener is tied to page changes.
					if (questionIdx == questionViewPager.getCurrentItem()) {
						showQuestionInfo(questionIdx);
					}
					questionViewPager.setCurrentItem(questionIdx);
					isLoading = false;
					refreshView();
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<List<ErrorRecordData>> loader) {
	}

	@Override
	public void finish() {
		// 退出本页面启动上传服务
		startCommitService();
		super.finish();
	}

	private void startCommitService() {
		if (!isShowMode)
			startService(new Intent(this, CommitService.class));
	}

	private int sourceType;

	/**
	 * Requires the book to be bought, otherwise showBuyHint runs. The user's own questions cannot
	 * be collected. A collected question is uncollected, and an uncollected one is collected
	 * unless it is already in the user's exercises. Each change is persisted with AnswerSaveTask
	 * using the current page index.
	 */
	private void toggleCollect() {
		ErrorRecordData question = questionAdapter
				.getQuestion(questionViewPager.getCurrentItem());
		boolean isPurchased = new BookPurchaseChecker(
				this).isBought(PageExtra.getUid(), question.getBookId());
		if (isPurchased) {
			if (!question.isOwnQuestion()) {
				if (question.isCollected()) {
					question.setCollected(false);
					currentQuestionBar.setCollect(question);
					try {
						new AnswerSaveTask(isSubmitted, getIntent()
								.getExtras(), questionViewPager
								.getCurrentItem()).execute(questionAdapter
								.getAllQuestions());
					} catch (Exception e) {
					}
					ToastUtil.show(context, R.drawable.toast_error,
							"已取消收藏");
				} else if (!question.isInMyExercises()) {
					question.setCollected(true);
					currentQuestionBar.setCollect(question);
					try {
						new AnswerSaveTask(isSubmitted, getIntent()
								.getExtras(), questionViewPager
								.getCurrentItem()).execute(questionAdapter
								.getAllQuestions());
					} catch (Exception e) {
					}
					ToastUtil.show(context, R.drawable.toast_success,
							"已收藏");
				} else {
					Toast.makeText(getApplicationContext(), "这道题已经在“我的习题”中",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "这道题已经在“我的习题”中",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// 尚未购买此书
			showBuyHint(question);
		}

	}

	private void showBuyHint(ErrorRecordData question) {
		// Only source_type 13 counts as free.
		boolean isFree = sourceType == 13 ? true
				: false;
		// Last-mistake sessions and free questions only show the book_is_burn message; every other
		// case asks the user to buy and opens ReadBuyActivity with the question's book id.
		if (!isLastMistake && !isFree) {
			Toast.makeText(getApplicationContext(),
					R.string.please_buy_book, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getApplicationContext(),
					ReadBuyActivity.class);
			intent.putExtra("bookid", question.getBookId());
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), R.string.book_is_burn,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asking a question requires the book to be bought; otherwise the same buy hint as collecting
	 * is shown.
	 */
	private void askQuestion() {
		ErrorRecordData question = questionAdapter
				.getQuestion(questionViewPager.getCurrentItem());
		boolean hasBuy = new BookPurchaseChecker(
				this).isBought(PageExtra.getUid(), question.getBookId());
		if (!hasBuy) {
			// 尚未购买此书
			showBuyHint(question);
		} else {
			openFaqAsk();
		}

	}

	/**
	 * Builds a FaqEntity from the current question; the subject name falls back to the one read in
	 * onCreateLoader when the question has none. The whole bundle is nested under the intent extra
	 * "value".
	 */
	private void openFaqAsk() {
		String askOrAgainAsk = "0";
		String faqType = "1";
		Bundle bundle = new Bundle();
		bundle.putString("askOrAgainAsk", askOrAgainAsk);
		bundle.putString("faqType", faqType);
		ErrorRecordData question = questionAdapter
				.getQuestion(questionViewPager.getCurrentItem());
		Logger.log("startFaqAskAct", "QID = " + question.getQuestionId());
		FaqEntity newFaq = new FaqEntity();
		newFaq.setContent(question.getContent());
		newFaq.setQuestionId(question.getQuestionId());
		newFaq.setChapterId(question.getChapterId());
		if (TextUtil.isNotEmpty(question.getSubjectName())) {
			newFaq.setSubjectName(question.getSubjectName());
		} else {
			newFaq.setSubjectName(subjectName);
		}
		newFaq.setSectionId(question.getSectionId());
		newFaq.setTitle(question.getTitle());
		newFaq.setBookId(question.getBookId());
		bundle.putSerializable("faq", newFaq);

		Intent intent = new Intent(context, CommonFaqAskActivity.class);
		intent.putExtra("value", bundle);

		context.startActivity(intent);
	}
}
