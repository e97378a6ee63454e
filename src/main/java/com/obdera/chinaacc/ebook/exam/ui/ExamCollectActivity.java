/*
 * An activity that shows the user's favorited exam questions one per page in a ViewFlow, where the
 * user can show or hide a question's analysis and remove it from the favorites. handleMessage
 * starts loading: it shows a progress dialog and runs a background thread that builds QuestionBean
 * objects from ExamService and ExamQuesTypeService. The thread posts the list as message 403, and
 * the main-thread handler puts it into a PaperAdapter. currentPosition follows the visible page
 * through the switch listener and is shared by the analysis toggle, the unfavorite action and the
 * first- and last-page swipe toasts. isSwitchOver blocks both actions while a page is still
 * scrolling.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.exam.adapter.PaperAdapter;
import com.obdera.chinaacc.ebook.exam.db.ExamQuesTypeService;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.view.ViewFlow;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ExamCollectActivity extends ExamFaqActivity {

	private RelativeLayout examCollect;
	private TextView head_title;
	private Button back;
	private ProgressDialog pd;
	/**
	 * Set to this in init, so it is null until init has run.
	 */
	private ExamCollectActivity context;
	private ModelApplication app;
	private RadioGroup rg_switch;
	private ViewFlow viewflow;
	private LinearLayout analysis;
	private TextView cancel;

	/**
	 * Index into questions of the page on screen. It is updated by onSwitched, reset to 0 after
	 * loading and stepped back by cancelCollect.
	 */
	private int currentPosition;
	private PaperAdapter adapter;
	/**
	 * Starts empty and is replaced as a whole when message 403 arrives.
	 */
	private List<QuestionBean> questions = new ArrayList<QuestionBean>();
	
	/**
	 * Page width that isSwitchOver uses to tell a settled page from a scroll in progress; set in
	 * init.
	 */
	private int screenWidth;
	
	/**
	 * Created while the field is initialized, so messages are handled on the looper of the thread
	 * that builds the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 403: // 获取收藏信息
				cancelDialog();
				// The list may be empty but not null here, because the loading thread always sends
				// a list it created.
				questions = (List<QuestionBean>) msg.obj;
				if (questions == null || questions.size() == 0) {
					viewflow.setVisibility(View.INVISIBLE);
					AppUtil.showToast(context, R.drawable.tips_error, R.string.exampager_exam8);
				} else {
					adapter = new PaperAdapter(context, questions, 1);
					viewflow.setAdapter(adapter);
					// A freshly loaded list always starts on its first page.
					currentPosition = 0;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 创建试卷内容
	 */
	private void createExamPageData() {
		showDialog();
		getCollectByAllUid();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 点击查看答案
	 */
	private void showExamAnalysis() {
		// The checks run in order: an empty list first, then a page still scrolling, and only then
		// is the analysis flag toggled.
		if (questions == null || questions.size() == 0) {
			AppUtil.showToast(context, R.drawable.tips_error, R.string.exampager_exam8);
		} else if (!isSwitchOver()) { // 是否切题完毕
			AppUtil.showToast(context, R.drawable.tips_smile, R.string.exampager_exam1); // 切换完毕后，才点答案有效
		} else {
			QuestionBean bean = (QuestionBean)adapter.getItem(currentPosition);
			// The adapter redraws after the flag flips, so a second tap hides the analysis again.
			bean.isShowAnalysis = !bean.isShowAnalysis; // 是否显示解析
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.analysis:
			showExamAnalysis();
			break;
		case R.id.cancle_collect:
			cancelCollect();
			break;
		case R.id.head_left:
			finish();
			context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
			break;
		}
		// The base class still receives every click after the local handling above.
		super.onClick(v);
	}
	
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, compared with the position at ACTION_UP to
	 * detect a swipe.
	 */
	float x, y;
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				x = ev.getRawX();
				y = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// A swipe counts when it moves farther than half the screen width and less than 30
				// px vertically. On a 1080 px screen xStandard is 540, so a touch that goes down
				// at x 100 and up at x 700 (a 600 px move) on the first page shows the "first
				// question" toast.
				int xStandard = 0;
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					Point outSize = new Point();
					try {
						getWindowManager().getDefaultDisplay().getRealSize(outSize);
						xStandard = outSize.x / 2;
					} catch (NoSuchMethodError e) {
						e.printStackTrace();
						Logger.i("error", "it can't work");
					}
				} else {
					DisplayMetrics localDisplayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
					xStandard = localDisplayMetrics.widthPixels / 2;
				}

				if (questions != null && !questions.isEmpty() && currentPosition == 0) {
					if (ev.getRawX() - x > xStandard && Math.abs(ev.getRawY() - y) < 30) {
						AppUtil.showToast(context, R.drawable.tips_smile, R.string.exam_now_first);
					}
				}

				if (questions != null && !questions.isEmpty() && currentPosition == questions.size() - 1) {
					if (x - ev.getRawX() > xStandard && Math.abs(ev.getRawY() - y) < 30) {
						AppUtil.showToast(context, R.drawable.tips_smile, R.string.exam_now_end);
					}
				}
				break;
			default:
				break;
		}
		// The event is always passed on, so the ViewFlow still scrolls; the toasts only inform the
		// user.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据用户查询试卷的信息
	 */
	private void getCollectByAllUid() {
		// The result list is built on this thread and handed over with message 403, which is sent
		// on both paths, so the progress dialog is always cancelled.
		new Thread() {
			public void run() {
				List<QuestionBean> loaded = new ArrayList<QuestionBean>();
				ExamService examService = new ExamService(context);
				// Favorites are looked up by the uid held in PageExtra, the same uid cancelCollect
				// uses to delete them.
				ArrayList<String> qualists = examService.getCollectByUid(PageExtra.getUid());
				if (qualists == null || qualists.size() == 0) {
					handler.obtainMessage(403, loaded).sendToTarget();
				} else {
					// 收藏
					ExamQuesTypeService questypes = new ExamQuesTypeService();
					int len = qualists.size();

					for (int i = 0; i < len; i++) {
						String questionID = qualists.get(i);
						Question question = examService.getQuestion(questionID);
						// The question type is found from the type id, as a string, and the view
						// type; its paper type name goes into the bean.
						QuesType qt = questypes.query(question.getQuesTypeID() + "", question.getQuesViewType());
						// The loop index i is passed as the bean's position in the list.
						QuestionBean bean = new QuestionBean(question, examService, PageExtra.getUid(), i,
								qt.getPaperTypeName(), false);
						loaded.add(bean);
					}
					handler.obtainMessage(403, loaded).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 功能：取消收藏
	 */
	private void cancelCollect() {
		if (questions == null || questions.size() == 0) {
			AppUtil.showToast(context, R.drawable.tips_smile, R.string.exam_no_item);
		} else if (!isSwitchOver()) {// 是否切换完毕
			AppUtil.showToast(context, R.drawable.tips_smile, R.string.exampager_exam1); // 切换完毕后才有意义
		} else {
			// The favorite is deleted from storage first, then the bean is marked as not a
			// favorite and removed from the in-memory list.
			QuestionBean bean = questions.get(currentPosition);
			ExamService es = new ExamService(this);
			es.deleteFavorite(bean.questionId, PageExtra.getUid());
			bean.isFav = false;
			AppUtil.showToast(context, R.drawable.icon_cancel_collect, R.string.exampager_exam2);
			questions.remove(bean);
			// Stepping back keeps the index valid after the removal: with 3 items and position 2,
			// removing leaves 2 items at position 1. At position 0 the page only redraws, and if
			// no items remain the ViewFlow is hidden.
			if (currentPosition > 0) {
				currentPosition--;
				viewflow.setSelection(currentPosition);
			} else {
				adapter.notifyDataSetChanged();
				if (questions.isEmpty()) {
					viewflow.setVisibility(View.INVISIBLE);
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.exampager_exam3);
				}
			}
		}
	}

	private void showDialog() {
		// The dialog is built on mContext, which this class does not set, wrapped in the Holo
		// light dialog theme.
		pd = new ProgressDialog(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
		pd.setMessage("正在加载收藏题目信息...");
		pd.show();
	}

	private void cancelDialog() {
		// The null check covers a cancel that runs before showDialog has created the dialog.
		if (pd != null) {
			pd.cancel();
		}
	}

	private boolean isSwitchOver() { // 判断是否翻页（切换到下一题）是否结束
		boolean isOver = true;
		int curX = viewflow.getScrollX();
		// A page has settled when scrollX is a whole multiple of the page width. With a width of
		// 1080, scrollX 2160 counts as settled and 1500 as still scrolling.
		if ((curX % screenWidth) != 0) {
			isOver = false;
		}
		return isOver;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_exam_collect);
	}

	@Override
	protected void init() {
		app = (ModelApplication) getApplication();
		context = this;
		Preference.getInstance().writeExamTextColor(false);
		// Read once in init, so isSwitchOver uses this width until the activity is created again.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	protected void findViews() {
		viewflow = (ViewFlow) findViewById(R.id.viewFlipper);
		analysis = (LinearLayout) findViewById(R.id.analysis);
		cancel = (TextView) findViewById(R.id.cancle_collect);
		back = (Button) findViewById(R.id.head_left);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("试题收藏");
		examCollect = (RelativeLayout) findViewById(R.id.exam_collect_main);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void setListeners() {
		analysis.setOnClickListener(this);
		cancel.setOnClickListener(this);
		back.setOnClickListener(this);
		viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				// Keeps currentPosition in step with the page on screen after every swipe or
				// programmatic selection.
				currentPosition = position;
			}
		});
	}

	@Override
	protected void handleMessage() {
		// Loading is started from this base-class hook.
		createExamPageData();
	}

	@Override
	public void onBackPressed() {
		// If the askView overlay is attached, Back removes it and the activity stays open.
		if (askView != null && askView.getParent() != null) {
			rootView.removeView(askView);
			askView = null;
		} else {
			super.onBackPressed();
			context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
		}
	}
	
	public void move2NextExamPage(){
		// On the last question nothing happens, so the flow never snaps past the end.
		if(currentPosition != questions.size() -1){
			viewflow.autoSnapToNextScreen();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are removed, so a late 403 from the loading thread is not handled after
		// the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
