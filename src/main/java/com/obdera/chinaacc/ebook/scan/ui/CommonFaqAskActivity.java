/*
 * Hosts a screen where the user types a question about a quoted passage and sends it, with the
 * path picked by the faqType string from the intent bundle. Types 3 and 4 quote a scanned question
 * or knowledge point and send through ScanFaqTask, and the result comes back in scanCallback. Type
 * 2 sends the FaqEntity through FaqSubmitter and handles the reply in responseListener or
 * errorListener. Type 1 first has the server check the question ids and fills chapter and section
 * fields from the reply, then uploads on a worker thread through FaqUploader, whose outcome
 * returns through handleMessage. askMode "0" marks a first ask, and in that mode finishWithResult
 * returns 0 or 1 to the caller, while type 1 tracks its local draft in hasDraft, draftKey,
 * draftFaq and draftEdited, shared by readIntentData, the text watcher and saveQuestion.
 */
package com.obdera.chinaacc.ebook.scan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.constants.ApiPaths;
import com.obdera.chinaacc.ebook.app.util.AppConfig;
import com.obdera.chinaacc.ebook.app.util.DateUtil;
import com.obdera.chinaacc.ebook.app.util.EventStatistics;
import com.obdera.chinaacc.ebook.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.exam.request.CheckQuesRequest;
import com.obdera.chinaacc.ebook.exam.ui.fragment.ExamBaseDialogFragment;
import com.obdera.chinaacc.ebook.exam.upload.FaqUploader;
import com.obdera.chinaacc.ebook.faq.db.FaqLocalDataManager;
import com.obdera.chinaacc.ebook.faq.entity.FaqEntity;
import com.obdera.chinaacc.ebook.faq.submit.FaqSubmitter;
import com.obdera.chinaacc.ebook.read.data.NoteStore;
import com.obdera.chinaacc.ebook.scan.callback.ScanCallback;
import com.obdera.chinaacc.ebook.scan.entity.ScanFaq;
import com.obdera.chinaacc.ebook.scan.entity.ScanPoint;
import com.obdera.chinaacc.ebook.scan.entity.ScanQuestion;
import com.obdera.chinaacc.ebook.scan.entity.ScanResult;
import com.obdera.chinaacc.ebook.scan.task.ScanFaqTask;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.DigestUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.TextUtil;
import com.obdera.frame.widget.TipsToast;
import com.d.a.b_2;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * 内文提问页面（包括处理扫描的问题，知识点提问）
 */
public class CommonFaqAskActivity extends BaseActivity implements FaqUploader.UploadListener {
    /**
     * Read from bundle key askOrAgainAsk; "0" is the first-ask mode and any other value takes the
     * resumed path. Several methods call equals on it directly, so the bundle has to supply it.
     */
    private String askMode;
    /**
     * Read from bundle key faqType; "1" and "2" carry a FaqEntity, "3" a scanned question, and
     * readIntentData treats every other value as a scanned point.
     */
    private String faqType;
    private ScanResult scanResult;//扫描的结果
    private ScanQuestion scanQuestion;//扫描的问题
    /**
     * Rebuilt on every submit of types 3 and 4; its result arrives in scanCallback.
     */
    ScanFaqTask scanFaqTask;
    /**
     * Created on first use by showProgressDialog and reused for later submits.
     */
    LoadingDialog progressDialog;
    /**
     * Starts as an empty object for a first ask and is replaced by the bundled one when resuming;
     * the typed text is copied into it just before submitting.
     */
    private ScanFaq scanFaq;
    private ScanPoint scanPoint;// 扫描的知识点

    // 通用
    private RelativeLayout headLayout;
    private TextView headTitle;
    private TextView headLeftText;
    private TextView headRightText;
    private EditText askContent;// 提问内容
    private TextView faqQuote;// 引用内容
    private TextView faqTypeView;//问题类型
    // 本地
    private FaqLocalDataManager faqDao;// 本地数据库操作类
    private NoteStore draftRecord;// 草稿箱记录
    private FaqLocalDataManager draftDao;// 草稿箱数据库操作类
    private FaqEntity faq;//传递过来的问题实体
    /**
     * Draft found for the question id of faq, or null; saveQuestion looks it up again after each
     * upload.
     */
    private FaqEntity draftFaq;// 匹配到的草稿箱问题
    private FaqUploader faqUploader;// 内文提问上传器（本地草稿箱问题提交）
    /**
     * Set from the draft lookup, forced true by the retry dialog and cleared after a plain upload;
     * the text watcher marks edits only while it is true.
     */
    private boolean hasDraft;// 是否已保存问题到草稿箱
    /**
     * Id of draftFaq passed to the uploader, null when no draft was found.
     */
    private String draftKey;// 草稿箱标志位
    /**
     * Once true, saveQuestion sends the updated draftFaq through uploadDraft instead of the normal
     * upload.
     */
    private boolean draftEdited;

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception while reporting is printed and swallowed, so a failing toast cannot
            // take down the callback.
            try {
                // The dialog is closed first, whatever code arrives.
                CommonFaqAskActivity.this.dismissProgressDialog();
                switch (msg.what) {
                    case 0://提交成功
                        // Code 0 finishes 500 ms after the toast through the handler created in
                        // onCreate; onDestroy clears that handler, so a pending finish is dropped
                        // if the activity is already gone.
                        Toast.makeText(CommonFaqAskActivity.this.context, "提交成功", Toast.LENGTH_SHORT).show();
                        // 隐藏软键盘
                        hideKeyboard(askContent);
                        // 关闭当前页面
                        CommonFaqAskActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommonFaqAskActivity.this.finish();
                            }
                        }, 500);
                        break;
                    case -2:// 服务器异常 网络异常
                        Toast.makeText(CommonFaqAskActivity.this.context, "网络异常 提交失败 请稍后重试 ",
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Code 1 shows the text carried in msg.obj; codes other than 0, -2 and 1 only
                    // close the dialog.
                    case 1:
                        Toast.makeText(CommonFaqAskActivity.this.context, msg.obj.toString(), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler field is inherited; creating it here gives the delayed finish in
        // scanCallback and the cleanup in onDestroy an instance to use.
        handler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // askMode.equals is reached only when faqType is "1" or "2", because the equals calls on
        // the literals short-circuit first.
        if (("1".equals(faqType) || "2".equals(faqType)) && askMode.equals("0")) {
            if (b_2.a().c()) {
                b_2.a().b(this);
            }
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_scan_ask);
    }

    @Override
    protected void readIntentData() {
        // 用于获取模式
        Intent intent = getIntent();
        // The extras must hold a bundle under "value"; a missing bundle makes the getString call
        // below throw.
        Bundle bundle = intent.getBundleExtra("value");
        askMode = bundle.getString("askOrAgainAsk");
        faqType = bundle.getString("faqType");
        // Type 1 alone gets the local database, the uploader and the draft lookup; type 2 only
        // reads the entity.
        if ("1".equals(faqType)) {
            faq = (FaqEntity) bundle.getSerializable("faq");
            // 获取本地数据库连接
            faqDao = new FaqLocalDataManager();
            // 获取内文提问上传器
            faqUploader = new FaqUploader(this);
            // 注册监听
            faqUploader.setUploadListener(this);
            // 查找符合条件的草稿
            draftFaq = faqDao.findDraft(faq.getQuestionId());
            // 判断数据库中是否存在草稿箱更新提问
            hasDraft = (draftFaq != null) ? true : false;
            // 已保存到草稿箱 更改对应草稿箱状态
            if (hasDraft) {
                // 更新草稿箱状态
                draftFaq.setTime(DateUtil.formatDate(new Date()));
                // Only the in-memory time of draftFaq was refreshed above; its id becomes draftKey
                // for the uploader, and draftKey stays null when there is no draft.
                draftKey = draftFaq.getDraftId();
            } else {
                draftKey = null;
            }
        } else if ("2".equals(faqType)) {
            faq = (FaqEntity) bundle.getSerializable("faq");
        } else {
            // Every faqType other than "1" and "2" lands here; faqType must be non-null because
            // equals is called on it below.
            scanResult = (ScanResult) bundle.getSerializable("scanResult");
            scanFaq = new ScanFaq();
            if (faqType.equals("3")) {
                if (askMode.equals("0")) {
                    scanQuestion = (ScanQuestion) bundle.getSerializable("scanQuestion");
                } else {
                    // A resumed ask replaces the empty scanFaq with the one passed in, so later
                    // content goes into that entity.
                    scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
                    scanQuestion = (ScanQuestion) bundle.getSerializable("scanQuestion");
                }
            } else {
                if (askMode.equals("0")) {
                    scanPoint = (ScanPoint) bundle.getSerializable("scanPoint");
                } else {
                    scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
                    scanPoint = (ScanPoint) bundle.getSerializable("scanPoint");
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // The header views are found before setupHeader runs, since it writes to all four.
        headTitle = (TextView) findViewById(R.id.head_title);
        headLeftText = (TextView) findViewById(R.id.head_left_tv);
        headRightText = (TextView) findViewById(R.id.head_right_tv);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        setupHeader();
        askContent = (EditText) findViewById(R.id.ask_content);
        faqQuote = (TextView) findViewById(R.id.faq_quote);
        faqTypeView = (TextView) findViewById(R.id.faq_type);
    }

    /**
     * 绑定数据
     */
    private void bindQuoteAndHint() {
        // Needs the views from initViews and the fields from readIntentData to be set already, or
        // the quote lookups dereference null.
        askContent.setHintTextColor(getResources().getColor(R.color.line_gray_color));
        if ("3".equals(faqType)) {
            // The scanned content is rendered as HTML, so tags in it become styling rather than
            // text.
            faqQuote.setText(Html.fromHtml(scanQuestion.getContent()));
            faqTypeView.setText("@针对题目");
            askContent.setHint(R.string.scan_faq_ask_hint_question);
        } else if ("4".equals(faqType)) {
            faqQuote.setText(Html.fromHtml(scanPoint.getContent()));
            faqTypeView.setText("@针对知识点");
            askContent.setHint(R.string.scan_faq_ask_hint_point);
        } else if ("1".equals(faqType)) {
            // Leading "null" runs are removed through stripNullPrefix before the quote is handed
            // to Jsoup.
            faqQuote.setText(Jsoup.a(stripNullPrefix(faq.getQuoteContent())).t());
            faqTypeView.setText("@针对题目");
            // 判断草稿箱中是否有此问题 如果有 则读取
            hasDraft = (draftFaq != null) ? true : false;
            // 已保存到草稿箱 获取草稿箱里的问题内容
            if (hasDraft) {
                // The draft text is loaded before the watcher is added, so restoring it does not
                // count as an edit.
                askContent.setText(draftFaq.getContent());
            }
            // 监听提问内容
            askContent.addTextChangedListener(new TextChangeWatcher());

        } else if ("2".equals(faqType)) {
            // The type 2 quote is shown as plain text with no HTML handling.
            faqQuote.setText(faq.getQuoteContent());
            faqTypeView.setText("@针对书籍文字");
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPage() {
        bindQuoteAndHint();
    }

    @Override
    protected void onResume() {
        // The keyboard is forced up on every resume so the user can type at once.
        super.onResume();
        // 显示输入法
        showKeyboard(askContent);
    }

    @Override
    protected void onPageReady() {
    }

    private void setupHeader() {
        Resources res = getResources();
        headLayout.setBackgroundResource(R.color.send_faq_title);
        // Each header view gets a tag naming its colour resource and attribute next to the colour
        // set here.
        headLayout.setTag("skin:send_faq_title:background");

        headTitle.setText("提问");
        headTitle.setTextColor(res.getColor(R.color.send_faq_title_color));
        headTitle.setTag("skin:send_faq_title_color:textColor");

        headLeftText.setText("关闭");
        // Both header texts use this activity as click listener, so their taps reach onClick.
        headLeftText.setOnClickListener(this);
        headLeftText.setTextAppearance(context, R.style.public_title_text);
        headLeftText.setVisibility(View.VISIBLE);

        headRightText.setText("发送");
        headRightText.setOnClickListener(this);
        headRightText.setTextAppearance(context, R.style.public_title_text);
        headRightText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, then only the two header ids are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_left_tv:
                // The keyboard is hidden before going back so it does not stay over the previous
                // screen.
                hideKeyboard(askContent);
                this.onBackPressed();
                break;
            case R.id.head_right_tv:
                sendFaq();
                break;

            default:
                break;
        }

    }

    /**
     * 发送问题
     */
    private void sendFaq() {
        // The event is recorded on every send tap, including taps with empty text.
        EventStatistics.onEventYD_CD_TJWT(context);
        if (TextUtil.isEmpty(askContent.getText().toString())) {
            Toast.makeText(context, "请输入提问内容", Toast.LENGTH_SHORT).show();
        } else {
            submitQuestion();
        }
    }

    /**
     * 提交提问
     */
    private void submitQuestion() {
        // 网络判断
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(context);
        // The network check runs before the dialog opens, so the offline return leaves nothing to
        // dismiss.
        if (!isNetworkAvailable) {
            ToastUtil.showToast(context, R.drawable.tips_warning, com.obdera.chinaacc.ebook.R.string.please_online_fault);
            return;
        }
        showProgressDialog();
        // 如果是扫描来的问题
        if (faqType.equals("3")) {
            // 保存问题到实体中
            saveContentToScanFaq();
            // 如果是保存草稿后提问, 则更新草稿; 否则插入新问题
            if (askMode.equals("0")) {
                // A first ask passes this and false to the task, a resumed one passes context and
                // true; both report to scanCallback.
                scanFaqTask = new ScanFaqTask(this, scanFaq, faqType, scanQuestion, null, false, scanCallback,
                        scanResult);
            } else {
                scanFaqTask = new ScanFaqTask(context, scanFaq, faqType, scanQuestion, null, true, scanCallback,
                        scanResult);
            }
            scanFaqTask.submit();

        } else if (faqType.equals("4")) {
            // 保存问题到实体中
            saveContentToScanFaq();
            // 如果是保存草稿后提问, 则更新草稿; 否则插入新问题
            if (askMode.equals("0")) {
                scanFaqTask = new ScanFaqTask(this, scanFaq, faqType, null, scanPoint, false, scanCallback,
                        scanResult);
            } else {
                scanFaqTask = new ScanFaqTask(context, scanFaq, faqType, null, scanPoint, true, scanCallback,
                        scanResult);
            }
            scanFaqTask.submit();
        } else if ("1".equals(faqType)) {
            // 如果是保存草稿后提问, 则更新草稿; 否则插入新问题
            if (askMode.equals("0")) {
                // Both modes take the same path; the outcome arrives later in the check-request
                // listeners and then in handleMessage.
                checkQuestionIds();
            } else {
                checkQuestionIds();
            }
        } else if ("2".equals(faqType)) {
            // The typed text goes into faq before submit so it is sent with the request.
            faq.setContent(askContent.getText().toString());
            String faqSub;
            if (askMode.equals("0")) {
                faqSub = FaqSubmitter.submit(this, faq, responseListener, errorListener);
            } else {
                faqSub = FaqSubmitter.submit(this, faq, responseListener, errorListener);
            }
            // The id returned by submit is stored only when faq has no draft id yet, so an
            // existing one is kept.
            if (TextUtil.isEmpty(faq.getDraftId())) {
                faq.setDraftId(faqSub);
            }
        }
    }

    /**
     * 保存问题
     */
    private void saveContentToScanFaq() {
        scanFaq.setContent(askContent.getText().toString());
    }

    private void showProgressDialog() {
        // Built once with the sending text and a translucent theme, then shown again on later
        // submits.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.string.sending, android.R.style.Theme_Translucent_NoTitleBar);
        }

        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View v) {
        // 强制隐藏键盘
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard(View v) {
        // SHOW_FORCED asks for the keyboard even when the view was not touched.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 显示软键盘
        inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 回收资源
     */
    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, including the delayed finish
        // from scanCallback.
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * 提问上传监听回调
     */
    @Override
    public void handleMessage(final Message message) {
        // saveQuestion calls the uploader on a worker thread, so this callback may arrive off the
        // UI thread; the dialog and toast work is moved onto it here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 取消对话框
                dismissProgressDialog();
                // Code 10 reports success and closes the page.
                if (message.what == 10) {// 提问成功
                    ToastUtil.showToast(getApplicationContext(), R.drawable.icon_send_success,
                            R.string.exam_ask_question_commit_success);
                    finish();
                } else if (message.what == 11) {// 提问失败
                    // Code 11 with a message shows that message; without one it offers a retry
                    // instead.
                    if (message.obj != null) {
                        String msg = message.obj.toString();
                        TipsToast.show(getApplicationContext(), msg);

                    } else {
                        // 询问用户是否重试
                        showRetryDialog();
                    }
                } else if (message.what == 12) {// 服务器异常
                    // Code 12 shows both toasts and leaves the page open.
                    ToastUtil.showToast(getApplicationContext(), R.drawable.tips_warning,
                            R.string.please_online_fault);
                    Toast.makeText(getApplicationContext(), "已存至草稿到我的提问列表中", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 重试等对话框
     */
    private void showRetryDialog() {
        // Only the confirm button acts; neutral and cancel leave the page as it is.
        ExamBaseDialogFragment dialog = new ExamBaseDialogFragment();
        dialog.setTitle("温馨提示", 0);
        dialog.setMessage("网络异常 信息已存为草稿，是否重试？", 0);
        dialog.setPositiveText("重试", 0);
        dialog.setNegativeText("取消", 0);
        dialog.setListener(new ExamBaseDialogFragment.DialogListener() {

            @Override
            public void onNeutral() {

            }

            @Override
            public void onConfirm() {
                // hasDraft is set before resending, so the uploader treats the question as already
                // saved as a draft.
                hasDraft = true;
                // 重新发送提问
                checkQuestionIds();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getSupportFragmentManager(), "againSendFaqDialog");
    }

    /**
     * 文本改变事件
     */
    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits count only while a draft exists, so saveQuestion switches to uploadDraft only
            // for a loaded draft that changed.
            if (hasDraft) {
                draftEdited = true;
            }
        }

    }

    /**
     * 去除字符串开头的 "null"
     */
    private String stripNullPrefix(String html) {
        // Strips "null" repeatedly from the front, for example "nullnull<p>a</p>" becomes
        // "null<p>a</p>" and then "<p>a</p>". When fewer than four characters remain, for example
        // "null" reduced to "", substring throws StringIndexOutOfBoundsException, which is caught
        // and the current result returned.
        String result = html;
        try {
            while ("null".equals(result.substring(0, 4))) {
                result = result.substring(4, result.length());
            }
        } catch (StringIndexOutOfBoundsException e) {
        }
        return result;
    }

    /**
     * Passed only to FaqSubmitter for type 2 submissions.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any error dismisses the dialog, shows both toasts and reports result 1.
            dismissProgressDialog();
            ToastUtil.showToast(CommonFaqAskActivity.this, R.drawable.tips_warning, R.string.please_online_fault);
            Toast.makeText(CommonFaqAskActivity.this, "已存至草稿到我的提问列表中", Toast.LENGTH_SHORT).show();
            finishWithResult(1);
        }
    };

    /**
     * Handles the type 2 reply from FaqSubmitter; the code and msg entries are read as strings.
     */
    Response.Listener<Map<String, Object>> responseListener = new Response.Listener<Map<String, Object>>() {

        @Override
        public void onResponse(Map<String, Object> result) {
            parseResponse(result);
        }

        public void parseResponse(Map<String, Object> result) {
            String code = (String) result.get("code");
            dismissProgressDialog();
            String msg = (String) result.get("msg");
            // The msg entry is logged on every reply, successful or not.
            Logger.warn(tag, "upload faq fail. the reponse msg is " + msg);
            // Code "1" copies the returned ids into faq, sets status "0", keeps time as submit
            // time and saves faq locally before finishing with 0.
            if (code != null && code.equals("1")) {
                ToastUtil.showToast(getApplicationContext(), R.drawable.icon_send_success,
                        R.string.exam_ask_question_commit_success);
                String createTime = (String) result.get("createTime");
                String topicId = (String) result.get("topicID");
                String faqId = (String) result.get("faqID");

                faq.setSubmitTime(faq.getTime());
                faq.setFaqId(faqId);
                faq.setTopicId(topicId);
                faq.setStatus("0");

                // 设置此更内文提问为已提问 并保存到本地数据库 此处如果是在线的 需判断本地数据库里是否保存为草稿状态
                FaqLocalDataManager dao = new FaqLocalDataManager();
                // 保存问题到问题中心
                dao.saveFaq(faq);

                finishWithResult(0);
            } else {
                // Any other code in first-ask mode deletes the note for recordId and the draft, by
                // draft id when set and by time otherwise.
                if ("0".equals(askMode)) {
                    draftRecord = new NoteStore();
                    draftDao = new FaqLocalDataManager();
                    draftRecord.deleteNote(faq.getRecordId());
                    if (TextUtil.isNotEmpty(faq.getDraftId())) {
                        draftDao.deleteDraftById(faq.getDraftId());
                    } else {
                        draftDao.deleteDraftByTime(faq.getTime());
                    }
                }
                // Code "2" shows the not-supported text; other codes show msg only when it is
                // non-empty, then all finish with 1.
                if ("2".equalsIgnoreCase(code)) {
                    TipsToast.showRes(CommonFaqAskActivity.this, R.string.not_support);
                } else {
                    if (!TextUtil.isEmpty(msg)) {
                        TipsToast.show(CommonFaqAskActivity.this, msg);
                    }
                }
                finishWithResult(1);
            }

        }

    };

    /**
     * Type 1 only: asks the server to check the question id, then updates faq from the reply and
     * passes the text to saveQuestion.
     */
    private void checkQuestionIds() {
        String url = AppConfig.getApiHost() + ApiPaths.CHECK_QUESTION_IDS;

        CheckQuesRequest checkQuesRequest = new CheckQuesRequest(url, new Response.Listener<Map<String, Object>>() {
            @Override
            public void onResponse(Map<String, Object> result) {
                parseResponse(result);
            }

            /**
             * 数据解析
             */
            public void parseResponse(Map<String, Object> result) {
                String code = (String) result.get("code");
                // Only code "1" is parsed; the result entry must be JSON with an infoMap object,
                // and when infoMap is missing optJSONObject yields null, the next call throws and
                // the catch below reports failure.
                if ("1".equals(code)) {
                    String dataJson = (String) result.get("result");
                    Logger.debug("CheckQuesIDs", dataJson);
                    try {
                        JSONObject infoJo = new JSONObject(dataJson).optJSONObject("infoMap");
                        String sectionID = infoJo.optString("sectionID");
                        String chapterID = infoJo.optString("chapterID");
                        String chapterName = infoJo.optString("chapterName");
                        String sectionName = infoJo.optString("sectionName");
                        String ebookName = infoJo.optString("ebookName");

                        // optString gives "" for absent keys, so only non-empty values overwrite
                        // faq and missing ones keep what faq already had.
                        if (!TextUtils.isEmpty(chapterID)) {
                            faq.setChapterId(chapterID);
                        }

                        if (!TextUtils.isEmpty(sectionID)) {
                            faq.setSectionId(sectionID);
                        }

                        if (!TextUtils.isEmpty(chapterName)) {
                            faq.setChapterName(chapterName);
                        }

                        if (!TextUtils.isEmpty(sectionName)) {
                            faq.setSectionName(sectionName);
                        }

                        if (TextUtil.isNotEmpty(ebookName)) {
                            faq.setEbookName(ebookName);
                        }

                        // The question is saved only after the ids are checked. Every failure
                        // path, including the error listener, dismisses the dialog and shows "提问失败".
                        saveQuestion(askContent.getText().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "提问失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //请求失败
                    Logger.error("CommitService", "在线校验失败");
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "提问失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("CommitService", "在线校验失败");
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "提问失败", Toast.LENGTH_SHORT).show();
            }

        });

        // pkey is the digest of question id, timestamp and sign key in that order; for id "q1",
        // time "t" and key "K" the digest input is "q1tK".
        String time = DateUtil.getTimestamp();
        String questionId = faq.getQuestionId();
        String temp = questionId + time + AppConfig.getSignKey();
        String pkey = DigestUtil.digest(temp);
        Map<String, String> params = null;
        try {
            // Fields go into the map from getParams; a failure while filling it is printed and the
            // request is still queued.
            params = checkQuesRequest.getParams();
            params.put("time", time);
            params.put("questionID", questionId);
            params.put("pkey", pkey);
            // Chapter and section ids are sent only when faq already has them.
            if (TextUtil.isNotEmpty(faq.getChapterId())) {
                params.put("chapterID", faq.getChapterId());
            }
            if (TextUtil.isNotEmpty(faq.getSectionId())) {
                params.put("sectionID", faq.getSectionId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Logger.debug("CheckQuesIDs", "checkQuesRequest url = " + TextUtil.buildUrl(url, params));
        // The request runs through the app-wide queue; its listeners fire later.
        BaseApplication.getInstance().getRequestQueue().add(checkQuesRequest);

    }


    /**
     * Uploads content for type 1, either as a plain question or as an update of the edited draft.
     */
    private void saveQuestion(final String content) {
        // Empty content shows a hint and uploads nothing.
        if (!content.equals("")) {
            showProgressDialog();
            new Thread() {
                @Override
                public void run() {
                    // 如果没游编辑草稿箱 那么直接上传问题
                    if (!draftEdited) {
                        // The current draftKey and hasDraft go to the uploader, after which
                        // hasDraft is cleared.
                        faqUploader.upload(faq, draftKey, faq.getBookId(), faq.getEbookName(), faq.getChapterId(),
                                faq.getChapterName(), faq.getSectionId(), faq.getSectionName(), content, hasDraft);
                        hasDraft = false;
                    } else {
                        // An edited draft gets the new text and a fresh time before uploadDraft.
                        draftFaq.setContent(content);
                        draftFaq.setTime(DateUtil.formatDateTime(new Date()));
                        faqUploader.uploadDraft(draftFaq);
                    }
                    // 重新查找草稿箱中的问题
                    draftFaq = faqDao.findDraft(faq.getQuestionId());
                    // The condition assigns hasDraft from the new lookup and tests it, updating
                    // draftKey only when a draft still exists.
                    if (hasDraft = (draftFaq != null) ? true : false) {
                        draftKey = draftFaq.getDraftId();
                    }
                }
            }.start();
            // Runs right after the thread starts, not after the upload ends; handleMessage also
            // dismisses when the result arrives.
            dismissProgressDialog();
        } else {
            Toast.makeText(getApplicationContext(), R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In first-ask mode the caller gets result code 256 with extra "result", 0 for success and 1
     * otherwise; other modes just finish.
     */
    private void finishWithResult(int result) {
        if ("0".equals(askMode)) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(256, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // 内文提问特殊处理
        if ("2".equals(faqType) && "0".equals(askMode)) {
            // Type 2 first asks drop the note and draft made for this question before leaving with
            // result 1.
            draftRecord = new NoteStore();
            draftDao = new FaqLocalDataManager();
            draftRecord.deleteNote(faq.getRecordId());
            draftDao.deleteDraftById(faq.getDraftId());
            // finishWithResult sets the result before it finishes, so back must not finish first.
            finishWithResult(1);
        } else {
            // All other types and modes use the default back handling.
            super.onBackPressed();
        }

    }
}
