/*
 * A fragment screen for one exam ebook that shows its catalog header, question count, a start bar
 * and a list of collected questions. getFragmentInjectManager creates the ExamDetailUiController,
 * and initFragment registers every widget with it, so the controller must exist before
 * initFragment runs. refreshData then loads the catalog for the ebook id stored in Preference and
 * shows the loading dialog. Loading runs as a chain of callbacks: catalog loaded, book name
 * processed, question list refreshed, and finally onRefreshComplete picks the layout and hides the
 * dialog. Title-bar events switch between the detail and collector views, and list clicks open a
 * question screen whose result can restart the same chain.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.model.getter.Item;
import com.obdera.chinaacc.ebook.exam.model.inject.FragmentInjectManager;
import com.obdera.chinaacc.ebook.exam.model.inject.ui.BaseFragment;
import com.obdera.chinaacc.ebook.exam.model.view.ExamBookTitleBar;
import com.obdera.chinaacc.ebook.exam.model.view.ExamCatelogList;
import com.obdera.chinaacc.ebook.exam.model.view.ExamQuesXListHolder;
import com.obdera.chinaacc.ebook.exam.model.view.ExamStartBar;
import com.obdera.chinaacc.ebook.exam.model.view.ExamTitleBar;
import com.obdera.chinaacc.ebook.exam.model.view.ZBDialog;
import com.obdera.chinaacc.ebook.exam.model.view.callback.BackPressCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.BackToBookListCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.CatelogRefreshCompleteCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.ListRefreshCompleteCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.ProccessNameCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.QuesTypeChangeCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.ShowTypeChangeCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.StartExamGetQuesCallback;
import com.obdera.chinaacc.ebook.exam.ui.controller.ExamDetailUiController;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

/**
 * Each widget built in initFragment reports back through one of these callback interfaces, so this
 * class is where the widgets' events are joined together.
 */
public class ExamBookDetailActivity extends BaseFragment implements ProccessNameCallback,
		BackPressCallback, CatelogRefreshCompleteCallback, StartExamGetQuesCallback,
		ShowTypeChangeCallback, ListRefreshCompleteCallback, QuesTypeChangeCallback, BackToBookListCallback,
		AdapterView.OnItemClickListener {

	/** 刷新加载布局，记录题数，起始做题按钮，题列表 */
	private ExamDetailUiController uiController;
	private ZBDialog zbDialog;
	private ExamTitleBar titleBar;
	private ExamBookTitleBar bookTitleBar;
	private ExamCatelogList catelogList;
	private ExamStartBar startBar;
	private ExamQuesXListHolder quesList;

	/**
	 * Holds the ebook delivered by the latest catalog refresh; onRefreshComplete reads its id and
	 * question count from here.
	 */
	private ExamEbook ebook;

	public ExamBookDetailActivity(Context context) {
		super(context);
		// Layout resource handed to the base class through the inherited layoutID field.
		layoutID = R.layout.fragment_exam_catalog;
	}

	@Override
	protected FragmentInjectManager getFragmentInjectManager() {
		// The controller is kept in a field so initFragment and the view-switching callbacks can
		// reach the same instance.
		uiController = new ExamDetailUiController();
		return uiController;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initFragment has to come first, because refreshData uses catelogList and zbDialog, which
		// it creates.
		initFragment();
		refreshData();
	}

	public void refreshData() {
		// The ebook id is read again from Preference on every refresh, so a newly stored id takes
		// effect the next time this runs.
		catelogList.setEookID(Preference.getInstance().readExamEbookID());
		catelogList.refresh();
		// The dialog stays visible until onRefreshComplete hides it at the end of the callback
		// chain.
		zbDialog.show();
	}

	private void initFragment() {

		titleBar = new ExamTitleBar(context);
		titleBar.setTitleNameVisi(View.GONE);
		titleBar.setShowTypeVisi(View.VISIBLE);
		titleBar.setFilterVisi(View.GONE);
		titleBar.setRecoverVisi(View.GONE);
		titleBar.setBackPressCallback(this);
		titleBar.setShowTypeChangeCallback(this);
		titleBar.setQuesTypeChangeCallback(this);
		uiController.addTitleBar(titleBar);

		bookTitleBar = new ExamBookTitleBar(context);
		bookTitleBar.setProccessNameCallback(this);
		bookTitleBar.setBackToBookListCallback(this);
		uiController.addBookTitleBar(bookTitleBar);

		catelogList = new ExamCatelogList(context);
		catelogList.setCatelogRefreshCompleteCallback(this);
		uiController.addCatalog(catelogList);

		startBar = new ExamStartBar(context);
		startBar.setStartExamGetQuesCallback(this);
		uiController.addStartBar(startBar);

		quesList = new ExamQuesXListHolder(context);
		quesList.setListRefreshCompleteCallback(this);
		quesList.setUid(Preference.getInstance().readUID());
		quesList.setQueryType(0);
		quesList.setShowType(1); // 默认为收藏显示
		quesList.setQuesType(0);
		quesList.setTip(getResources().getString(R.string.exam_collector_no_ques_tip));
		quesList.setTip1(getResources().getString(R.string.exam_collector_no_ques_tip1));
		// Row clicks are handled in onItemClick, which opens the question screen.
		quesList.setOnItemClick(this);
		uiController.addCollectorList(quesList);

		zbDialog = new ZBDialog(context);
		uiController.addZBDialog(zbDialog);
	}

	@Override
	public void onGetProccessNameComplete() {
		// Second step of the loading chain: once the book name is processed, the question list
		// reloads, and its completion arrives in onRefreshComplete.
		quesList.onRefresh();
	}

	@Override
	public void onBackPress() {
		((MainActivity) context).toggle();
	}

	@Override
	public void onCatelogRefreshComplete(Item<ExamEbook> item) {
		// The catalog result carries the ebook under the key "examEbook".
		ebook = item.get("examEbook");
		bookTitleBar.setEbookName(ebook.getEbookName());
		// The count is shown with the suffix "道", so a count of 25 becomes "25道".
		bookTitleBar.setQuesCnt(ebook.getQuesCnt() + "道");
		bookTitleBar.proccessBookName();
	}

	@Override
	public void onStartGetQuesComplete() {
		// The new Handler posts to the current thread's looper, so the dialog is hidden 500 ms
		// after question fetching ends.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				zbDialog.hide();
			}
		}, 500);
	}

	@Override
	public void onStartGetQues() {
		zbDialog.show();
	}

	@Override
	public void onShowTypeChange(int showType) {

		// Only show types 0 and 1 change the view; any other value leaves the screen as it is.
		if (showType == 0) {// 跳到列表界面
			uiController.showDetail();
			titleBar.setFilterVisi(View.GONE);
		} else if (showType == 1) {// 跳到收藏列表
			uiController.showCollector();
			titleBar.setFilterVisi(View.VISIBLE);

			// The header reset is delayed by 500 ms, so it runs after the switch to the collector
			// view.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					quesList.resetHeaderHeight();
				}
			}, 500);
		}
	}

	@Override
	public void onRefreshComplete() {
		// The start bar is set up only when the ebook has at least one question; a count of zero
		// or less selects the no-question layout.
		if (ebook.getQuesCnt() > 0) {
			startBar.setQueryID(ebook.getEbookID());
			startBar.setQueryType(12);
			startBar.setQuesCnt(ebook.getQuesCnt());
			startBar.setUid(Preference.getInstance().readUID());

			uiController.showDetailWhenHasQues();
		} else {
			uiController.showDetailWhenNoQues();
		}

		// This closes the dialog opened by refreshData in both branches.
		zbDialog.hide();
	}

	@Override
	public void onQuesTypeChange(int quesType) {
		quesList.notifyQuesTypeChange(quesType);
	}

	@Override
	public void onBackToBookList() {
		// Clears the stored ebook id and the static back flag before switching MainActivity to
		// another tag.
		Preference.getInstance().writeExamEbookID("");
		ExamAllBookActivity.shouldShowBack = false;
		((MainActivity) context).startDiffTag(102);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuestionBean quesBean = (QuestionBean) quesList.getItem(position);
		Intent intent = new Intent(context,ExamShowQuesAct.class);
		intent.putExtra("questionBean", quesBean);
		intent.putExtra("showType", quesList.getShowType());
		intent.putExtra("quesType", quesList.getQuesType());
		// The request code is 100, but onActivityResult below branches only on the result code.
		startActivityForResult(intent, 100);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The page reloads only when the result code is 0, data is present and its "from" extra is
		// 0. A missing extra defaults to -1, which is ignored.
		switch (resultCode) {
		case 0:
			if (data != null) {
				int from = data.getIntExtra("from",-1);//0：收藏题去做题返回来
				if (from == 0) {//从收藏题做题返回则刷新页面
					refreshData();
				}
			}
			break;
		default:
			break;
		}
		// The base class still receives every result after this local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
