/*
 * Wraps a BaseExamXList and an empty-state tip, both inflated from holder_exam_list, and switches
 * between them whenever the list finishes refreshing or has its adapter set or notified. The list
 * reports both events back through the callbacks registered in init. The refresh event is then
 * forwarded to an optional outer listener. The inflated root is not added as a child; callers get
 * it from getView and place it themselves, so onLayout has nothing to lay out.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.model.inject.BaseViewHolder;
import com.obdera.chinaacc.ebook.exam.model.view.callback.ListRefreshCompleteCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.RefreshCompleteCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.SetOrNotifyAdapterCallback;

/**
 * 作业 Holder：协调控制 作业 list 和 “暂无数据” 界面
 */
public class ExamXListHolder extends ViewGroup implements BaseViewHolder,
		RefreshCompleteCallback, SetOrNotifyAdapterCallback {
	protected BaseExamXList list; // 试题列表
	protected Context context; //上下文环境

	private View root; // fragment 根布局
	/**
	 * Read inside init during construction, so a subclass field initializer assigning it runs too
	 * late to change the inflated layout.
	 */
	protected int layoutID = R.layout.holder_exam_list; // Fragment 内布局 ID
	private LinearLayout exam_list_container; //试题列表容器：显示必做（选做）题
	private RelativeLayout exam_no_ques; //暂无试题提示
	private TextView exam_tv_no_ques; //暂无必做试题
	private TextView exam_tv_no_ques1; //暂无选做试题

	private ListRefreshCompleteCallback listRefreshCompleteCallback;

	public ExamXListHolder(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ExamXListHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExamXListHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化相关参数
	 */
	protected void init() {
		// Uses getContext() rather than the context field, which only the one-argument constructor
		// sets.
		root = View.inflate(getContext(), layoutID, null); // Fragment 内的总布局
		list = (BaseExamXList) root.findViewById(R.id.exam_xlist); // fragment
																	// list
		list.setRefreshCompleteCallback(this); // 刷新完毕回调
		list.setSetOrNotifyAdapterCallback(this); // 加载数据完毕回调

		// 暂无数据
		exam_list_container = (LinearLayout) root
				.findViewById(R.id.exam_list_container);
		exam_no_ques = (RelativeLayout) root.findViewById(R.id.exam_no_ques);
		exam_tv_no_ques = (TextView) root.findViewById(R.id.exam_tv_no_ques);
		exam_tv_no_ques1 = (TextView) root.findViewById(R.id.exam_tv_no_ques1);

		// The list stays shown until the first refresh or adapter event says whether it is empty.
		showList();
	}

	/**
	 * 平台界面 inflate 获取根布局
	 */
	@Override
	public View getView() {
		return root;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setListRefreshCompleteCallback(
			ListRefreshCompleteCallback listRefreshCompleteCallback) {
		this.listRefreshCompleteCallback = listRefreshCompleteCallback;
	}

	/**
	 * 刷新完毕
	 */
	@Override
	public void onRefreshComplete() {
		// The tip is chosen before the outer callback runs, so the listener sees the final visible
		// state.
		if (list.isListEmpty()) {
			showTip();
		} else {
			showList();
		}
		if (listRefreshCompleteCallback != null) {
			listRefreshCompleteCallback.onRefreshComplete();
		}
	}

	public void setTip(String str) {
		exam_tv_no_ques.setText(str);
	}

	public void setTip1(String str) {
		exam_tv_no_ques1.setText(str);
	}

	// 显示列表
	public void showList() {
		exam_list_container.setVisibility(View.VISIBLE);
		exam_no_ques.setVisibility(View.GONE);
	}

	// 无数据提示
	public void showTip() {
		// INVISIBLE rather than GONE keeps the container's space in its parent's layout.
		exam_list_container.setVisibility(View.INVISIBLE);
		exam_no_ques.setVisibility(View.VISIBLE);
	}

	public void onRefresh() {
		list.onRefresh();
	}

	@Override
	public void onSetOrNotifyAdapter() {
		if (list.isListEmpty()) {
			showTip();
		} else {
			showList();
		}
	}

	/**
	 * @param position position of Item in list
	 * @return Item
	 */
	public Object getItem(int position) {
		return list.getItemAtPosition(position);
	}
}
