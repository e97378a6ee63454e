/*
 * Paired hooks, one for when fetching questions begins and one for when it finishes.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

// 开始考试获取试题回调
public interface StartExamGetQuesCallback {
    public void onStartGetQues();
    public void onStartGetQuesComplete();
}
