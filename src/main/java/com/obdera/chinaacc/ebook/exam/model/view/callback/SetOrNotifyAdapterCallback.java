/*
 * No-argument hook telling the implementer to set its adapter or notify it of changes.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

public interface SetOrNotifyAdapterCallback {
    public void onSetOrNotifyAdapter();
}
