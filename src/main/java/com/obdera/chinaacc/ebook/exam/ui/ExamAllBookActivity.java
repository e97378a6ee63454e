/*
 * Fragment that lists every exam book. getFragmentInjectManager creates the UI controller, and
 * initViewHolder registers a loading dialog, a title bar and a list holder with it. refreshData
 * shows the dialog and starts a list refresh, and the list's completion callback hides the dialog
 * again. Back presses toggle the hosting MainActivity.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.model.inject.FragmentInjectManager;
import com.obdera.chinaacc.ebook.exam.model.inject.ui.BaseFragment;
import com.obdera.chinaacc.ebook.exam.model.view.ExamTitleBar;
import com.obdera.chinaacc.ebook.exam.model.view.ExamXListHolder;
import com.obdera.chinaacc.ebook.exam.model.view.ZBDialog;
import com.obdera.chinaacc.ebook.exam.model.view.callback.BackPressCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.ListRefreshCompleteCallback;
import com.obdera.chinaacc.ebook.exam.ui.controller.ExamBookUiController;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

public class ExamAllBookActivity extends BaseFragment implements
		ListRefreshCompleteCallback, BackPressCallback {
	private ExamBookUiController uiController;
	private ExamXListHolder allBookXList;
	private ExamTitleBar titleBar;
	private ZBDialog zbDialog;
	/**
	 * One-shot flag: refreshData applies it to the back button and then resets it to true, so
	 * setting it false hides the back button for the next refresh only.
	 */
	public static boolean shouldShowBack = true;

	public ExamAllBookActivity(Context context) {
		super(context);
		this.layoutID = R.layout.fragment_exam_book;
	}

	@Override
	protected FragmentInjectManager getFragmentInjectManager() {
		// initViewHolder dereferences uiController, so it relies on this method having run first.
		uiController = new ExamBookUiController();
		return uiController;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must exist before refreshData, which uses the dialog, the title bar and the
		// list.
		initViewHolder();
		refreshData();
	}

	public void refreshData() {
		zbDialog.show();
		// Read before the reset on the next line.
		titleBar.setBackVisi(shouldShowBack ? View.VISIBLE : View.GONE);
		shouldShowBack = true;
		allBookXList.onRefresh();
	}

	private void initViewHolder() {
		zbDialog = new ZBDialog(context);
		uiController.addZBDialog(zbDialog);

		titleBar = new ExamTitleBar(context);
		titleBar.setTitleName(context.getResources().getString(
				R.string.exam_all_book_title));
		titleBar.setTitleNameVisi(View.VISIBLE);
		titleBar.setShowTypeVisi(View.GONE);
		titleBar.setFilterVisi(View.GONE);
		titleBar.setRecoverVisi(View.GONE);
		titleBar.setBackPressCallback(this);
		uiController.addTitleBar(titleBar);

		allBookXList = new ExamXListHolder(context);
		allBookXList.setListRefreshCompleteCallback(this);
		uiController.addBookListView(allBookXList);
	}

	@Override
	public void onRefreshComplete() {
		// Pairs with the show in refreshData.
		zbDialog.hide();
	}

	@Override
	public void onBackPress() {
		((MainActivity) context).toggle();
	}

}
