/*
 * Fragment listing the questions of the catalog entry chosen elsewhere, read from static fields on
 * ExamBookCatalogAdapter.ExamBookCatelogInfo. It has a type filter in the title bar and a start
 * bar for beginning an exam. initViewHolder registers the title bar, start bar, question list and
 * loading dialog with the controller. refreshData copies the current query into the start bar and
 * the list, shows the dialog and refreshes. onRefreshComplete then shows the start bar only when
 * questions exist, and hides the dialog. Tapping a question opens ExamShowQuesAct for a result,
 * and a matching result triggers a reload.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.adapter.ExamBookCatalogAdapter;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.model.inject.FragmentInjectManager;
import com.obdera.chinaacc.ebook.exam.model.inject.ui.BaseFragment;
import com.obdera.chinaacc.ebook.exam.model.view.ExamQuesXListHolder;
import com.obdera.chinaacc.ebook.exam.model.view.ExamStartBar;
import com.obdera.chinaacc.ebook.exam.model.view.ExamTitleBar;
import com.obdera.chinaacc.ebook.exam.model.view.ZBDialog;
import com.obdera.chinaacc.ebook.exam.model.view.callback.BackPressCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.ListRefreshCompleteCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.QuesTypeChangeCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.StartExamGetQuesCallback;
import com.obdera.chinaacc.ebook.exam.ui.controller.ExamAllQuesUiController;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ExamAllQuesActivity extends BaseFragment implements BackPressCallback,
		QuesTypeChangeCallback, StartExamGetQuesCallback,
		ListRefreshCompleteCallback,AdapterView.OnItemClickListener {
	
	private ExamAllQuesUiController uiController;
	private ExamTitleBar titleBar;
	private ExamQuesXListHolder quesList;
	private ExamStartBar startBar;
	// Static and shared; when true, onResume hides the dialog. Nothing in this class sets it.
	public static boolean shouldHideZBDialog = false;
	private ZBDialog zbDialog;
	// Copied from the catalog's static fields on each refresh, so a reload picks up the latest
	// selection.
	private String queryID;
	private int queryType;

	public ExamAllQuesActivity(Context context) {
		super(context);
		this.layoutID = R.layout.fragment_exam_all_ques;
	}

	@Override
	protected FragmentInjectManager getFragmentInjectManager() {
		uiController = new ExamAllQuesUiController();
		return uiController;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewHolder();
		refreshData();
	}

	// Pushes the same query to both the start bar and the list so they describe the same question
	// set.
	public void refreshData() {
		this.queryID = ExamBookCatalogAdapter.ExamBookCatelogInfo.queryID;
		this.queryType = ExamBookCatalogAdapter.ExamBookCatelogInfo.queryType;
		
		
		startBar.setQueryID(queryID);
		startBar.setQueryType(queryType);
		
		quesList.setQueryType(queryType);
		quesList.setQueryID(queryID);
		
		// Hidden again in onRefreshComplete.
		zbDialog.show();
		quesList.onRefresh();
	}
	private void initViewHolder() {
		
		titleBar = new ExamTitleBar(context);
		titleBar.setTitleName(context.getResources().getString(R.string.exam_ques_detail));
		titleBar.setTitleNameVisi(View.VISIBLE);
		titleBar.setShowTypeVisi(View.GONE);
		titleBar.setFilterVisi(View.VISIBLE);
		titleBar.setRecoverVisi(View.GONE);
		titleBar.setBackPressCallback(this);
		titleBar.setQuesTypeChangeCallback(this);
		uiController.addTitleBar(titleBar);
		
		startBar = new ExamStartBar(context);
		startBar.setStartExamGetQuesCallback(this);
		startBar.setUid(Preference.getInstance().readUID());
		uiController.addStartBar(startBar);
		
		quesList = new ExamQuesXListHolder(context);
		quesList.setListRefreshCompleteCallback(this);
		quesList.setUid(Preference.getInstance().readUID());
		// Both the show type and the question type start at 0; onQuesTypeChange later changes the
		// question type through notifyQuesTypeChange.
		quesList.setShowType(0);
		quesList.setQuesType(0);
		quesList.setOnItemClick(this);
		uiController.addAllQuesList(quesList);
		
		zbDialog = new ZBDialog(context);
		uiController.addZBDialog(zbDialog);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(shouldHideZBDialog){
			if(zbDialog!=null){
				zbDialog.hide();
			}
		}
	}

	@Override
	public void onBackPress() {
		// Clears the MainActivity flag before asking the host to switch views; assumes the host is
		// MainActivity.
		MainActivity.isExerciseFrag3Show = false;
		((MainActivity) context).startDiffTag(202);
	}

	@Override
	public void onQuesTypeChange(int quesType) {
		// The list is filtered first, so the count checked next reflects the new type. With no
		// matching questions the start bar is hidden, and its count and type are left as they
		// were.
		quesList.notifyQuesTypeChange(quesType);
		if (quesList.getQuesCnt() > 0) {
			startBar.setQuesCnt(quesList.getQuesCnt());
			startBar.setQuesType(quesType);
			uiController.showStartBar();
		} else {
			uiController.hideStartBar();
		}
	}


	@Override
	public void onStartGetQuesComplete() {
		
	}
	
	@Override
	public void onStartGetQues() {
		zbDialog.show();
	}

	@Override
	public void onRefreshComplete() {
		// On a non-empty result, also re-reads the uid into the start bar in case it changed since
		// initViewHolder.
		if (quesList.getQuesCnt() > 0) {
			startBar.setQuesCnt(quesList.getQuesCnt());
			startBar.setUid(Preference.getInstance().readUID());
			uiController.showStartBar();
		} else {
			uiController.hideStartBar();
		}
		zbDialog.hide();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list item is cast to QuestionBean and sent with the list's current show and question
		// types under request code 100.
		QuestionBean questionBean = (QuestionBean) quesList.getItem(position);
		Intent intent = new Intent(context, ExamShowQuesAct.class);
		intent.putExtra("questionBean", questionBean);
		intent.putExtra("showType", quesList.getShowType());
		intent.putExtra("quesType", quesList.getQuesType());
		startActivityForResult(intent, 100);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 is handled, and the request code is not checked. A reload happens
		// only when the returned data carries from = 0; a missing extra defaults to -1, so nothing
		// reloads.
		switch (resultCode) {
		case 0:
			if(data!=null){
				int from = data.getIntExtra("from", -1);
				if (from == 0) {
					refreshData();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
