/*
 * Placeholder shown when there are no questions. It has two text views from frag_no_ques, whose
 * text is replaced by the tip1 and tip2 arguments when those are non-empty.
 */
package com.obdera.chinaacc.ebook.exam.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.ui.base.ExamBaseFrag;

/**
 * exam 无题占位图片
 */
public class NoQuesFrag extends ExamBaseFrag {
	private TextView tipView1;// 提示1
	private TextView tipView2;// 提示2

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.frag_no_ques, container, false);
		tipView1 = (TextView) view.findViewById(R.id.exam_tv_no_ques);
		tipView2 = (TextView) view.findViewById(R.id.exam_tv_no_ques1);
		return view;
	}

	@Override
	public void d(Bundle savedInstanceState) {
		// tipView1 and tipView2 are assigned in onCreateView and used here. An arguments bundle
		// must be set, and empty or missing tips leave the layout's own text in place.
		super.d(savedInstanceState);
		Bundle bundle = getArguments();
		String tip1 = bundle.getString("tip1");
		String tip2 = bundle.getString("tip2");
		if (!TextUtils.isEmpty(tip1))
			tipView1.setText(tip1);
		if (!TextUtils.isEmpty(tip2))
			tipView2.setText(tip2);
	}
}
