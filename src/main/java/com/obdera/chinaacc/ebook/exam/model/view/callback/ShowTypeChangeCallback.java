/*
 * One-method listener that receives the new display mode as an int code.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

public interface ShowTypeChangeCallback {
	public void onShowTypeChange(int showType);
}
