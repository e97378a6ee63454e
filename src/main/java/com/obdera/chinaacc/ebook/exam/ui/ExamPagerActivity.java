/*
 * Runs a paged exam session. It reads the book, chapter, section and paper ids from the launching
 * intent, asks QuestionGetter for the questions, and shows them one per page in a ViewFlow through
 * PaperAdapter. QuestionGetter reports back through onGetQuesSuc, which stores the list and posts
 * message 403 to handler; there the elapsed-time counter starts and the adapter is installed. The
 * static ChoiceAdapter.isCommit flag is reset in init and set at hand-in, and it decides whether
 * leaving and handing in need a confirmation. Results from AnswerCardActivity return through
 * onActivityResult, and onDestroy stops the timer, unregisters the time receiver and commits
 * pending favourites.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.exam.adapter.ChoiceAdapter;
import com.obdera.chinaacc.ebook.exam.adapter.PaperAdapter;
import com.obdera.chinaacc.ebook.exam.core.FavQuestionCommiter;
import com.obdera.chinaacc.ebook.exam.core.Item;
import com.obdera.chinaacc.ebook.exam.core.MisQuestionCommiter;
import com.obdera.chinaacc.ebook.exam.core.QuesCommitRequest;
import com.obdera.chinaacc.ebook.exam.core.QuestionGetter;
import com.obdera.chinaacc.ebook.exam.core.QuestionGetterRequst;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.ExamTimer;
import com.obdera.chinaacc.ebook.exam.util.TimeReceiver;
import com.obdera.chinaacc.ebook.exam.view.CommitDialog;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;
import com.obdera.chinaacc.ebook.exam.view.ViewFlow;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.view.dialog.Effectstype;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnTouchListener to highlight menu items while pressed, and implements the getter and
 * favourite callbacks so that network results arrive in onGetQuesSuc, onGetQuesFal, onCollectSucc
 * and onCollectFail.
 */
@SuppressLint("NewApi")
public class ExamPagerActivity extends ExamFaqActivity implements View.OnTouchListener,
        QuestionGetter.QuestionGetterCallback, FavQuestionCommiter.FavQuesCommiterCallback {
    /**
     * Index of the page on screen. It is written by onSwitched, move2NextExamPage,
     * moveTargetExamPage and onActivityResult, and read to pick the question for analysis, asking
     * and the edge-swipe checks.
     */
    private int currentPosition = 0;
    private PaperAdapter adapter;
    public ViewFlow viewflow;
    /**
     * Same object as this, kept as the Context for toasts and dialogs inside anonymous classes.
     */
    private ExamPagerActivity context;
    private LinearLayout ll_menu_content;
    private LinearLayout collect;
    private LinearLayout analysis;
    private LinearLayout answer_card;
    private LinearLayout commit_paper;
    private LinearLayout ask;
    private boolean isOpenMenu;
    private ImageView collect_img;
    private TextView collect_tv;
    private ImageView exam_title_button;
    private TextView exam_title_index;
    private TextView exam_title_pagesum;
    private TextView exam_title_questype;
    
    private ProgressDialog pd;
    /**
     * Null until onGetQuesSuc fills it, so the menu handlers check for null or empty before using
     * it.
     */
    private List<QuestionBean> questions;
    /**
     * Session bookkeeping for favourite toggles. collectQuestions holds questions newly marked and
     * collectQuestionsDel holds those unmarked. onCollectSucc moves a question between them, so
     * marking and then unmarking cancel out. getData recreates both lists.
     */
    private List<QuestionBean> collectQuestions, collectQuestionsDel;
    
    private ModelApplication app;
    
    private TextView titleTime;// 考试时间
    private String uid = null;
    private String paperId = null;
    private String questionID = null;
    
    /**
     * Elapsed exam time, raised by one on each EXAM_TIMER_MSG and passed to AnswerCardActivity at
     * hand-in.
     */
    private long timeInSec;// 考试时间秒数
    private Dialog commitDialog;// 答题卡对话框
    
    /**
     * Taken in init from getDefaultDisplay().getWidth(). isSwitchOver treats a scroll offset that
     * is a whole multiple of this width as a settled page.
     */
    private int screenWidth;// 屏幕宽度
    
    private FavQuestionCommiter favQuestionCommiter;
    private QuestionGetter quesGetter;
    /**
     * Read from Preference in onResume, so a setting changed elsewhere applies on return.
     * uploadMisQues checks it at hand-in.
     */
    private boolean isAutoCollectMistake;
    private ExamTimer examTimer;
    private NiftyDialogBuilder dialogBuilder;
    private TimeReceiver receiver;
    private TimeReceiver.DateChangeListener dateChangeListener;
    /**
     * Created without a looper argument while the activity is constructed, so it is bound to the
     * thread that builds the activity. onGetQuesSuc posts here so the view work runs on that
     * thread. After the switch, hideUploadingPd runs for every message except the empty-paper
     * branch of 403, which returns after finish().
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_INTERNET:
                    AppUtil.showToast(context, R.drawable.tips_error, R.string.please_online_fault);
                    break;
                case NO_QUESTION_IDS:// 数据错误，没有试题ID的集合
                    // pd is created only by showDialog, so it may be null here; the check stops
                    // cancel from being called on null.
                    if (pd != null) pd.cancel();
                    AppUtil.showToast(context, R.drawable.tips_warning, R.string.exampager_exam5);
                    break;
                case 400:
                    if (pd != null) pd.cancel();
                    AppUtil.showToast(context, R.drawable.tips_error, R.string.exampager_exam4);
                    break;
                case 402:// 连接异常
                    if (pd != null) pd.cancel();
                    AppUtil.showToast(getApplicationContext(), R.drawable.tips_warning, R.string.please_online_fault);
                    break;
                case ExamTimer.EXAM_TIMER_MSG:// 定时器
                    timeInSec++;
                    titleTime.setText(ExamTimer.parseTime(timeInSec));
                    break;
                case 333:
                    // Toast duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(context, "云端删除失败", 1).show();
                    break;
                // Posted by onGetQuesSuc after the questions field has been set.
                case 403:// 获取试题成功
                    
                    hideZBDialog();
                    // 打开计时器
                    examTimer = ExamTimer.getInstance(1000, handler);
                    examTimer.start();
                    if (questions != null && questions.size() != 0) {// 有试题的情况
                        // Total page count in the title, for example "25" for a 25-question paper.
                        exam_title_pagesum.setText(new StringBuilder(String.valueOf(questions.size())).toString());
                        // Each PaperAdapter built in this class is given the same third argument,
                        // 2, so rebuilt adapters match this first one.
                        adapter = new PaperAdapter(ExamPagerActivity.this, questions, 2);
                        viewflow.setAdapter(adapter);
                    } else {// 没有试题的情况
                        // A null or empty list ends the activity, and the return skips
                        // hideUploadingPd.
                        AppUtil.showToast(context, R.drawable.tips_error, R.string.exam_no_item);
                        finish();
                        return;
                    }
                    break;
                default:
                    break;
            }
            hideUploadingPd();
        }
    };
    
    private QuesCommitRequest quesCommitRequest;
    private LinearLayout ll_progress;
    private TextView tv_loading_text;
    private ImageView iv_loading;
    
    /** 数据库服务 */
    private ExamMyQuesService examMyQuesService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void init() {
        context = this;
        // The flag is static and shared with ChoiceAdapter, so its value outlives the activity.
        // Resetting it here makes each new session start as not handed in.
        ChoiceAdapter.isCommit = false;
        WindowManager wm = this.getWindowManager();
        // Used as the divisor in isSwitchOver, so it must be set before any menu click checks the
        // page position.
        screenWidth = wm.getDefaultDisplay().getWidth();
        // 设置标题的颜色
        Preference.getInstance().writeExamTextColor(true);
        app = (ModelApplication) getApplication();
        Intent intent = getIntent();
        // 获取传递过来的数据
        uid = PageExtra.getUid();
        // A null or empty uid becomes "0". That value is passed to the getter, the commiters and
        // the local database lookup, while collectQuestion still reads PageExtra.getUid()
        // directly.
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        }
        // ebookID, chapterID, sectionID, subjectName and sectionName are not declared in this
        // class; they are inherited from the parent activity and filled here.
        ebookID = intent.getStringExtra("ebookID");
        paperId = intent.getStringExtra("paperID");
        questionID = intent.getStringExtra("questionID");
        chapterID = intent.getStringExtra("chapterID");
        sectionID = intent.getStringExtra("sectionID");
        subjectName = intent.getStringExtra("subjectName");
        sectionName = intent.getStringExtra("sectionName");
        examMyQuesService = new ExamMyQuesService(this);
        quesCommitRequest = new QuesCommitRequest(this);
        // Its callback is attached in setListeners. onDestroy hands it the request so that pending
        // favourites are committed.
        favQuestionCommiter = new FavQuestionCommiter();
    }
    
    @Override
    protected void onDestroy() {
        // Releases the receiver registered in initData, so this teardown depends on initData
        // having run.
        receiver.removeDateChangeListener(dateChangeListener);
        unregisterReceiver(receiver);
        super.onDestroy();
        if (pd != null) {// 关闭进度框
            pd.cancel();
            pd = null;
        }
        // Sends the accumulated favourite changes under the resolved uid as the screen goes away.
        favQuestionCommiter.commitFavQues(quesCommitRequest, uid);
        // 取消计时器
        if (examTimer != null) {
            examTimer.stop();
        }
        if (dialogBuilder != null) {
            // Clears the static NiftyDialogBuilder.instance as well as the local reference, so
            // neither keeps a builder created for this activity.
            NiftyDialogBuilder.instance = null;
            dialogBuilder = null;
        }
    }
    
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared on ACTION_UP to detect a horizontal
     * swipe.
     */
    float x;
    float y;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getRawX();
                y = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:// 表示触屏结束
            {
                // The threshold is half the screen width. It stays 0 if getRealSize throws
                // NoSuchMethodError, and then any horizontal move in the checked direction passes
                // the width test.
                int screenw = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Display display = getWindowManager().getDefaultDisplay();
                    Point outSize = new Point();
                    try {
                        display.getRealSize(outSize);
                        screenw = outSize.x / 2;
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                        Logger.i("error", "it can't work");
                    }
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    display.getMetrics(dm);
                    screenw = dm.widthPixels / 2;
                }
                // 第一页
                if ((questions != null && !questions.isEmpty())
                        && (currentPosition == 0 && ((ev.getRawX() - x) > screenw) && Math.abs(ev.getRawY() - y) < 30)) {
                    AppUtil.showToast(context, R.drawable.tips_smile, R.string.exam_now_first);
                }
                // 最后一页
                if ((questions != null && !questions.isEmpty())
                        && (currentPosition == (questions.size() - 1))
                        && ((x - ev.getRawX()) > screenw && Math.abs(ev.getRawY() - y) < 30)) {
                    AppUtil.showToast(context, R.drawable.tips_smile, R.string.exam_now_end);
                    showCommitDialog();
                }
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        // Starts the question request and the loading overlay. The listener built next has an
        // empty onDateChange.
        getData();
        // 开场就注册
        receiver = new TimeReceiver();
        dateChangeListener = new TimeReceiver.DateChangeListener() {
            @Override
            public void onDateChange(String dateInfo) {
            
            }
        };
        receiver.setDateChangeListener(dateChangeListener);
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, as done here;
        // onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
    }
    
    @Override
    public void onClick(View v) {
        // Branches that do not return early end in super.onClick, so the parent activity also
        // handles the same view.
        switch (v.getId()) {
            case R.id.collect:
                if (questions == null || questions.isEmpty())
                    return;
                // Refused while the ViewFlow is still scrolling, so the action applies to the page
                // actually shown; collectQuestion repeats this test.
                if (isSwitchOver()) {
                    //异步收藏更新问题
                    collectQuestion();
                } else {// 操作频繁提示
                    AppUtil.showToast(context, R.drawable.tips_smile, R.string.exampager_exam1);
                    return;
                }
                break;
            case R.id.analysis:// 解析
                showExamAnalysis();
                break;
            case R.id.answer_card:// 答题卡
                if (questions == null || questions.isEmpty()) {
                    return;
                }
                // Reuses the launch intent, so its extras such as ebookID and paperID reach
                // AnswerCardActivity along with the question list. Request code 1 brings the
                // result back through onActivityResult.
                Intent intent = getIntent();
                intent.setClass(this, AnswerCardActivity.class);
                intent.putExtra("questions", (ArrayList<QuestionBean>) questions);
                // The answer card opens in commit mode once the paper has been handed in, and in
                // check mode before that.
                int fromType = ChoiceAdapter.isCommit ? FROM_COMMIT : FROM_CHECK;
                intent.putExtra("fromType", fromType);
                startActivityForResult(intent, 1);
                break;
            case R.id.commit_paper:// 提交试卷
                commitQuestion();
                break;
            case R.id.exam_title_button:
                // After hand-in the title button exits at once. Before hand-in the user must
                // confirm leaving, and only the second dialog button finishes the activity.
                if (ChoiceAdapter.isCommit) {// 已经交卷就退出
                    finish();
                    return;
                } else {// 提示对话框
                    dialogBuilder = NiftyDialogBuilder.getInstance(this);
                    dialogBuilder.withBackGroundImage(R.drawable.dialog_bg).isCancelableOnTouchOutside(false)
                            .withTitle("温馨提示").withTitleColor(Color.BLACK).withMessage("您还没有交卷，不继续做了？")
                            .withMessageColor("#50A0B8")
                            .withIcon(getResources().getDrawable(R.drawable.notify_dialog))
                            .isCancelableOnTouchOutside(true).withDuration(500)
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
            // 添加到我的提问
            case R.id.ask:
                if (questions == null || questions.isEmpty())
                    return;
                if (isSwitchOver()) {
                    bean = questions.get(currentPosition);
                    // 显示对话框
                    showAskDialogActivity();
                } else {
                    AppUtil.showToast(context, R.drawable.tips_smile, R.string.exampager_exam1);
                    return;
                }
                break;
        }
        super.onClick(v);
    }
    
    /**
     * 提交试卷
     */
    private void commitQuestion() {
        // Ignores an empty paper and answers a second hand-in with a toast; duration 0 is
        // Toast.LENGTH_SHORT.
        if (questions == null || questions.size() == 0) {// 没有问题不提交
            return;
        }
        // 判断是否已经提交这套试卷
        if (ChoiceAdapter.isCommit) {
            Toast.makeText(this, "您已经交过卷了!", 0).show();
        } else {
            showCommitPaperDiaglog();
        }
    }
    
    /**
     * 是否提交试卷对话框
     */
    private void showCommitPaperDiaglog() {
        // Confirmation for hand-in. The second button stops the timer and opens the answer card in
        // commit mode with the elapsed seconds. It then marks the paper handed in and uploads
        // mistakes.
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withBackGroundImage(R.drawable.dialog_bg).withTitle("温馨提示").withTitleColor(Color.BLACK)
                .withMessage("是否交卷?").withMessageColor("#50A0B8")
                .withIcon(getResources().getDrawable(R.drawable.notify_dialog)).isCancelableOnTouchOutside(true)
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
                        // examTimer is created in the 403 handler. This dialog is reached only
                        // through commitQuestion, which requires a non-empty question list.
                        examTimer.cancel();// 停止计时
                        Intent intent = getIntent();
                        intent.setClass(mContext, AnswerCardActivity.class);
                        intent.putExtra("questions", (ArrayList<QuestionBean>) questions);
                        intent.putExtra("fromType", FROM_COMMIT);
                        intent.putExtra("timeInSec", timeInSec);
                        intent.putExtra("ebookID", ebookID);
                        intent.putExtra("isFromMyQues", false);
                        startActivityForResult(intent, 1);
                        // Set after the answer card starts, so that on return this screen treats
                        // the paper as handed in: the title button finishes at once and
                        // showCommitDialog does nothing.
                        ChoiceAdapter.isCommit = true;
                        uploadMisQues();
                    }
                }).show();
    }
    
    /**
     * 上传错题
     */
    private void uploadMisQues() {
        // The upload depends on the preference read in onResume. It sends the whole question list
        // together with the chapter and section context.
        if (isAutoCollectMistake) {
            MisQuestionCommiter questionCommiter = new MisQuestionCommiter();
            questionCommiter.commitQuestion(quesCommitRequest, uid, ebookID, chapterID, sectionID, subjectName,
                    sectionName, questions);
        }
    }
    
    /**
     * 显示解析
     */
    private void showExamAnalysis() {
        // Toggles the analysis flag of the current question only and redraws through the adapter.
        // Like the other menu actions, it is blocked while the page is still scrolling.
        if (questions == null || questions.size() == 0) {
            
            AppUtil.showToast(context, R.drawable.tips_error, R.string.exam_no_item);
        } else {
            if (!isSwitchOver()) {
                AppUtil.showToast(context, R.drawable.tips_smile, R.string.exampager_exam1);
                return;
            }
            QuestionBean bean = questions.get(currentPosition);
            bean.isShowAnalysis = !bean.isShowAnalysis;
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 获取试卷
     * 
     */
    private void getData() {
        // Resets the favourite bookkeeping lists, then starts the request using SOURCE_TYPE from
        // the intent (0 when absent) and the ids read in init. The current questions value, null
        // on first load, is passed along. The answer arrives in onGetQuesSuc or onGetQuesFal.
        app = (ModelApplication) getApplication();
        collectQuestions = new ArrayList<QuestionBean>();
        collectQuestionsDel = new ArrayList<QuestionBean>();
        Intent intent = getIntent();
        int source_type = intent.getIntExtra(SOURCE_TYPE, 0);
        QuestionGetterRequst quesGetRequest = new QuestionGetterRequst(this);
        quesGetter = new QuestionGetter(this, quesGetRequest);
        quesGetter.setCallback(this);
        quesGetter.getQuestion(source_type, uid, ebookID, chapterID, sectionID, paperId, questionID, questions);
        // The loading overlay shown here is hidden in the 403 handler.
        showZBDialog();
    }
    
    /**
     * 移动到下一页
     * 
     */
    public void move2NextExamPage() {
        // Advances the index before the ViewFlow snaps. On the last question it offers hand-in
        // instead: with 10 questions, index 9 opens showCommitDialog.
        if (currentPosition != questions.size() - 1) {
            currentPosition++;
            viewflow.autoSnapToNextScreen();
        } else {
            showCommitDialog();// 显示提交对话框
        }
    }
    
    /**
     * 移动到选择的界面
     * 
     * @param target
     */
    public void moveTargetExamPage(int target) {
        // Rebuilds the adapter from the current list instead of scrolling, then selects target,
        // which must be a valid index into questions.
        if (questions == null || questions.size() == 0) {
            AppUtil.showToast(context, R.drawable.tips_error, R.string.exam_no_item);
        } else {
            adapter = new PaperAdapter(this, questions, 2);
            currentPosition = target;
            viewflow.setAdapter(adapter);
            viewflow.setSelection(target);
        }
    }
    
    public void showAllAnalysis() {
        // Flips each question's flag on its own rather than setting them all alike. If some
        // analyses are shown and others hidden, the shown ones become hidden and the hidden ones
        // become shown.
        for (QuestionBean bean : questions) {
            bean.isShowAnalysis = !bean.isShowAnalysis;
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 显示对话框
     */
    private void showDialog() {
        // Creates and shows the progress dialog once. While pd is non-null, further calls do
        // nothing; the handler or onDestroy cancels it.
        if (pd == null) {
            pd = new ProgressDialog(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
            pd.setMessage("正在加载题目信息...");
            pd.show();
        }
    }
    
    /**
     * 判断是否完成翻页动作
     * 
     * @return 是否正确翻完页
     */
    private boolean isSwitchOver() {
        // Example with screenWidth 1080: scrollX 2160 leaves remainder 0 (the third page has
        // settled) and returns true; scrollX 2000 leaves 920 and returns false.
        if ((viewflow.getScrollX() % screenWidth) == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 收藏题目
     */
    private void collectQuestion() {
        if (!isSwitchOver()) {// 判断是否翻页结束
            AppUtil.showToast(context, R.drawable.tips_smile, R.string.exampager_exam1);
            return;
        }
        // 判断是否购买
        boolean isBuy = new BookshelfService(mContext).selectBookShop(PageExtra.getUid(), ebookID);
        if (isBuy) {
            // Acts on bean, the question last set by onSwitched or by the ask button. The visible
            // change happens later, in onCollectSucc or onCollectFail.
            favQuestionCommiter.updateFavQues(quesCommitRequest, bean, uid, ebookID, chapterID, sectionID,
                    subjectName, sectionName);
        } else {
            Toast.makeText(mContext, R.string.please_buy_book, 0).show();
            Intent intentBuy = new Intent(this, ReadBuyActivity.class);
            intentBuy.putExtra("bookid", ebookID);
            startActivity(intentBuy);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored. RESULT_CODE_JUMP reopens the paper at the chosen page,
        // and RESULT_CODE_ANALYSIS turns on the analysis of every question and restarts at page 0.
        if (data != null) {
            switch (resultCode) {
            // 答题卡页面跳转回来的数据
                case RESULT_CODE_JUMP:// 跳转
                    int position = data.getIntExtra("position", 0);
                    currentPosition = position;
                    adapter = new PaperAdapter(this, questions, 2);// 重新加载
                    // The two-argument setAdapter opens the new adapter at the chosen question;
                    // for example, position 4 shows the fifth question.
                    viewflow.setAdapter(adapter, position);
                    break;
                case RESULT_CODE_ANALYSIS:// 解析
                    Iterator<QuestionBean> iterator = questions.iterator();
                    while (iterator.hasNext()) {
                        QuestionBean bean = iterator.next();
                        bean.isShowAnalysis = true;
                    }
                    adapter = new PaperAdapter(this, questions, 2);
                    viewflow.setAdapter(adapter);
                    currentPosition = 0;
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // An open ask panel is closed first. Otherwise back acts like the title button, asking
        // before leaving a paper not yet handed in.
        if (askView != null && askView.getParent() != null) {
            rootView.removeView(askView);
            askView = null;
        } else {
            exam_title_button.performClick();
        }
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.acttivity_exampager);
    }
    
    @Override
    protected void findViews() {
        rootView = (FrameLayout) findViewById(R.id.rootview);
        viewflow = (ViewFlow) findViewById(R.id.viewFlipper);
        ll_menu_content = (LinearLayout) findViewById(R.id.ll_menu_content);
        ll_menu_content.setTag(true);
        collect = (LinearLayout) findViewById(R.id.collect);
        ll_progress = (LinearLayout) findViewById(R.id.exam_read_progress);
        tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
        collect_img = (ImageView) collect.findViewById(R.id.collect_img);
        collect_tv = (TextView) collect.findViewById(R.id.collect_tv);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        analysis = (LinearLayout) findViewById(R.id.analysis);
        ask = (LinearLayout) findViewById(R.id.ask);
        answer_card = (LinearLayout) findViewById(R.id.answer_card);
        commit_paper = (LinearLayout) findViewById(R.id.commit_paper);
        exam_title_button = (ImageView) findViewById(R.id.exam_title_button);
        titleTime = (TextView) findViewById(R.id.exam_title_time);
        exam_title_pagesum = (TextView) findViewById(R.id.exam_title_pagesum);
        exam_title_index = (TextView) findViewById(R.id.exam_title_index);
        exam_title_questype = (TextView) findViewById(R.id.exam_title_questype);
        isOpenMenu = true;
    }
    
    @Override
    protected void setListeners() {
        // The touch listeners only swap the icon and text colour. onTouch returns false, so the
        // click listeners registered after them still fire.
        favQuestionCommiter.setCallback(this);
        analysis.setOnTouchListener(this);
        ask.setOnTouchListener(this);
        answer_card.setOnTouchListener(this);
        commit_paper.setOnTouchListener(this);
        collect.setOnClickListener(this);
        analysis.setOnClickListener(this);
        ask.setOnClickListener(this);
        answer_card.setOnClickListener(this);
        commit_paper.setOnClickListener(this);
        exam_title_button.setOnClickListener(this);
        
        viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                
                currentPosition = position;
                exam_title_index.setText(new StringBuilder(String.valueOf(position + 1)).toString());
                bean = questions.get(currentPosition);
                String questype = new StringBuilder(String.valueOf(ExamListView.numToUpper(bean.quesTypeIndex)))
                        .append("、").append(bean.questionType).toString();
                exam_title_questype.setText(questype);
                if (bean.isFav) {// 显示收藏
                    collect_tv.setText(R.string.exam_has_collected);
                    collect_img.setImageResource(R.drawable.icon_collection);
                    
                } else {
                    collect_tv.setText(R.string.exam_collection);
                    collect_img.setImageResource(R.drawable.icon_collection_normal);
                }
            }
        });
    }
    
    @Override
    protected void handleMessage() {
        // Starts loading here. showZBDialog in getData uses views found in findViews, so findViews
        // must have run first.
        initData();
    }
    
    /**
     * 显示交卷提示对话框
     */
    private void showCommitDialog() {
        // Does nothing after hand-in. The dialog is built once and reused, and its left button
        // goes through commitQuestion, which asks for confirmation again.
        if (ChoiceAdapter.isCommit)
            return;
        if (commitDialog == null) {
            CommitDialog.Builder builder = new CommitDialog.Builder().leftBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitQuestion();
                    commitDialog.dismiss();
                }
            });
            
            commitDialog = CommitDialog.makeDialog(context, builder);
            commitDialog.setCanceledOnTouchOutside(true);
        }
        commitDialog.show();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN shows the highlighted icon and colour for the pressed menu item, and
        // ACTION_UP restores the normal ones. Other actions, such as ACTION_CANCEL, leave the item
        // as it is.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.analysis:
                        ImageView analysis_img = (ImageView) v.findViewById(R.id.analysis_img);
                        analysis_img.setImageResource(R.drawable.btn_test_answers_jx_highlight);
                        TextView analysis_tv = (TextView) v.findViewById(R.id.analysis_tv);
                        analysis_tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
                        break;
                    case R.id.answer_card:
                        ImageView answer_card_img = (ImageView) v.findViewById(R.id.answer_card_img);
                        answer_card_img.setImageResource(R.drawable.btn_test_answers_card_highlight);
                        TextView answer_card_tv = (TextView) v.findViewById(R.id.answer_card_tv);
                        answer_card_tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
                        break;
                    case R.id.commit_paper:
                        ImageView commit_paper_img = (ImageView) v.findViewById(R.id.commit_paper_img);
                        commit_paper_img.setImageResource(R.drawable.btn_test_hand_in_highlight);
                        TextView commit_paper_tv = (TextView) v.findViewById(R.id.commit_paper_tv);
                        commit_paper_tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
                        break;
                    case R.id.ask:
                        ImageView ask_img = (ImageView) v.findViewById(R.id.ask_img);
                        ask_img.setImageResource(R.drawable.btn_test_question_tw_highlight);
                        TextView ask_tv = (TextView) v.findViewById(R.id.ask_tv);
                        ask_tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_highlight)));
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.analysis:
                        ImageView analysis_img = (ImageView) v.findViewById(R.id.analysis_img);
                        analysis_img.setImageResource(R.drawable.btn_test_answers_jx_nomral);
                        TextView analysis_tv = (TextView) v.findViewById(R.id.analysis_tv);
                        analysis_tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_normal)));
                        break;
                    case R.id.answer_card:
                        ImageView answer_card_img = (ImageView) v.findViewById(R.id.answer_card_img);
                        answer_card_img.setImageResource(R.drawable.btn_test_answers_card_nomral);
                        TextView answer_card_tv = (TextView) v.findViewById(R.id.answer_card_tv);
                        answer_card_tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_normal)));
                        break;
                    case R.id.commit_paper:
                        ImageView commit_paper_img = (ImageView) v.findViewById(R.id.commit_paper_img);
                        commit_paper_img.setImageResource(R.drawable.btn_test_hand_in_nomral);
                        TextView commit_paper_tv = (TextView) v.findViewById(R.id.commit_paper_tv);
                        commit_paper_tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_normal)));
                        break;
                    case R.id.ask:
                        
                        ImageView ask_img = (ImageView) v.findViewById(R.id.ask_img);
                        ask_img.setImageResource(R.drawable.btn_test_question_tw_nomral);
                        TextView ask_tv = (TextView) v.findViewById(R.id.ask_tv);
                        ask_tv.setTextColor(Color.parseColor(getString(R.color.btn_exam_menu_normal)));
                        break;
                }
                break;
        }
        return false;
    }
    
    private void showZBDialog() {
        ll_progress.setVisibility(View.VISIBLE);
        tv_loading_text.setText("正在加载中...");
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the spinner turns about its own centre,
        // one full turn per second, repeating until hideZBDialog clears the animation.
        RotateAnimation ra = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        ra.setDuration(1000L);
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Integer.MAX_VALUE);
        iv_loading.startAnimation(ra);
    }
    
    private void hideZBDialog() {
        ll_progress.setVisibility(View.GONE);
        iv_loading.clearAnimation();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so the upload at hand-in follows the current setting.
        isAutoCollectMistake = Preference.getInstance().readIsAutoCollectMistake();
    }
    
    @Override
    public void onGetQuesSuc(Item itemSucc) {
        // Takes the list from the "questions" key and leaves the UI setup to handler message 403.
        questions = (List<QuestionBean>) itemSucc.get("questions");
        handler.sendEmptyMessage(403);
    }
    
    @Override
    public void onGetQuesFal() {
        // A failed load closes the screen after showing a toast.
        AppUtil.showToast(context, R.drawable.tips_error, R.string.exam_no_item);
        finish();
    }
    
    @Override
    public void onCollectFail() {
        // The toast says the question is already in the user's exercises.
        Toast.makeText(this, "这道题已经在我的习题中", 1).show();
    }
    
    @Override
    public void onCollectSucc() {
        // Toggles the favourite on bean. To unmark, a question added in this session just leaves
        // collectQuestions; otherwise it is given the current book, chapter and section and joins
        // collectQuestionsDel. Marking is refused when the local database lists the question as a
        // mistake; otherwise it undoes a pending removal, or it is stamped and joins
        // collectQuestions. For example, an unmarked question tapped twice ends in neither list.
        if (bean.isFav && !collectQuestionsDel.contains(bean)) {
            bean.isFav = false;
            // 改变收藏的样式
            collect_tv.setText(R.string.exam_collection);
            collect_img.setImageResource(R.drawable.icon_collection_normal);
            AppUtil.showToast(context, R.drawable.icon_cancel_collect, R.string.exampager_exam2);
            if (collectQuestions.contains(bean)) {
                collectQuestions.remove(bean);
            } else {
                // 由于数据库中没有存储上传的信息，所以需要增加以下内容
                bean.chapterId = chapterID;
                bean.ebookId = ebookID;
                bean.chapterName = subjectName;
                bean.sectionID = sectionID;
                bean.sectionName = sectionName;
                bean.isUpload = false;
                collectQuestionsDel.add(bean);
            }
        } else {
            // 判断该题是否是错题集
            boolean misQues = examMyQuesService.isMisQues(uid, bean.questionId);
            if (!misQues) {
                bean.isFav = true;
                // 改变收藏的样式
                collect_tv.setText(R.string.exam_has_collected);
                collect_img.setImageResource(R.drawable.icon_collection);
                // 选中Toast
                AppUtil.showToast(context, R.drawable.icon_send_success, R.string.exampager_exam6);
                if (collectQuestionsDel.contains(bean)) {
                    collectQuestionsDel.remove(bean);
                } else {
                    // 由于数据库中没有存储上传的信息，所以需要增加以下内容
                    bean.chapterId = chapterID;
                    bean.ebookId = ebookID;
                    bean.chapterName = subjectName;
                    bean.sectionID = sectionID;
                    bean.sectionName = sectionName;
                    bean.isUpload = false;
                    collectQuestions.add(bean);
                }
            } else {
                Toast.makeText(this, "这道题已经在我的习题中", 1).show();
            }
        }
    }
    
    /**
     * Result codes from AnswerCardActivity, source types for the SOURCE_TYPE extra, answer card
     * modes and handler message codes. RESULT_CODE_END and SOURCE_TYPE_READ share the value 11 but
     * belong to different uses: one is a result code, the other an intent extra.
     */
    public static final int FAIL_UPLOAD = 235; // 上传失败
    public static final int SUCCESS_UPLOAD = 234; // 上传成功
    public static final int RESULT_CODE_END = 11;// 结束
    public static final int RESULT_CODE_JUMP = 12;// 跳转
    public static final int RESULT_CODE_ANALYSIS = 13;// 解析
    public static final String SOURCE_TYPE = "source_type";
    public static final int SOURCE_TYPE_CATALOG = 10;// 目录
    public static final int SOURCE_TYPE_READ = 11;// 书籍阅读
    public static final int SOURCE_TYPE_COLLECT = 12;// 收藏
    public static final int SOURCE_TYPE_FAQ = 13;
    public static final int FROM_CHECK = 1;// CHECK
    public static final int FROM_COMMIT = 2;// COMMIT
    public static final int NO_INTERNET = 233; // 网络异常
    /**
     * NO_INTERNET and NO_QUESTION_IDS are what values for handler, alongside the literal cases
     * 400, 402, 403 and 333 handled there.
     */
    public static final int NO_QUESTION_IDS = 404;// 没有找到题目
}
