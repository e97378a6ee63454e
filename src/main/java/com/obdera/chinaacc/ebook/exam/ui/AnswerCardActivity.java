/*
 * Shows an answer card for the questions passed in by intent, with a summary of elapsed time,
 * correct and wrong counts and correct rate. init reads the intent extras and preferences into
 * fields. findViews binds the views, shows or hides the head and foot by fromType, and fills the
 * summary from those fields. handleMessage then groups the questions by type on a background
 * thread into parts for the list adapter. The caller learns the user's choice through setResult:
 * 11 to close, 13 to view the analysis, and 12 with the tapped position.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.exam.adapter.AnswerCardAdapter;
import com.obdera.chinaacc.ebook.exam.db.entity.PaperPart;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.ExamTimer;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AnswerCardActivity extends AppBaseActivity {
	/**
	 * These are the values compared against fromType; only FROM_COMMIT shows the head and foot
	 * containers.
	 */
	public static final int FROM_CHECK = 1;
	public static final int FROM_COMMIT = 2;
	/**
	 * Counted once by initView from each question's commitPaperState: 3 counts as correct and 4 as
	 * wrong.
	 */
	private int currect_cnt = 0;
	private int error_cnt = 0;
	private AnswerCardAdapter adapter;
	
	private ListView lv_answercard;
	private ArrayList<QuestionBean> questions;
	private long timeInSec;
	private ImageView btn_finish;
	private TextView exam_time,exam_currect_cnt_tv,exam_error_cnt_tv,exam_currect_rate_tv,exam_done_tip;
	/**
	 * A whole percent, truncated rather than rounded, computed in initView.
	 */
	private int currect_rate;
	private Button btn_check_analysis;
	/**
	 * Static, so every instance shares it; init overwrites it from the launching intent.
	 */
	public static int fromType;
	private String uid;
	private boolean isAutoRecord;
	private String ebookID;
	private boolean isFromMyQues;
	private LinearLayout ll_foot_container,ll_head_container;
	
	/**
	 * Groups questions by questionType in a LinkedHashMap, so parts follow the order in which each
	 * type first appears. For example, types A, B, A give part A [q1, q3] and then part B [q2]. A
	 * null or empty list yields no parts.
	 */
	protected void loadDataToSetUpUI() {
		new AsyncTask<Void, Void, ArrayList<PaperPart>>() {
			private ProgressDialog pd;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<PaperPart> doInBackground(Void... params) {
				ArrayList<PaperPart> parts = new ArrayList<PaperPart>();

				ArrayList<QuestionBean> myQuizList =  questions;
				LinkedHashMap<String,ArrayList<QuestionBean>> partmap  = new LinkedHashMap<String, ArrayList<QuestionBean>>();
				if(myQuizList!=null&&!myQuizList.isEmpty()){
					for(QuestionBean q:myQuizList){
						String partID = q.questionType;
						if(partmap.containsKey(partID)){
							ArrayList<QuestionBean> quizList = partmap.get(partID);
							quizList.add(q);
						}else{
							ArrayList<QuestionBean> quizList = new ArrayList<QuestionBean>();
							quizList.add(q);
							partmap.put(partID, quizList);
						}
					}
				}
				Set<Map.Entry<String, ArrayList<QuestionBean>>> entrySet = partmap.entrySet();
				for(Map.Entry<String, ArrayList<QuestionBean>> e: entrySet){
					PaperPart part = new PaperPart();
					part.setPartName(e.getKey());
					part.questionBeans = e.getValue();
					parts.add(part);
				}
				

				return parts;
			}

			@Override
			protected void onPostExecute(ArrayList<PaperPart> result) {
				// The adapter is set only when at least one part exists, so an empty question list
				// leaves the ListView without an adapter.
				if (result != null && result.size() > 0) {
					adapter = new AnswerCardAdapter(AnswerCardActivity.this,
							result);
					lv_answercard.setAdapter(adapter);

				}

			}
		}.execute();
	}
	
	/**
	 * Both buttons return the launching intent unchanged as the result data, then finish; the base
	 * onClick still runs afterwards for every view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exam_title_button:
			setResult(11,getIntent());
			finish();
			break;
		case R.id.btn_check_analysis:
			setResult(13,getIntent());
			finish();
			break;
		}
		super.onClick(v);
	}
	/**
	 * Called with a question's position; the position rides back to the caller as an extra on
	 * result code 12.
	 */
	public void backTargetQuestion(int position){
		setResult(12,getIntent().putExtra("position", position));
		finish();
	}
	
	/**
	 * The parameter shadows the static field of the same name; any value other than FROM_COMMIT
	 * hides both containers.
	 */
	private void changeCardType(int fromType) {
		if(fromType==FROM_COMMIT){
			ll_foot_container.setVisibility(View.VISIBLE);
			ll_head_container.setVisibility(View.VISIBLE);
		}else{
			ll_foot_container.setVisibility(View.GONE);
			ll_head_container.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_answercard);		
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		// The default of 1 equals FROM_CHECK, so the summary head and foot stay hidden unless the
		// caller asks for the commit view.
		fromType = intent.getIntExtra("fromType", 1);
		// Null when the extra is absent; initView and the background grouping both check for null
		// before use.
		questions = (ArrayList<QuestionBean>)intent.getSerializableExtra("questions");
		timeInSec = intent.getLongExtra("timeInSec",0);
		ebookID = intent.getStringExtra("ebookID");
		uid = Preference.getInstance().readUID();
		isAutoRecord = Preference.getInstance().readIsAutoCollectMistake();
		isFromMyQues = intent.getBooleanExtra("isFromMyQues", false);
	}

	@Override
	protected void findViews() {
		lv_answercard = (ListView)findViewById(R.id.lv_answercard);
		btn_finish = (ImageView)findViewById(R.id.exam_title_button);
		btn_check_analysis = (Button)findViewById(R.id.btn_check_analysis);
		exam_time = (TextView)findViewById(R.id.exam_time);
		exam_currect_cnt_tv = (TextView)findViewById(R.id.exam_currect_cnt);
		exam_error_cnt_tv = (TextView)findViewById(R.id.exam_error_cnt);
		exam_currect_rate_tv = (TextView)findViewById(R.id.exam_currect_rate);
		exam_done_tip = (TextView)findViewById(R.id.exam_done_tip);
		ll_foot_container = (LinearLayout)findViewById(R.id.ll_foot_container);
		ll_head_container = (LinearLayout)findViewById(R.id.ll_head_container);
		
		// Must follow the findViewById calls, because it touches both containers, and it relies on
		// init having already set fromType.
		changeCardType(fromType);
		
		// Runs last, because it writes into the TextViews bound above and reads the fields filled
		// by init.
		initView();
	}
	private void initView() {
		
		if(questions!=null&&!questions.isEmpty()){
			for(QuestionBean qb:questions){
				// States other than 3 and 4 count toward neither total, so correct plus wrong can
				// be less than the question count.
				int commitPaperState = qb.getCommitPaperState();
				if(commitPaperState==3){
					currect_cnt++;
				}else if(commitPaperState==4){
					error_cnt++;
				}
			}
			// Uses float division, so 7 correct of 9 gives 0.7777778 × 100 = 77.77778, cast to 77.
			currect_rate = (int) ((currect_cnt*1.0f)/questions.size()*100);
		}
		
		
		exam_time.setText(ExamTimer.parseTime(timeInSec));
		exam_currect_cnt_tv.setText(currect_cnt+"题");
		exam_error_cnt_tv.setText(error_cnt+"题");
		exam_currect_rate_tv.setText(currect_rate+"%");
		
		// The tip depends on whether the source is the question bank, whether the book was bought,
		// and the auto-collect preference; three of the four outcomes hide or reword it.
		if(!isFromMyQues){
			// This bookshelf lookup runs on the calling thread while the views are being set up.
			boolean selectBookShop = new BookshelfService(mContext).selectBookShop(uid, ebookID);
			 if(!selectBookShop){//未购买
				 exam_done_tip.setText("购买书籍后,将可以自动记录错题,巩固练习.");
			 }else{
				 if(!isAutoRecord){//购买后的关闭事件
					 exam_done_tip.setVisibility(View.GONE);
				 }else{//购买后并且没有关掉
					 exam_done_tip.setText("错题已添加至\"我的题库\",便于您复习");
				 }
			 }
		}else{//从我的题库来的就不提示了
			exam_done_tip.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void setListeners() {
		btn_finish.setOnClickListener(this);
		btn_check_analysis.setOnClickListener(this);
	}
	@Override
	protected void handleMessage() {
		// Starts the background grouping that fills the list once the views exist.
		loadDataToSetUpUI();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}
}
