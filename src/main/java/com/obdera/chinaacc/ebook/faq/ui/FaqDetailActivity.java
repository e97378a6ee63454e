/*
 * Shows one question passed in the intent extra "faq", fills the screen from it in initData, and
 * for answered questions marks it read and refreshes the stored unread counts. From here the user
 * can open the related exercise or reading page, resend a question that was never uploaded, or
 * write a follow-up in an overlay added to rootView. Both kinds of upload go through
 * FaqUpDownLoadUtil with the same successListener and uploadErrorListener. The uploadType field,
 * set before each request, tells the listeners whether faq or uploadFaq is being sent and which
 * one to update through faqService. A network error shows a retry overlay that resends the same
 * uploadType. initData needs the views from findViews and the service from init to exist before it
 * runs.
 */
package com.obdera.chinaacc.ebook.faq.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.CustomDialog;
import com.obdera.chinaacc.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinaacc.ebook.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.faq.util.DateUtils;
import com.obdera.chinaacc.ebook.faq.util.FaqUpDownLoadUtil;
import com.obdera.chinaacc.ebook.read.entity.ReadAction;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqDetailActivity extends AppBaseActivity {
	private ModelApplication model;
	/**
	 * View references filled once in findViews; the ask-overlay and retry-overlay views are filled
	 * when those overlays are inflated.
	 */
	private TextView chapterName_tv,faqType,repeatUploadFaq_tv,middle_tv,read_or_exam,createTime_tv;
	private TextView faqTypeContent,faqContent_tv,oldContent_tv,userName_tv,quoteContent_tv;
	private TextView teacherName_tv,sure_tv,cancel_tv,answerTime,answerChapterName_tv,answerContent;
	private EditText askContent;
	private RelativeLayout title_rl;
	private LinearLayout oldContent_ll,askView,myDialog,quote_ll;
	private ImageView back_iv, againFaq_iv;
	private FrameLayout rootView,answer_fl;
	/**
	 * Progress dialog shared by showUploadingPd and hideUploadingPd; the repeat-upload button
	 * replaces it with a new instance each time.
	 */
	private CustomDialog dialog;
	/**
	 * The question on screen; initData and the success listener change it in memory and write it
	 * back through faqService.
	 */
	private Faq faq;
	private FaqService faqService;
	Animation removeAnimation ;
	Animation addAnimation ;
	/**
	 * Values stored in uploadType: UPLOAD_DRAFT sends faq itself, UPLOAD_AGAIN_FAQ sends the
	 * follow-up held in uploadFaq.
	 */
	public static final String UPLOAD_DRAFT = "0";
	public static final String UPLOAD_AGAIN_FAQ = "1";
	/**
	 * Follow-up being sent; a failed send keeps it so a retry or the next send reuses it, and a
	 * successful send sets it back to null.
	 */
	private Faq uploadFaq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeAnimation  = AnimationUtils.loadAnimation(mContext, 
				R.anim.push_bottom_out);
		addAnimation  = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
		// 取出问题对象
		faq = (Faq) getIntent().getSerializableExtra("faq");
		// Without the extra there is nothing to show, so the activity closes before any view is
		// touched.
		if (faq == null) {
			finish();
		} else {
			initData(faq);
			// Runs after initData so the read flag is updated only for a question that was
			// actually shown.
			hasRead();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_faq_detail);
	}

	@Override
	protected void init() {
		super.init();
		this.model = (ModelApplication) getApplication();
		this.faqService = new FaqService(this);
	}

	@Override
	protected void findViews() {
		super.findViews();
		rootView = (FrameLayout) findViewById(R.id.rootview);
		title_rl = (RelativeLayout) findViewById(R.id.faq_detail_title);
		back_iv = (ImageView) title_rl.findViewById(R.id.iv_title_left);
		againFaq_iv = (ImageView) title_rl.findViewById(R.id.iv_title_right);
		middle_tv = (TextView) title_rl.findViewById(R.id.tv_title_middle);
		againFaq_iv.setVisibility(View.VISIBLE);
		middle_tv.setText(R.string.faq_answer);
		// 用户名
		userName_tv = (TextView) findViewById(R.id.faq_detail_user_name);
		// 章节名
		chapterName_tv = (TextView) findViewById(R.id.faq_detail_chapter_name);
		// 提问内容
		faqContent_tv = (TextView) findViewById(R.id.faq_detail_content);
		oldContent_ll = (LinearLayout) findViewById(R.id.faq_detail_old_content_ll);
		// 补充内容
		oldContent_tv = (TextView) findViewById(R.id.faq_detail_old_content);
		quote_ll = (LinearLayout) findViewById(R.id.faq_detail_quote_ll);
		// 原文、原题
		quoteContent_tv = (TextView) findViewById(R.id.faq_detail_quote_content);
		// 到阅读或者做题页
		read_or_exam = (TextView) findViewById(R.id.faq_detail_read_or_exam);
		// 提问时间
		createTime_tv = (TextView) findViewById(R.id.faq_detail_create_time);
		// 重复上传按钮
		repeatUploadFaq_tv = (TextView) findViewById(R.id.faq_detail_repeat_upload_tv);
		// 老师回答区域
		answer_fl = (FrameLayout) findViewById(R.id.faq_detail_answer_fl);
		// 回答老师
		teacherName_tv = (TextView) findViewById(R.id.faq_detail_answer_teacher_name);
		// 回答章名
		answerChapterName_tv = (TextView) findViewById(R.id.faq_detail_answer_chapter_name);
		// 回答内容
		answerContent = (TextView) findViewById(R.id.faq_detail_answer_content);
		// 回答时间 
		answerTime = (TextView) findViewById(R.id.faq_detail_answer_create_time);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		back_iv.setOnClickListener(this);
		againFaq_iv.setOnClickListener(this);
		quote_ll.setOnClickListener(this);
		repeatUploadFaq_tv.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		super.handleMessage();
	}

	@Override
	protected void release() {
		super.release();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_title_left: // 返回按钮
			finish();
			break;
		case R.id.iv_title_right: // 再次提问按钮
			showAskView();
			break;
		case R.id.faq_detail_quote_ll:
			Intent intent = null;
			// Type "1" opens the exercise page and type "2" opens the reading page; any other type
			// leaves intent null, so the tap does nothing.
			if ("1".equals(faq.getFaqType())) {
				// 如果是习题提问，直接到做题页
				intent = new Intent(this, ExamPagerActivity.class);
				intent.putExtra("questionID", faq.getQuestionId());
				intent.putExtra("source_type", 13);
				intent.putExtra("ebookID", faq.getBookId());
				intent.putExtra("chapterID", faq.getChapterId());
				intent.putExtra("subjectName", faq.getChapterName());
				intent.putExtra("sectionID", faq.getSectionId());
				intent.putExtra("sectionName", faq.getSectionName());
			} else if ("2".equals(faq.getFaqType())) {
				// 如果是原文提问，直接到阅读页
				intent = new Intent(this, ReadActivity.class);
				intent.putExtra("from", "faq");
				intent.putExtra("oid", faq.getOid());
				intent.putExtra("bookName", faq.getBookName());
			}
			if (intent != null) {
				startActivity(intent);
			}
			break;
		case R.id.faq_detail_repeat_upload_tv: // 重复上传失败的问题
			// Shows progress before the request so uploadErrorListener and the success listener
			// have a dialog to dismiss.
			dialog = new CustomDialog(FaqDetailActivity.this, R.string.sending,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.show();
			uploadFaq(UPLOAD_DRAFT);

			break;
		default:
			break;
		}
	}

	/** 初始化页面 */
	public void initData(Faq faq) {
		if (faq == null) {
			return;
		}
		// 设置用户信息
		userName_tv.setText(PageExtra.getUserName());
		// 设置章节和小节名
		if (faq.getChapterName().equals(faq.getSectionName())) {
			chapterName_tv.setText(getResources().getString(
					R.string.chatper_section)
					+ faq.getChapterName());
		} else if ("null".equals(faq.getSectionName())) {
			chapterName_tv.setText(getResources().getString(
					R.string.chatper_section)
					+ faq.getChapterName());
		} else {
			chapterName_tv.setText(getResources().getString(
					R.string.chatper_section)
					+ faq.getChapterName() + " " + faq.getSectionName());
		}
		// 设置问题内容
		faqContent_tv.setText(faq.getFaqContent());
		// 原文或者原题摘录信息
		quoteContent_tv.setText(faq.getQuoteContent());

		// 不是主题问题且主题ID不为空时，当成追问处理
		if (!"1".equals(faq.getIsTopic())
				&& !StringUtil.isEmpty(faq.getTopicId())) {
			// 显示原来的问题
			oldContent_ll.setVisibility(View.VISIBLE);
			String oldContent = "";
			// 如果老问题的内容为空，需要查一下
			if (StringUtil.isEmpty(faq.getOldContent())) {
				Faq tempFaq = faqService.queryTopicFaqFromTopicId(faq.getTopicId());
				if (tempFaq == null) {
					oldContent_ll.setVisibility(View.GONE);
				} else {
					oldContent = tempFaq.getFaqContent();
					faq.setOldContent(oldContent);
					faqService.updateFaqFromFaqId(faq);
				}
			} else {
				oldContent = faq.getOldContent();
			}
			faq.setOldContent(oldContent);
			oldContent_tv.setText(oldContent);
		}

		// 显示上次更新时间
		if (StringUtil.isEmpty(faq.getFaqId())) {
			// 没有保存过的问题不提示时间，提供重新上传的按钮
			againFaq_iv.setVisibility(View.GONE);
			repeatUploadFaq_tv.setVisibility(View.VISIBLE);
			createTime_tv.setVisibility(View.GONE);
			faq.setIsDraft("1");
		} else {
			// 有ID的问题，代表是服务其上下来的，显示时间和再次提问的按钮
			againFaq_iv.setVisibility(View.VISIBLE);
			createTime_tv.setVisibility(View.VISIBLE);
			repeatUploadFaq_tv.setVisibility(View.GONE);
			String subDate = faq.getSubmitDate();
			String newDate = DateUtils.getFormatDateStr2(subDate);
			createTime_tv.setText(newDate + " ");
		}

		// 设置老师回答内容
		if (faq.getIsAnswer() != null && "1".equals(faq.getIsAnswer())) {
			teacherName_tv.setText(faq.getAnswerer());
			answerChapterName_tv.setText(faq.getChapterName());
			answerContent.setText(Html.fromHtml(faq.getAnswerContent()));
			String subDate = faq.getAnswerDate();
			String newDate = DateUtils.getFormatDateStr2(subDate);
			answer_fl.setVisibility(View.VISIBLE);
			answerTime.setText(newDate + " ");
		} else {
			answer_fl.setVisibility(View.GONE);
		}

		// 设置到阅读或者做题
		if ("2".equals(faq.getFaqType())) {
			// For reading questions the saved text selection is copied from the reading database
			// onto faq, so a follow-up built from faq carries the same position.
			ReadAction readAction = queryReadActivity(faq.getOid());
			if (readAction != null) {
				faq.setStartPtag(readAction.startLabel);
				faq.setStartPosition(String.valueOf(readAction.startOffSet));
				faq.setEndPtag(readAction.endLabel);
				faq.setEndPosition(String.valueOf(readAction.endOffSet));
				faq.setPieceId(readAction.piece_id);
				faq.setPieceName(readAction.piece_name);
			}
			read_or_exam.setText(R.string.to_read);
		} else {
			read_or_exam.setText(R.string.to_exam);
		}
	}

	private String code;
	private String deleteFaqId;

	/**
	 * Handles success for both upload kinds and branches on uploadType, which must already be set
	 * by uploadFaq when the response arrives.
	 */
	Response.Listener<Map<String, Object>> successListener = new Response.Listener<Map<String, Object>>() {
		@Override
		public void onResponse(Map<String, Object> response) {

			String code = (String) response.get("code");
			// Only code "1" counts as success; a missing or other code dismisses progress and
			// shows a failure toast without the retry overlay.
			if (code != null && code.equals("1")) {

				String createTime = (String) response.get("createTime");
				String topicId = (String) response.get("topicID");
				String faqID = (String) response.get("faqID");
				if (uploadType.equals(UPLOAD_DRAFT)) {
					// 更新时间
					faq.setSubmitDate(createTime);
					// The answer date starts equal to the submit date, as it does for follow-ups
					// built in askClickListener.
					faq.setAnswerDate(faq.getSubmitDate());
					

					// 更新ID
					faq.setFaqId(faqID);
					// 草稿改为false
					faq.setIsDraft("0");
					// 更新问题的TOPICID
					faq.setTopicId(topicId);

					// 更新为上传成功的faq
					faqService.updateFaqFromId(faq);

					// Switches the screen to the uploaded state; the time shown here is the raw
					// createTime string rather than the formatted one initData uses.
					againFaq_iv.setVisibility(View.VISIBLE);
					createTime_tv.setVisibility(View.VISIBLE);
					repeatUploadFaq_tv.setVisibility(View.GONE);
					createTime_tv.setText(faq.getSubmitDate());

				} else {
					// 更新时间
					uploadFaq.setSubmitDate(createTime);
					uploadFaq.setAnswerDate(uploadFaq.getSubmitDate());
					
					// 更新ID
					uploadFaq.setFaqId(faqID);
					// 更新问题isDraft = false
					uploadFaq.setIsDraft("0");

					// 如果是追问，直接拿取老问题的原文
					if ("1".equals(faq.getIsTopic())) {
						uploadFaq.setOldContent(faq.getFaqContent());
					} else if ("0".equals(faq.getIsTopic())) {
						uploadFaq.setOldContent(faq.getOldContent());
					}

					faqService.updateFaqFromId(uploadFaq);

					// Cleared so the next follow-up builds a new Faq instead of reusing this sent
					// one.
					uploadFaq = null;
				}
				hideUploadingPd();
				AppUtil.showToast(FaqDetailActivity.this,
						R.drawable.icon_send_success, R.string.send_success);

			} else {
				// 提问失败
				String s = (String) response.get("msg");
				hideUploadingPd();
				MyToast.show(FaqDetailActivity.this, R.string.upload_fail);
			}

		}

	};

	/**
	 * On a network failure progress is dismissed and the retry overlay is shown; its confirm
	 * button resends with the same uploadType.
	 */
	Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			hideUploadingPd();
			showResultView();

		}
	};

	/** 解析返回的结果 */
	private void parseValidateResult(String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			String msg = jsonObject.optString("msg");
			code = jsonObject.optString("code");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			// 成功之后删除原来的问题 关闭此界面
			if ("1".equals(code)) {
				faqService.deleteFaqFromFaqId(deleteFaqId);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传提问。 如果uploadType为0，是草稿，需要把旧的草稿上传成功 如果uploadType为1，是再次提问，需要加上一次的问题
	 */
	String uploadType;

	/**
	 * uploadType must be set before the request, because both listeners read it. For a follow-up
	 * the draft flag is set after dispatch; Volley delivers callbacks on the main thread, so a
	 * success response can only arrive after this method ends and then sets it back to "0".
	 */
	private void uploadFaq(String type) {
		uploadType = type;
		// 上传草稿
		if (uploadType.equals(UPLOAD_DRAFT)) {
			FaqUpDownLoadUtil.uploadFaq(this, faq, successListener,
					uploadErrorListener);
		} else {
			FaqUpDownLoadUtil.uploadFaq(this, uploadFaq, successListener,
					uploadErrorListener);
			if (uploadFaq != null) {
				uploadFaq.setIsDraft("1");
			}
		}
	}

	/** 标记为已读 */
	private void hasRead() {
		// 已读标记
		if ("1".equals(faq.getIsAnswer())) {
			if (!"1".equals(faq.getIsRead())) {
				// 更新标记为已读
				faq.setIsRead("2");
				faqService.updateFaqFromFaqId(faq);
				// 重新设置SP中的未读条数
				FaqPreference.updateAnswerFaqCountByBookId(
						getApplicationContext(), faq.getBookId());
				FaqPreference.updateAnswerFaqCountByBookId(
						getApplicationContext(), null);
			}
		}

	}

	/**
	 * The overlay is inflated only while askView is null; hideAskView and the back key set it to
	 * null, so each later open inflates it again. An attached overlay is removed first because a
	 * view that already has a parent cannot be added again.
	 */
	private void showAskView() {
		if (askView == null) {
			askView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.view_ask, null);
			askView.findViewById(R.id.cancel_ask).setOnClickListener(
					askClickListener);
			askView.findViewById(R.id.send_ask).setOnClickListener(
					askClickListener);
			askContent = (EditText) askView.findViewById(R.id.content_ask);
			askContent.setOnClickListener(askClickListener);
			askQuoteContent = (TextView) askView
					.findViewById(R.id.content_inbook);
			askQuoteContent.setOnClickListener(askClickListener);
			faqTypeContent = (TextView) askView.findViewById(R.id.faq_type_text);
			askQuoteContent.setText(faq.getQuoteContent());
			faqTypeContent.setText(R.string.faq_zw_ask);
			faqTypeContent.setVisibility(View.VISIBLE);
			faqType = (TextView) askView.findViewById(R.id.faq_type_content);
			if ("2".equals(faq.getFaqType())) {
				faqType.setText(R.string.to_read);
			} else {
				faqType.setText(R.string.to_exam);
			}
		} else {
			if (askView.getParent() != null) {
				rootView.removeView(askView);
			}
		}

		askContent.setText("");
		rootView.addView(askView);
		askContent.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(askContent, 2);
	}

	private void hideAskView() {
		if (askView != null && askView.getParent() != null) {
			rootView.removeView(askView);
			askView = null;
		}
	}

	/**
	 * Static, so the 500 ms window is shared by all instances of this activity.
	 */
	private static long lastClickTime;

	/**
	 * 点击保存后再次点击防止多次点击
	 *  return boolean
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;

	}

	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void showSoftInput(View v) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the retry overlay, then the ask overlay, and only otherwise falls
		// through to the default handling; myDialog is kept here, so showResultView reuses it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myDialog != null && myDialog.getParent() != null) {
				rootView.removeView(myDialog);
				return true;
			} else {
				if (askView != null && askView.getParent() != null) {
					rootView.removeView(askView);
					askView = null;
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Blocks a second tap on send while a send is being prepared; it is reset after an empty-input
	 * warning and after the request is dispatched.
	 */
	boolean isClick = false;
	private TextView askQuoteContent;
	View.OnClickListener askClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cancel_ask) {
				hideAskView();
				hideSoftInput(v);
			} else if (v.getId() == R.id.send_ask) {
				// 防止快速点击
				if (!isClick) {
					isClick = true;
				} else {
					return;
				}
				if (StringUtil.isEmpty(askContent.getText().toString())) {
					MyToast.show(FaqDetailActivity.this,
							R.string.exam_ask_question_tip);
					isClick = false;
					return;
				}

				showUploadingPd();
				hideSoftInput(v);

				// 如果之前的问题为null
				if (uploadFaq == null) {
					uploadFaq = new Faq();
					uploadFaq.setIsTopic("0");
					uploadFaq.setBookId(faq.getBookId());
					uploadFaq.setTopicId(faq.getTopicId());
					uploadFaq.setBookName(faq.getBookName());
					uploadFaq.setChapterId(faq.getChapterId());
					uploadFaq.setChapterName(faq.getChapterName());
					uploadFaq.setSectionId(faq.getSectionId());
					uploadFaq.setSectionName(faq.getSectionName());
					uploadFaq.setQuestionId(faq.getQuestionId());
					uploadFaq.setQuoteContent(faq.getQuoteContent());
					uploadFaq.setFaqType(faq.getFaqType());
					uploadFaq.setOid(faq.getOid());
					uploadFaq.setStartPtag(faq.getStartPtag());
					uploadFaq.setStartPosition(faq.getStartPosition());
					uploadFaq.setEndPtag(faq.getEndPtag());
					uploadFaq.setEndPosition(faq.getEndPosition());
					uploadFaq.setPieceId(faq.getPieceId());
					uploadFaq.setPieceName(faq.getPieceName());

				} else {
					// 证明之前存在草稿，需要将之前的草稿改为true
					uploadFaq.setIsDraft("1");
				}
				// 设置新的问题
				uploadFaq.setSubmitDate(DateUtil.getString(new Date()));
				uploadFaq.setFaqContent(askContent.getText().toString());
				uploadFaq.setAnswerDate(uploadFaq.getSubmitDate());
				// 隐藏提问框
				hideAskView();
				uploadFaq(UPLOAD_AGAIN_FAQ);
				// 设置ID
				if (StringUtil.isEmpty(uploadFaq.get_id())) {
					uploadFaq.set_id(faqService.queryFaq_IdFromDate(uploadFaq.getSubmitDate()));
				}
				isClick = false;
			}
		}
	};
	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cancel only closes the overlay; uploadFaq and uploadType stay set for a later send.
			case R.id.cancel_tv:
				dimissResultView();
				break;
			case R.id.sure_tv:
				// Retry resends what failed: the shown faq or the follow-up.
				dimissResultView();
				showUploadingPd();
				uploadFaq(uploadType);
				break;
			default:
				break;
			}
		}
	};

	private void showUploadingPd() {
		// Reuses the existing dialog when there is one, so show and hide act on the same instance.
		if (dialog == null)
			dialog = new CustomDialog(this, R.string.sending,
					android.R.style.Theme_Translucent_NoTitleBar);
		dialog.show();
	}

	private void hideUploadingPd() {
		if (dialog != null)
			dialog.dismiss();
	}

	private void showResultView() {
		// Inflated and wired only once, while myDialog is null; an attached copy is removed before
		// adding so it is never added twice.
		if (myDialog == null) {
			myDialog = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.view_my_dialog, null);
			cancel_tv = (TextView) myDialog.findViewById(R.id.cancel_tv);
			sure_tv = (TextView) myDialog.findViewById(R.id.sure_tv);
			cancel_tv.setOnClickListener(dialogClickListener);
			sure_tv.setOnClickListener(dialogClickListener);
		} else {
			if (myDialog.getParent() != null) {
				rootView.removeView(myDialog);
			}
		}
		rootView.addView(myDialog);
		
	}

	private void dimissResultView() {
		// myDialog is set to null only when it was attached, so the next failure inflates a new
		// overlay.
		if (myDialog.getParent() != null) {
			rootView.removeView(myDialog);
			myDialog = null;
		}
	}
	
	/**
	 * Reads the saved reading selection for the current user and the given oid; the result may be
	 * null, which initData checks.
	 */
	private ReadAction queryReadActivity(String oid) {
		ReadDBHelper mDataBaseHelper = new ReadDBHelper();
		ReadAction readAction = mDataBaseHelper.selectReadActionByOid(
				PageExtra.getUid(), oid);
		return readAction;
	}

}
