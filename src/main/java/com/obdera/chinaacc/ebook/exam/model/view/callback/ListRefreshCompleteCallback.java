/*
 * One-method listener with no arguments, called when a list refresh completes.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

public interface ListRefreshCompleteCallback {
    void onRefreshComplete();
}
