/*
 * Lets a user ask a question about the current exam exercise from a panel laid over rootView.
 * showAskDialogActivity checks through BookshelfService that ebookID is owned, then showAskView
 * inflates or re-attaches the ask panel and fills it with any saved draft for bean.questionId.
 * Pressing send captures the text, and uploadFaq hands it to ExamAskService on a background thread
 * before re-reading the draft state. Results come back as messages with the three codes on
 * faqHandler, which shows toasts or the save-as-draft panel. This class never assigns rootView,
 * bean or the ID fields, so they must be set before showAskDialogActivity runs.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.CustomDialog;
import com.obdera.chinaacc.ebook.exam.db.ExamAskService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.widget.MyToast;

import java.util.Date;

/**
 * 习题提问
 * 
 */
public class ExamFaqActivity extends AppBaseActivity {

	/**
	 * These are passed unchanged into ExamAskService.uploadFaq. ebookID also drives the purchase
	 * check and the buy page intent.
	 */
	public  String ebookID = null, chapterID = null, sectionID = null,
			sectionName, subjectName;
	public  QuestionBean bean = null;
	/**
	 * Static, so one timestamp is shared by every instance. Only isFastDoubleClick updates it.
	 */
	private  static long lastClickTime;

	/**
	 * Values of Message.what understood by faqHandler.
	 */
	public static final int SUCCESS_UPLOAD_QUESTION = 10;
	public static final int FAIL_UPLOAD_QUESTION = 11;
	public static final int NO_NET_UPLOAD_QUESTION = 12;

	/**
	 * 提问
	 */
	public  LinearLayout askView;
	/**
	 * 问题所属类型
	 */
	private TextView faqType;
	/**
	 * 引用的题目内容
	 */
	private TextView askQuoteContent;
	/**
	 * 问题内容
	 */
	private EditText askContent;

	CustomDialog customDialog;
	/**
	 * 保存成草稿dialog
	 */
	LinearLayout myDialog;
	TextView sure_tv;
	TextView cancel_tv;

	/**
	 * Holds the text captured on send. Both uploadFaq and its worker thread read it, and
	 * faqHandler clears it to "" after a successful upload.
	 */
	private  String faqContent;

	public  FrameLayout rootView;

	/**
	 * 退出提问区域的动画效果
	 **/
	Animation removeAnimation;
	/**
	 * 加入提问区域的动画效果
	 **/
	Animation addAnimation;

	ExamAskService eas;

	FaqService fs;

	/**
	 * 判断是否是草稿状态
	 */
	private boolean isDraft;

	/**
	 * 判断是否被动过
	 */
	private boolean hasChange;

	/**
	 * The stored draft for the current question, or null when there is none. It is re-queried
	 * after every upload.
	 */
	Faq draftFaqFromQId;
	/**
	 * Draft id passed to ExamAskService.uploadFaq, or null when no draft exists.
	 */
	private String _id;

	TextWatcher textWatcher;

	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Edits count only while a draft is loaded. The flag then makes uploadFaq send the edited
		 * draft through uploadChangedFaq instead of a new upload.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (isDraft) {
				hasChange = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeAnimation = AnimationUtils
				.loadAnimation(mContext, R.anim.push_bottom_out);
		addAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in);
	}

	/**
	 * Each message first dismisses the sending dialog. A failure that carries a reason only shows
	 * that reason. A failure without a reason opens the save-as-draft panel. A duration of 0
	 * equals Toast.LENGTH_SHORT.
	 */
	public  Handler faqHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideUploadingPd();
			if (msg.what == SUCCESS_UPLOAD_QUESTION) {
				faqContent = "";
				// 发送成功
				showSuccessToast();
			} 
			// 失败
			else if (msg.what == FAIL_UPLOAD_QUESTION) {
				if (msg.obj != null) {
					String reason = msg.obj.toString();
					MyToast.show(ExamFaqActivity.this, reason);
				} else {
					showResultView();
				}
			} 
			// 联网上传失败
			else if (msg.what == NO_NET_UPLOAD_QUESTION) {
				AppUtil.showToast(ExamFaqActivity.this, R.drawable.tips_warning,
						R.string.please_online_fault);
				Toast.makeText(ExamFaqActivity.this, "已存至草稿到我的提问列表中", 0).show();
			}
		}

	};
	/**
	 * Set and cleared within one onClick call, because uploadFaq returns as soon as its thread has
	 * started.
	 */
	boolean isClick = false;
	/**
	 * 提问布局的点击监听器
	 */
	View.OnClickListener askClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 提问布局的取消按钮
			if (v.getId() == R.id.cancel_ask) {
				hideSoftInput(v);
				hideAskView();
			}
			// 提问布局的发送按钮
			else if (v.getId() == R.id.send_ask) {
				if (!isClick) {
					isClick = true;
					hideSoftInput(v);
					faqContent = askContent.getText().toString();
					uploadFaq();
					isClick = false;
				}
			}
		}
	};

	/**
	 * 跳转提问界面
	 */
	public  void showAskDialogActivity() {
		// The services and watcher are rebuilt on every call. The watcher is attached only when
		// showAskView inflates a fresh panel.
		eas = new ExamAskService(this);
		fs = new FaqService(this);
		textWatcher = new MyTextWatcher();
		// 在跳转到提问界面前判断是否已开通该电子书服务，否就跳转到"去开通"页面
		BookshelfService shelfService = new BookshelfService(mContext);
		boolean isBuy = shelfService.selectBookShop(PageExtra.getUid(),
				ebookID);

		if (isBuy) {
			showAskView();
		} else {
			Toast.makeText(mContext, R.string.please_buy_book,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					ExamFaqActivity.this, ReadBuyActivity.class);
			intent.putExtra("bookid", ebookID);
			startActivity(intent);
		}
	}

	/**
	 * Resets hasChange and reloads the draft on every show. A loaded draft gets the current date
	 * as its submit date.
	 */
	private void showAskView() {
		draftFaqFromQId = fs.queryDraftFaqFromQId(bean.questionId);
		isDraft = draftFaqFromQId != null;
		hasChange = false;
		// 获取ID和时间
		if (isDraft) {
			String submitData = DateUtil.getDateString(new Date());
			draftFaqFromQId.setSubmitDate(submitData);
			_id = draftFaqFromQId.get_id();
		} else {
			_id = null;
		}

		// 如果askView是第一次被创建，初始化askView
		if (askView == null) {
			askView = (LinearLayout) LayoutInflater.from(ExamFaqActivity.this)
					.inflate(R.layout.view_ask, null);
			askView.findViewById(R.id.cancel_ask).setOnClickListener(
					askClickListener);
			askView.findViewById(R.id.send_ask).setOnClickListener(
					askClickListener);
			askContent = (EditText) askView.findViewById(R.id.content_ask);
			askContent.addTextChangedListener(textWatcher);
			askContent.setOnClickListener(askClickListener);
			askQuoteContent = (TextView) askView
					.findViewById(R.id.content_inbook);
			askQuoteContent.setOnClickListener(askClickListener);
			faqType = (TextView) askView.findViewById(R.id.faq_type_content);
			faqType.setText(R.string.to_exam);
			String content;
			if (bean != null) {
				content = processBeanContent(bean.content);
				askQuoteContent.setText(Html.fromHtml(content));
			} else {
				askQuoteContent.setText("");
			}
			isDraft = draftFaqFromQId != null;
			if (isDraft) {
				askContent.setText(draftFaqFromQId.getFaqContent());
			}
		}
		// 如果二次显示，见askView从layout中移除
		else {
			// A view that still has a parent would make addView throw, so it is detached first.
			if (askView.getParent() != null) {
				rootView.removeView(askView);
			}
		}
		// 显示askView
		rootView.addView(askView);

		askContent.requestFocus();// 自动获取焦点
		// 弹出软键盘
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(mContext.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(askContent,
				InputMethodManager.SHOW_FORCED);
	}

	// 隐藏转存为草稿dailog
	private void dimissResultView() {
		// Nulling myDialog makes the next showResultView inflate a new panel.
		if (myDialog.getParent() != null) {
			rootView.removeView(myDialog);
			myDialog = null;
		}
	}

	/**
	 * Empty text shows a tip and re-enables sending. Otherwise the panel hides at once, without
	 * waiting for the thread. Unchanged content goes through uploadFaq with the current _id and
	 * isDraft. An edited draft has its content and date updated and goes through uploadChangedFaq.
	 */
	private void uploadFaq() {
		if (!faqContent.equals("")) {
			showUploadingPd();
			new Thread() {

				public void run() {
					if (!hasChange) {
						// 上传faq
						eas.uploadFaq(bean, _id, ebookID, chapterID,
								subjectName, sectionID, sectionName,
								faqContent, isDraft);
						// Clears the flag set by the save-as-draft button, so the next send counts
						// as a plain question.
						isDraft = false;
					} else {
						// 上传修改过的草稿
						draftFaqFromQId.setFaqContent(faqContent);
						draftFaqFromQId.setSubmitDate(DateUtil
								.getString(new Date()));
						eas.uploadChangedFaq(draftFaqFromQId);
					}
					// 更新数据
					draftFaqFromQId = fs.queryDraftFaqFromQId(bean.questionId);
					isDraft = draftFaqFromQId != null;
					if (isDraft) {
						_id = draftFaqFromQId.get_id();
					}
				}

			}.start();
			hideAskView();
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
			isClick = false;
		}
	}

	private void showUploadingPd() {
		if (customDialog == null) {
			// ExamDoQuesAct and ExamShowQuesAct use the non-fullscreen translucent theme. The
			// dialog is built once and then reused.
			if (this instanceof ExamDoQuesAct
					|| this instanceof ExamShowQuesAct) {
				customDialog = new CustomDialog(this, "发送中..",
						android.R.style.Theme_Translucent_NoTitleBar);
			} else {
				customDialog = new CustomDialog(
						this,
						"发送中..",
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			}
		}
		customDialog.show();
	}

	public void hideUploadingPd() {
		if (customDialog != null) {
			customDialog.dismiss();
		}
	}

	/**
	 * 发送问题提醒
	 */
	private void showSuccessToast() {
		AppUtil.showToast(getApplicationContext(),
				R.drawable.icon_send_success,
				R.string.exam_ask_question_commit_success);
	}

	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(mContext.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Nulling askView forces the next showAskView to inflate a fresh panel.
	 */
	public  void hideAskView() {
		if (askView != null && askView.getParent() != null) {
			rootView.removeView(askView);
			askView = null;
		}
	}

	/**
	 * 保存草稿dialog的点击监听器
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_tv:
				dimissResultView();
				break;
			// The panel closes before the debounce check. A rejected click still closes it, but
			// nothing is saved.
			case R.id.sure_tv:
				dimissResultView();
				if (!isFastDoubleClick()) {
					// Marks the upload as a draft and resends the last captured faqContent. If a
					// success already cleared that text to "", uploadFaq only shows the
					// empty-content tip.
					isDraft = true;
					uploadFaq();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The panel is built once and kept until dimissResultView drops it. When it is still attached
	 * it is removed and re-added, which puts it on top of rootView.
	 */
	private void showResultView() {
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

	/**
	 * Rejected clicks do not move the timestamp. Example: clicks at 1000 and 1300 ms give false
	 * then true, and lastClickTime stays 1000. A click at 1600 ms is 600 ms later, so it returns
	 * false and stores 1600.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Removes every leading "null" prefix, repeated until none is left. For example "nullnullabc"
	 * becomes "abc". The 4 passed to substring is the length of nullStr.
	 */
	private String processBeanContent(String beanContent) {
		String nullStr = "null";
		while (true) {
			if (beanContent.startsWith(nullStr)) {
				beanContent = beanContent.substring(4, beanContent.length());
			} else {
				return beanContent;
			}
		}
	}

}
