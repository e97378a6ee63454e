/*
 * Holds the detail screen's LinearLayout slots, which inject fills by reflection, and appends each
 * ViewHolder's root view into its matching slot.
 */
package com.obdera.chinaacc.ebook.exam.model.inject.ui;

import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewID;

public class ExamBookDetailUiController extends FragmentUIController {

    /**
     * These fields are declared here, not in a superclass, so the reflective lookup in inject can
     * reach them.
     */
    @ViewID(R.id.exam_titlt_bar_container)
    LinearLayout titleBarContainer;
    @ViewID(R.id.exam_book_title_container)
    LinearLayout bookTitleContainer;
    @ViewID(R.id.exam_catalog_container)
    LinearLayout bookCategoryContainer;
    @ViewID(R.id.exam_start_container)
    LinearLayout bookStartContainer;
    @ViewID(R.id.exam_book_detail_container)
    LinearLayout bookDetailContainer;
    @ViewID(R.id.exam_collector_container)
    LinearLayout collectorContainer;

    public void addTitleBar(ViewHolder vh){
        // Requires inject to have run first, otherwise the field is null; the holder's view must
        // not already have a parent.
        titleBarContainer.addView(vh.getView());
    }

    public void addBookTitleBar(ViewHolder vh){
        bookTitleContainer.addView(vh.getView());
    }

    public void addCatalogList(ViewHolder vh){
        bookCategoryContainer.addView(vh.getView());
    }

    public void addStartExamBar(ViewHolder vh){
        bookStartContainer.addView(vh.getView());
    }

    public void addCollectorList(ViewHolder vh){
        collectorContainer.addView(vh.getView());
    }
    public void showDetail(){

    }


}
