/*
 * Declares the single notification a listener receives when back is pressed.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

/**
 * 目的：返回按钮点击的回调
 */
public interface BackPressCallback {
    void onBackPress();
}
