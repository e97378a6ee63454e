/*
 * No-argument listener invoked through onGetProccessNameComplete once that lookup is done.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

public interface ProccessNameCallback {
    void onGetProccessNameComplete();
}
