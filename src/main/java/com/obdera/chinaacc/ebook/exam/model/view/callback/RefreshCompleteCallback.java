/*
 * No-argument hook that shares its method name with ListRefreshCompleteCallback but is a separate
 * type.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

// 刷新完成回调
public interface RefreshCompleteCallback {
    public void onRefreshComplete();
}
