/*
 * Shows the answer sheet for a practice set as a list of question groups read from the "bundles"
 * argument, with a header that switches between progress counts and a practice report. Before
 * commit the header shows done and undone counts and a commit button. Once the "isCommit" argument
 * is true, the first render builds the report with ReportView and wires the analysis buttons. It
 * then offers either a fading save-mistakes tip or a recycle button, depending on source_type.
 * User actions go to the AnswerCardListener passed to the two-argument constructor. a(Bundle)
 * loads the groups, a(LayoutInflater, ...) builds the views, and d(Bundle) reads the remaining
 * arguments and renders, so the views exist before setQuestions runs.
 */
package com.obdera.chinaacc.ebook.exam.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.i;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.AppPreference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.exam.adapter.card.AnswerCardAdapter;
import com.obdera.chinaacc.ebook.exam.adapter.card.AnswerCardItemView;
import com.obdera.chinaacc.ebook.exam.entity.ErrorRecordData;
import com.obdera.chinaacc.ebook.exam.entity.card.AnswerCardGroup;
import com.obdera.chinaacc.ebook.exam.entity.card.AnswerCardItem;
import com.obdera.chinaacc.ebook.exam.net.AnswerSubmitTask;
import com.obdera.chinaacc.ebook.exam.ui.ExamExerciseAct;
import com.obdera.chinaacc.ebook.exam.ui.fragment.ExamBaseDialogFragment.DialogListener;
import com.obdera.chinaacc.ebook.exam.ui.view.ReportView;
import com.obdera.chinaacc.ebook.shelf.dao.BookPurchaseChecker;
import com.obdera.frame.util.NetUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面名称:习题页 页面作用:习题页答题卡页
 */
@SuppressLint("ValidFragment")
public class AnswerCardFragment extends ExamBaseFragment {

	/* 返回按钮 */
	private ImageView backButton;
	/* 标题文本 */
	private TextView titleView;
	/* 提交按钮 */
	private TextView commitButton;
	/* 回收按钮 */
	private ImageView recycleButton;
	/* 答题卡列表 */
	private ListView cardList;
	/**
	 * Both sit inside headerView; the report path shows commitContainer and the progress path
	 * shows cardContainer.
	 */
	private RelativeLayout commitContainer;
	private RelativeLayout cardContainer;
	/* 做题情况 */
	private TextView doneText, undoneText;
	/* 错题分析, 全部分析 */
	private TextView errorAnalysisView, allAnalysisView;
	/**
	 * Looked up from rootView the first time the analysis buttons are bound, then cached.
	 */
	private LinearLayout parseLayout;
	/* 答题头 */
	private View headerView;
	/* 采集错题头 */
	private View saveErrorView;
	private i saveErrorAnimator;
	private ViewGroup rootView;

	/* 答题卡数据 */
	public ArrayList<AnswerCardGroup> questionGroups;
	/* 答题卡适配器 */
	private AnswerCardAdapter cardAdapter;
	/* 是否已提交 */
	public boolean isCommitted = false;
	/* 是否显示答题卡 */
	public boolean shouldShowCard = true;
	/* 是否有错题 */
	private boolean hasErrorQues;
	/**
	 * A snapshot of the save-error preference taken in d(); showSaveErrorTip checks the preference
	 * again.
	 */
	private boolean hasPermission;
	/* 回收权限 */
	private boolean allowRecycle = false;
	/* 做题用时 */
	private long spendTime;
	/**
	 * True when the source_type argument equals 14; such sources get the recycle button instead of
	 * the save-mistakes tip.
	 */
	private boolean isSpecialSource;
	private String bookId;
	private Context context;
	/**
	 * Set only by the two-argument constructor; every button callback, and setQuestions on empty
	 * data, go through it.
	 */
	private AnswerCardListener listener;

	public interface AnswerCardListener {
		/* 答题卡点击回调 */
		void onQuestionClick(int position);

		/* 提交按钮回调 */
		void onCommit();

		/* 返回键回调 */
		void onBack();

		/* 全部分析 */
		void onAllAnalysis();

		/* 错题分析 */
		void onErrorAnalysis();

		/* 回收正确题目 */
		List<ErrorRecordData> getQuestions();
	}

	/**
	 * context and listener stay null with this constructor.
	 */
	public AnswerCardFragment() {
	}

	public AnswerCardFragment(Context context, AnswerCardListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/* 点击题目卡片, 回调到外部处理 */
	AnswerCardItemView.ItemClickListener cardItemListener = new AnswerCardItemView.ItemClickListener() {

		@Override
		public void onItemClick(int position) {
			// Positions come from AnswerCardItemView and are passed on unchanged.
			listener.onQuestionClick(position);
		}
	};
	/* 是否首次加载 */
	private boolean firstLoad = true;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// The groups must be stored as a Serializable ArrayList under "bundles"; a missing key
		// leaves questionGroups null, and setQuestions then calls onBack.
		questionGroups = (ArrayList<AnswerCardGroup>) l()
				.getSerializable("bundles");
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.exam_answer_card,
				container, false);
		titleView = (TextView) rootView.findViewById(R.id.public_title_name);
		backButton = (ImageView) rootView
				.findViewById(R.id.public_title_left_button);
		commitButton = (TextView) rootView
				.findViewById(R.id.exam_answer_tv_commit);
		cardList = (ListView) rootView.findViewById(R.id.exam_answer_lv_card);
		headerView = inflater.inflate(
				R.layout.exam_answer_head, null);
		commitContainer = (RelativeLayout) headerView
				.findViewById(R.id.exam_answer_commit_container);
		cardContainer = (RelativeLayout) headerView
				.findViewById(R.id.exam_answer_card_container);
		// The header is added before any adapter is set, which ListView requires for header views
		// on older platforms.
		cardList.addHeaderView(headerView);
		undoneText = (TextView) headerView
				.findViewById(R.id.exam_answer_card_undone_tv);
		doneText = (TextView) headerView
				.findViewById(R.id.exam_answer_card_done_tv);

		titleView.setText("答题卡");
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);

		// isCommitted still holds its field value here, false unless set from outside; d() later
		// reads the "isCommit" argument and renderResult redraws the header.
		switchToReport(isCommitted);
		return rootView;
	}

	/**
	 * 模式切换 : 答题卡/报告
	 */
	private void switchToReport(boolean mode) {
		if (mode) {
			commitButton.setVisibility(View.GONE);
			titleView.setText("练习报告");
			commitContainer.setVisibility(View.VISIBLE);
			ReportView reportView = new ReportView(n(), headerView);
			reportView.setData(false, 1000, questionGroups);
			// hasErrorQues decides whether the error-analysis button opens analysis or only shows
			// a toast.
			hasErrorQues = reportView.hasError();
			bindAnalysisButtons();
		} else {
			commitButton.setVisibility(View.VISIBLE);
			cardContainer.setVisibility(View.VISIBLE);
			commitContainer.setVisibility(View.GONE);
			titleView.setText("答题卡");
		}
	}

	/**
	 * 绑定错题分析, 和全部解析按钮事件
	 */
	private void bindAnalysisButtons() {
		// Views are looked up once and cached, but the listeners are set again on each call and
		// replace the earlier ones.
		if (parseLayout == null) {
			parseLayout = (LinearLayout) rootView
					.findViewById(R.id.ques_parse_ll);
		}
		parseLayout.setVisibility(View.VISIBLE);
		if (errorAnalysisView == null || allAnalysisView == null) {
			errorAnalysisView = (TextView) rootView
					.findViewById(R.id.error_ques_analysis);
			allAnalysisView = (TextView) rootView
					.findViewById(R.id.all_ques_analysis);
		}
		errorAnalysisView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without mistakes the listener is not called; only a toast is shown.
				if (hasErrorQues) {
					listener.onErrorAnalysis();
				} else {
					Toast.makeText(baseContext, "您没有错题哦.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		allAnalysisView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onAllAnalysis();
			}
		});
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		// Arguments are read here, after the views exist, because setQuestions below writes to
		// those views.
		isSpecialSource = 14 == l()
				.getInt(
						"source_type");
		hasPermission = AppPreference.getInstance().isSaveErrorEnabled();
		bookId = l().getString(
				"bookId");
		isCommitted = l().getBoolean(
				"isCommit");
		spendTime = l().getLong(
				"spendTime");
		setQuestions(questionGroups);
		bindListeners();
	}

	/**
	 * 设置题目数据
	 */
	public void setQuestions(ArrayList<AnswerCardGroup> groups) {
		// 没有数据则返回
		if (groups == null || groups.isEmpty()) {
			// Empty or missing data ends the page through onBack before any view is touched.
			listener.onBack();
			return;
		}
		showCardList(groups);
		renderResult(groups);
	}

	/**
	 * 渲染报告
	 */
	private void renderResult(ArrayList<AnswerCardGroup> groups) {
		// 是已提交,且是首次加载
		if (isCommitted && firstLoad) {
			commitButton.setVisibility(View.GONE);
			bindAnalysisButtons();
			cardContainer.setVisibility(View.GONE);
			commitContainer.setVisibility(View.VISIBLE);
			ReportView reportView = new ReportView(n(), headerView);
			reportView.setData(false, spendTime, groups);
			hasErrorQues = reportView.hasError();
			allowRecycle = reportView.canRecycle();
			titleView.setText("练习报告");
			if (!isSpecialSource) {
				// The tip needs a purchased book for the current uid and the saved preference;
				// showSaveErrorTip also requires mistakes.
				if (new BookPurchaseChecker(baseContext)
						.isPurchased(
								PageExtra.getUid(), bookId)
						&& hasPermission && firstLoad) {// 如果是购买用户,且是首次加载
					// 采集错题
					showSaveErrorTip();
					firstLoad = false;
				}
			} else {// 特定来源, 显示回收按钮
				// The title bar's right button is set up once and kept; later passes only update
				// its visibility.
				if (recycleButton == null) {
					recycleButton = (ImageView) rootView
							.findViewById(R.id.public_title_right_button);
					recycleButton
							.setImageResource(R.drawable.title_btn_delete_normal);
					recycleButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showRecycleDialog();
						}
					});
				}
				// 已提交且允许回收时才显示
				if (isCommitted && allowRecycle) {
					recycleButton.setVisibility(View.VISIBLE);
				} else {
					recycleButton.setVisibility(View.GONE);
				}
			}
			firstLoad = false;
		} else if (!isCommitted) {
			// 没有提交, 则显示的是做题情况
			int totalQuesCount = 0;
			int doneCount = 0;
			int undoneCount = 0;

			// Counts every item across all groups; state 0 is undone and any other state is done.
			// Two groups of 3 and 2 items with one state-0 item give a total of 5, undone 1 and
			// done 4.
			for (AnswerCardGroup group : groups) {
				for (AnswerCardItem item : group.getItems()) {
					totalQuesCount++;
					if (item.getState() == 0)
						undoneCount++;
				}
			}
			doneCount = totalQuesCount - undoneCount;
			doneText.setText("已做：" + doneCount + "道");
			undoneText.setText("未做：" + undoneCount + "道");
			commitContainer.setVisibility(View.GONE);
			cardContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onBack();
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCommit();
			}
		});
	}

	@Override
	public void D() {
		super.D();
	}

	/**
	 * 显示答题卡明细
	 */
	public void showCardList(ArrayList<AnswerCardGroup> questionGroups) {
		// The adapter is built once with shouldShowCard and isCommitted as they are at that
		// moment; later calls only replace its data, so later changes to those flags do not reach
		// it.
		if (cardAdapter == null) {
			cardAdapter = new AnswerCardAdapter(baseActivity,
					shouldShowCard, isCommitted, questionGroups, cardItemListener);
			cardList.setAdapter(cardAdapter);
		} else {
			cardAdapter.setData(questionGroups);
		}
	}

	@Override
	public void i() {
		super.i();
		// The Fragment field is looked up by the name D; if no such field exists or it cannot be
		// set, a RuntimeException ends the call.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("D");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 显示采集错题
	 */
	private void showSaveErrorTip() {
		// The preference is checked again at display time, and nothing is shown without mistakes.
		if (hasErrorQues && AppPreference.getInstance().isSaveErrorEnabled()) {
			// A ViewStub can be inflated only once, so later calls reuse saveErrorView and just
			// make it visible.
			if (saveErrorView == null) {
				ViewStub saveErrorStub = (ViewStub) rootView
						.findViewById(R.id.save_error_stub);
				saveErrorView = saveErrorStub.inflate();
			} else {
				saveErrorView.setVisibility(View.VISIBLE);
			}
			if (saveErrorAnimator == null) {
				// The alpha animation from 1 to 0 is created once for saveErrorView and then
				// reused.
				saveErrorAnimator = i
						.a(saveErrorView,
								"alpha", new float[]{1.0f, 0});
			}
			saveErrorAnimator.b(3000);
			saveErrorAnimator.e(1000);
			saveErrorAnimator.a(new com.a.a.b_2() {

				@Override
				public void a(com.a.a.a_2 animation) {
					super.a(animation);
					// Hiding the view here means the next showing starts from GONE and is made
					// visible again above.
					saveErrorView.setVisibility(View.GONE);
				}

			});
			saveErrorAnimator.a();
		}
	}

	/**
	 * 显示回收对话框
	 */
	private void showRecycleDialog() {
		ExamBaseDialogFragment dialogFragment = new ExamBaseDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_support_night_mode", true);
		dialogFragment.g(bundle);
		dialogFragment.setTitle("提示", 0);
		dialogFragment.setMessage("是否将全部正确题目放入回收站？", 0);
		dialogFragment.setPositiveText("确定", 0);
		dialogFragment.setNegativeText("取消", 0);
		dialogFragment.setDialogListener(new DialogListener() {

			@Override
			public void onConfirm() {
				// Confirming starts the recycle; cancel and dismiss do nothing.
				recycleCorrectQuestions();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onDismiss() {

			}
		});
		dialogFragment.a(p()
				.g(), "addRecycleDialog");
	}

	/**
	 * 回收正确题目
	 */
	private void recycleCorrectQuestions() {
		// Without a network only a toast is shown and nothing is sent.
		if (NetUtil.isNetworkAvailable(baseContext)) {
			// The questions come from listener.getQuestions(), and the task reports one boolean
			// for the whole batch.
			new AnswerSubmitTask(listener.getQuestions(),
					new AnswerSubmitTask.Callback() {

						@Override
						public void onResult(boolean result) {
							// The result can arrive after p() has become null; the toast is
							// skipped then, because it needs p()'s application context.
							if (p() == null) {
								return;
							}
							Toast.makeText(
									p()
											.getApplicationContext(),
									"操作" + (result ? "成功" : "失败"),
									Toast.LENGTH_SHORT).show();
						}
					}).start();
		} else {
			Toast.makeText(baseContext, R.string.please_online_fault, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void g() {
		super.g();
		// p() is cast to ExamExerciseAct, so the host must be that activity; both its night mode
		// and com.d.a.b_2.a().c() must hold before A() is passed on.
		if (((ExamExerciseAct) p())
				.isNightModeEnabled() && com.d.a.b_2.a().c()) {
			com.d.a.b_2.a().a(A());
		}
	}
}
