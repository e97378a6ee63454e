/*
 * One-method listener that receives the new question type as an int code.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

public interface QuesTypeChangeCallback {
	public void onQuesTypeChange(int quesType);
}
