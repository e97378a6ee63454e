/*
 * Mounts view holders' views into the title bar and book list containers of a fragment layout,
 * using fields tagged with ViewID resource IDs. addZBDialog and addBookListView both append to the
 * same container, so their call order decides which child comes first.
 */
package com.obdera.chinaacc.ebook.exam.ui.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.model.inject.BaseViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewID;
import com.obdera.chinaacc.ebook.exam.model.inject.ui.FragmentUIController;

public class ExamBookUiController extends FragmentUIController {
	@ViewID(R.id.exam_allbook_container)
	LinearLayout exam_allbook_container;
	@ViewID(R.id.exam_titlt_bar_container)
	LinearLayout titleBarContainer;

	public void addZBDialog(ViewHolder view) {
		exam_allbook_container.addView(view.getView());
	}

	public void addTitleBar(ViewHolder view) {
		titleBarContainer.addView(view.getView());
	}

	public void addBookListView(BaseViewHolder view) {
		View tempView = view.getView();
		ViewGroup.LayoutParams layoutParams = tempView.getLayoutParams();
		// A view with no layout params gets MATCH_PARENT both ways so the list fills the
		// container; existing params are left alone.
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tempView.setLayoutParams(layoutParams);
		}
		exam_allbook_container.addView(tempView);
	}
}
