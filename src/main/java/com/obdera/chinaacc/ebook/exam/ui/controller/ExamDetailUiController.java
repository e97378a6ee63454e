/*
 * Mounts view holders' views into the seven containers of the book detail fragment and switches
 * which parts are visible. showDetail and showCollector toggle the detail and collector containers
 * as a pair, while the start container is toggled on its own depending on whether questions exist.
 * Catalog and collector views get full-size layout params when they have none.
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

public class ExamDetailUiController extends FragmentUIController {
	@ViewID(R.id.exam_start_container)
	LinearLayout exam_start_container;
	@ViewID(R.id.exam_catalog_container)
	LinearLayout exam_catalog_container;
	@ViewID(R.id.exam_collector_container)
	LinearLayout exam_collector_container;
	@ViewID(R.id.exam_book_detail_container)
	LinearLayout exam_book_detail_container;
	/**
	 * The field named exam_zb_container is tagged with the exam_fragment_container ID, and
	 * addZBDialog appends into that container.
	 */
	@ViewID(R.id.exam_fragment_container)
	FrameLayout exam_zb_container;
	@ViewID(R.id.exam_titlt_bar_container)
	LinearLayout exam_titlt_bar_container;
	@ViewID(R.id.exam_book_title_container)
	LinearLayout exam_book_title_container;

	public void addZBDialog(ViewHolder view) {
		exam_zb_container.addView(view.getView());
	}

	public void addTitleBar(ViewHolder view) {
		exam_titlt_bar_container.addView(view.getView());
	}

	public void addBookTitleBar(ViewHolder view) {
		exam_book_title_container.addView(view.getView());
	}

	public void addCatalog(ViewHolder view) {
		View tempView = view.getView();
		ViewGroup.LayoutParams layoutParams = tempView.getLayoutParams();
		// Only a view with no params gets MATCH_PARENT in both directions; addCollectorList
		// repeats the same rule for its container.
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tempView.setLayoutParams(layoutParams);
		}
		exam_catalog_container.addView(tempView);
	}

	public void addStartBar(ViewHolder view) {
		exam_start_container.addView(view.getView());
	}

	public void addCollectorList(BaseViewHolder view) {
		View tempView = view.getView();
		ViewGroup.LayoutParams layoutParams = tempView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tempView.setLayoutParams(layoutParams);
		}
		exam_collector_container.addView(tempView);
	}

	/**
	 * showDetail and showCollector each set both containers on every call, so the result does not
	 * depend on which one was shown before.
	 */
	public void showDetail() {
		this.visble(exam_book_detail_container);
		this.gone(exam_collector_container);
	}

	public void showCollector() {
		this.gone(exam_book_detail_container);
		this.visble(exam_collector_container);
	}

	public void showDetailWhenHasQues() {
		this.visble(exam_start_container);
	}

	public void showDetailWhenNoQues() {
		this.gone(exam_start_container);
	}
}
