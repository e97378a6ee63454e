/*
 * One-method listener for whatever must react when the reader goes back to the book list.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

/**
 * 目的：返回电子书列表的回调
 */
public interface BackToBookListCallback {
    void onBackToBookList();
}
