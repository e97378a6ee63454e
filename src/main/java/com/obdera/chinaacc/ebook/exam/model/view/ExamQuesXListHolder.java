/*
 * Question list for the chosen chapters, filtered by question type. Each setter stores its value
 * locally and also forwards it to the inner list, which does the querying, so that list must be an
 * AllQuesXListHolder.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.widget.AdapterView;

import com.obdera.chinaacc.ebook.R;

/**
 * 选中章节（包含全选/全不选），考题类型筛选器的题目显示model
 * 
 */
public class ExamQuesXListHolder extends ExamXListHolder {

	private String uid;
	private String queryID;
	private int queryType;
	private int showType;
	private int quesType;

	public ExamQuesXListHolder(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Assigned before super.init() so the layout is in place when the base initialization
		// runs.
		layoutID = R.layout.holder_exam_ques_list;
		super.init();
	}

	public void setUid(String uid) {
		this.uid = uid;
		((AllQuesXListHolder) list).setUid(uid);
	}

	public void setQueryID(String queryID) {
		this.queryID = queryID;
		((AllQuesXListHolder) list).setQueryID(queryID);
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
		((AllQuesXListHolder) list).setQueryType(queryType);
	}

	public void setShowType(int showType) {
		this.showType = showType;
		((AllQuesXListHolder) list).setShowType(showType);
	}

	public int getShowType() {
		return showType;
	}

	public int getQuesType() {
		return quesType;
	}

	public void setQuesType(int quesType) {
		this.quesType = quesType;
		((AllQuesXListHolder) list).setQuesType(quesType);
	}

	/**
	 * Like setQuesType, but it calls the list's change notification rather than its setter.
	 */
	public void notifyQuesTypeChange(int quesType) {
		this.quesType = quesType;
		((AllQuesXListHolder) list).notifyQuesTypeChange(quesType);
	}

	public int getQuesCnt() {
		return list.getAdapter().getCount() - 2;
	}

	public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
		list.setOnItemClickListener(onItemClick);
	}

	public void hideProgressTitle() {
		list.hiddenProgressTitle();
	}

	public void resetHeaderHeight() {
		list.resetHeaderHeight();
	}

}
