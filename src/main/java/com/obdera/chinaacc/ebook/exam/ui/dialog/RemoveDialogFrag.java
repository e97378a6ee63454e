/*
 * Offers a bottom-anchored sheet for one question record that can delete it or move it to the
 * recycle bin, plus a separate confirm-and-restore flow for records already recycled. Deleting
 * only sets isDelete in the local record store and then starts CommitService. Recycling and
 * restoring first send a signed request through the shared Volley queue, and update the isRecycle
 * flag locally when a response arrives. Every path picks the favourites or mistakes record type
 * from isFavorite. The question and viewMode fields come from the two-argument constructor, and
 * c() needs viewMode to choose a layout.
 */
package com.obdera.chinaacc.ebook.exam.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.AppConfig;
import com.obdera.chinaacc.ebook.app.util.DateUtil;
import com.obdera.chinaacc.ebook.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.app.config.ApiConstants;
import com.obdera.chinaacc.ebook.exam.dao.ExamErrorRecordDao;
import com.obdera.chinaacc.ebook.exam.entity.ErrorRecordData;
import com.obdera.chinaacc.ebook.exam.net.QuesSubmitRequest;
import com.obdera.chinaacc.ebook.exam.service.CommitService;
import com.obdera.chinaacc.ebook.exam.ui.ExamExerciseAct.SHOW_MODE;
import com.obdera.chinaacc.ebook.exam.ui.fragment.ExamBaseDialogFragment;
import com.obdera.chinaacc.ebook.exam.ui.fragment.ExamBaseDialogFragment.DialogListener;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5Util;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面名称:习题页
 * 页面作用:题目删除回收对话框
 */
public class RemoveDialogFrag extends DialogFragment implements View.OnClickListener {

	/**
	 * The record that deleteQuestion and recycleQuestion act on; it stays null when the fragment
	 * comes from the no-argument constructor.
	 */
	private ErrorRecordData question;
	/* 显示模式 */
	private SHOW_MODE viewMode;
	/** LoadingDialog */
	protected LoadingDialog loadingDialog;
	// 所在Activity
	private Activity hostActivity;
	// 错题自己的Activity
	private Activity dialogActivity;

	/**
	 * The system recreates fragments through this public no-arg constructor, and in that case
	 * question and viewMode stay null and the recreated dialog closes itself.
	 */
	public RemoveDialogFrag() {

	}

	/**
	 * viewMode chooses the layout, and question supplies the ids and the favourite flag to every
	 * action in this dialog.
	 */
	public RemoveDialogFrag(ErrorRecordData question, SHOW_MODE viewMode) {
		this.question = question;
		this.viewMode = viewMode;
	}

	@Override
	public void a(Activity activity) {
		super.a(activity);
		// Kept as the context for inflating, toasts and the network check, and finished after a
		// delete or a successful recycle.
		this.hostActivity = activity;
	}

	@Override
	public Dialog c(Bundle savedInstanceState) {
		// With no mode there is no layout to build, so b() is called and the superclass dialog is
		// returned instead.
		if (viewMode == null) {
			b();
			return super.c(savedInstanceState);
		}
		View view = null;
		// Member mode inflates view_delete and recycle mode inflates view_delete_recycle;
		// exam_recycle is looked up in either layout and is wired only if found.
		if (SHOW_MODE.SHOW_MEMBER_QUES == this.viewMode) {
			view = View.inflate(hostActivity, R.layout.view_delete, null);
		} else if (SHOW_MODE.SHOW_RECYCLE_QUES == this.viewMode) {
			view = View.inflate(hostActivity, R.layout.view_delete_recycle,
					null);
		}

		TextView examKill = (TextView) view.findViewById(R.id.exam_kill);
		// This path deletes at once, without the confirmation that showDeleteConfirm shows, and
		// then finishes the host.
		examKill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除题
				deleteQuestion();
				// 关闭页面
				hostActivity.finish();
			}
		});

		TextView examRecycle = (TextView) view.findViewById(R.id.exam_recycle);
		if (examRecycle != null) {
			examRecycle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 回收题目
					recycleQuestion();
				}
			});
		}

		TextView examCancel = (TextView) view.findViewById(R.id.exam_cancel);
		// Only the cancel view uses this fragment's onClick, and its id matches no case there, so
		// a cancel click just reaches b().
		examCancel.setOnClickListener(this);
		// The takePhotoDialog style together with bottom gravity places the sheet at the bottom of
		// the window.
		Dialog dialog = new Dialog(hostActivity, R.style.takePhotoDialog);
		dialog.setContentView(view);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// exam_kill goes through the confirmation dialog and exam_recycle goes straight to
		// recycleQuestion; b() runs after either case and after unmatched ids.
		switch (v.getId()) {
		case R.id.exam_kill:
			showDeleteConfirm();
			break;
		case R.id.exam_recycle:
			recycleQuestion();
			break;
		}
		// 关闭对话框
		b();
	}

	/**
	 * 第一步: 点击还原
	 */
	@TargetApi(11)
	public void showRestoreConfirm(final Context context,
			final ErrorRecordData record) {
		ExamBaseDialogFragment dialogFragment = new ExamBaseDialogFragment();
		dialogFragment.setTitle("温馨提示", 0);
		dialogFragment.setMessage("是否还原,加入到练习中?", 0);
		dialogFragment.setPositiveText("确定", 0);
		dialogFragment.setNegativeText("取消", 0);
		dialogFragment.setDialogListener(new DialogListener() {

			@Override
			public void onConfirm() {
				// The network call happens only on confirm; cancel and dismiss do nothing.
				restoreQuestion(context, record);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onDismiss() {

			}
		});
		// context is cast to FragmentActivity here and to Activity in restoreQuestion, so callers
		// must pass an activity of that kind.
		dialogFragment.a(
				((FragmentActivity) context).g(),
				"exitExamDialog");
	}

	/**
	 * 第二步. 还原题目
	 */
	private void restoreQuestion(final Context context,
								 final ErrorRecordData record) {
		// Stored so that showProgress has an activity for the loading dialog; without it no
		// progress is shown.
		this.dialogActivity = (Activity) context;
		// 判断网络是否可用
		if (NetUtil.isNetworkAvailable(context)) {

			final String uid = PageExtra.getUid();
			String sTime = DateUtil.getCurrentTime();
			// pkey is the MD5 of uid, question id, time string and private key, concatenated in
			// that order; the uid, id and time sent in params come from these same locals.
			String key = MD5Util.getMD5(uid + record.getQuestionId() + sTime
					+ AppConfig.getPrivateKey());
			String url = AppConfig.getApiHost() + ApiConstants.QUES_OPERATE_URL;
			QuesSubmitRequest submitRequest = new QuesSubmitRequest(
					url, new Response.Listener() {
						ExamErrorRecordDao recordDao = new ExamErrorRecordDao();

						@Override
						public void onResponse(Object response) {
							handleResponse((Map<String, Object>) response);
						}

						public void handleResponse(Map<String, Object> response) {
							// 消失进度中
							dismissProgress();
							// Every response, whatever its code, clears isRecycle to 0 in the
							// favourites or mistakes store, then toasts and finishes the calling
							// activity.
							String kType;
							if (record.isFavorite()) {
								kType = "QZ_MEMBER_FAV_QUES";
							} else {
								kType = "QZ_MEMBER_MIS_QUES";
							}
							// updateRecord takes a list of key/value maps, one per field change;
							// here a single entry sets isRecycle.
							List<Map<String, String>> deleteList = new ArrayList<>();
							Map<String, String> map = new HashMap<>();
							map.put("key", "isRecycle");
							map.put("value", "0");
							deleteList.add(map);
							recordDao.updateRecord(kType,
									uid, record.getQuestionId(), deleteList);
							Toast.makeText(context, "已还原", Toast.LENGTH_SHORT).show();
							((Activity) context).finish();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// 消失进度中
							dismissProgress();
							// On failure the local record stays recycled and the activity stays
							// open.
							Toast.makeText(context, "还原失败", Toast.LENGTH_SHORT).show();
						}
					});

			Map<String, String> params = null;
			// Parameters go into the map from getParams() after the request is built and before it
			// is queued; if this throws, the trace is printed and the request is still queued.
			try {
				params = submitRequest.getParams();
				params.put("time", sTime);
				params.put("uid", uid);
				params.put("questionID", record.getQuestionId());
				params.put("ebookID", record.getEbookId());
				params.put("operateType", "2");
				// 2为还原
				params.put("pkey", key);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.d("killQues", "MyQuesSubmitRequest url = " + TextUtil.buildUrl(url, params));
			// The request runs asynchronously; progress is shown right after queueing and hidden
			// in both listeners.
			BaseApplication.getInstance().getRequestQueue().add(submitRequest);
			// 显示进度中
			showProgress("正在回收");
		} else {
			Toast.makeText(context, R.string.please_online_fault, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 第一步:点击回收, 成功之后关闭页面
	 */
	private void recycleQuestion() {
		// 判断网络是否可用
		if (NetUtil.isNetworkAvailable(this.hostActivity)) {
			// Same signing and parameters as restoreQuestion, but built from the question field
			// and sent with operateType 1.
			final String uid = PageExtra.getUid();
			String sTime = DateUtil.getCurrentTime();
			String key = MD5Util.getMD5(uid
					+ question.getQuestionId() + sTime
					+ AppConfig.getPrivateKey());
			String url = AppConfig.getApiHost()
					+ ApiConstants.QUES_OPERATE_URL;
			QuesSubmitRequest submitRequest = new QuesSubmitRequest(
					url, new Response.Listener() {
						ExamErrorRecordDao recordDao = new ExamErrorRecordDao();

						@Override
						public void onResponse(Object response) {
							handleResponse((Map<String, Object>) response);
						}

						public void handleResponse(Map<String, Object> response) {
							// Only code "1" sets isRecycle to 1 locally, hides progress, toasts
							// and finishes the host; any other code leaves the record and the host
							// as they are.
							String code = (String) response.get("code");
							if ("1".equals(code)) { // code == 1表示操作成功
								// 同步服务器
								String kType;
								if (question.isFavorite()) {
									kType = "QZ_MEMBER_FAV_QUES";
								} else {
									kType = "QZ_MEMBER_MIS_QUES";
								}
								List<Map<String, String>> deleteList = new ArrayList<>();
								Map<String, String> map = new HashMap<>();
								map.put("key", "isRecycle");
								map.put("value", "1");
								deleteList.add(map);
								recordDao.updateRecord(kType,
										uid, question.getQuestionId(),
										deleteList);
								// 消失进度中
								dismissProgress();
								// The application context is used for the toast because the host
								// is finished on the next line.
								Toast.makeText(hostActivity.getApplicationContext(), "回收成功", Toast.LENGTH_SHORT).show();
								hostActivity.finish();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// 消失进度中
							dismissProgress();
							Toast.makeText(hostActivity, "回收失败", Toast.LENGTH_SHORT).show();
						}
					});

			Map<String, String> params = null;
			try {
				params = submitRequest.getParams();
				params.put("time", sTime);
				params.put("uid", uid);
				params.put("questionID", question.getQuestionId());
				params.put("ebookID", question.getEbookId());
				params.put("operateType", "1");
				// 1为放入回收站
				params.put("pkey", key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.info("killQues", "MyQuesSubmitRequest url = " + TextUtil.buildUrl(url, params));
			BaseApplication.getInstance().getRequestQueue().add(submitRequest);
			// 显示进度中
			showProgress("正在回收");
		} else {
			Toast.makeText(hostActivity, "网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 第一步： 删除题目 显示确定删除
	 */
	private void showDeleteConfirm() {
		ExamBaseDialogFragment dialogFragment = new ExamBaseDialogFragment();
		dialogFragment.setTitle("温馨提示", 0);
		dialogFragment.setMessage("是否确定删除题目？", 0);
		dialogFragment.setPositiveText("确定", 0);
		dialogFragment.setNegativeText("取消", 0);
		dialogFragment.setDialogListener(new DialogListener() {

			// Confirming runs the same delete-then-finish steps as the kill button's listener in
			// c().
			@Override
			public void onConfirm() {
				// 删除题
				deleteQuestion();
				// 关闭页面
				hostActivity.finish();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onDismiss() {
			}
		});
		dialogFragment.a(s(), "showComfirmKillDialog");
	}

	/**
	 * 第二步: 删除题目
	 */
	private void deleteQuestion() {
		ExamErrorRecordDao recordDao = new ExamErrorRecordDao();
		String kType;
		if (question.isFavorite()) {
			kType = "QZ_MEMBER_FAV_QUES";
		} else {
			kType = "QZ_MEMBER_MIS_QUES";
		}
		List<Map<String, String>> deleteList = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("key", "isDelete");
		map.put("value", "1");
		deleteList.add(map);
		// Works only on the local store, under the record's own uid rather than PageExtra's;
		// pushing the change is left to CommitService.
		recordDao.updateRecord(kType,
				question.getUid(), question.getQuestionId(),
				deleteList);
		// 异步同步服务器
		try {
			// A failure to start CommitService is only printed; the local delete has already
			// happened and is not undone.
			Intent intent = new Intent(n(),
					CommitService.class);
			hostActivity.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 显示提交的加载框 */
	public void showProgress(String message) {
		// Does nothing unless restoreQuestion has set dialogActivity.
		if (dialogActivity != null) {
			// The dialog is built once with the first message and then reused, so later messages
			// are ignored; the user cannot cancel it.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(dialogActivity,
						message, android.R.style.Theme_Translucent_NoTitleBar);
				loadingDialog.setCancelable(false);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	/** 消失提交的加载框 */
	public void dismissProgress() {
		// With no dialog created, or one already hidden, this does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
