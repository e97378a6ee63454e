/*
 * One-method listener that is handed an Item of ExamEbook once a catalogue refresh completes.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.exam.model.getter.Item;

/**
 * 目的： 目录刷新完成时回调
 */
public interface CatelogRefreshCompleteCallback {
    void onCatelogRefreshComplete(Item<ExamEbook> pparentItem);
}
