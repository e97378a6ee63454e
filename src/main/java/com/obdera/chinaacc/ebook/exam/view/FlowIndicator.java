package com.obdera.chinaacc.ebook.exam.view;

/**
 * @function <FLOWINDICATOR>
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/** 关联-同步 viewflow */
	public void setViewFlow(ViewFlow view);

	/** moved 移动监听器 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
