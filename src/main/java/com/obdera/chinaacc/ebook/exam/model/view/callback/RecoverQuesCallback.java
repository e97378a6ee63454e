/*
 * Single no-argument hook; the implementer does the restoring when onRecoverQues is invoked.
 */
package com.obdera.chinaacc.ebook.exam.model.view.callback;

// 恢复试题展示试图
public interface RecoverQuesCallback {
	public void onRecoverQues();
}
