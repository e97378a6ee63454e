/*
 * Exposes four containers of a fragment layout, each field tagged with a ViewID resource ID, and
 * mounts view holders' views into them. Every add method appends the holder's view as the last
 * child of one container, so the order of calls sets the order of children. The start bar can be
 * hidden and shown again without being removed.
 */
package com.obdera.chinaacc.ebook.exam.ui.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.model.inject.BaseViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewID;
import com.obdera.chinaacc.ebook.exam.model.inject.ui.FragmentUIController;

public class ExamAllQuesUiController extends FragmentUIController {
	@ViewID(R.id.exam_start_container)
	LinearLayout exam_start_container;
	@ViewID(R.id.exam_all_ques_container)
	LinearLayout exam_all_ques_container;
	@ViewID(R.id.exam_zb_container)
	FrameLayout exam_zb_container;
	@ViewID(R.id.exam_titlt_bar_container)
	LinearLayout titleBarContainer;

	public void addTitleBar(ViewHolder view) {
		titleBarContainer.addView(view.getView());
	}

	public void addAllQuesList(BaseViewHolder view) {
		View tempView = view.getView();
		ViewGroup.LayoutParams layoutParams = tempView.getLayoutParams();
		// Only a view with no layout params gets MATCH_PARENT in both directions, so the question
		// list fills its container; params already set are kept. Android's addView throws if the
		// view already has a parent, so each holder's view can be added only once.
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tempView.setLayoutParams(layoutParams);
		}
		exam_all_ques_container.addView(tempView);
	}

	public void addStartBar(ViewHolder view) {
		exam_start_container.addView(view.getView());
	}

	public void addZBDialog(ViewHolder view) {
		exam_zb_container.addView(view.getView());
	}

	public void showStartBar() {
		visble(exam_start_container);
	}

	public void hideStartBar() {
		gone(exam_start_container);
	}
}
