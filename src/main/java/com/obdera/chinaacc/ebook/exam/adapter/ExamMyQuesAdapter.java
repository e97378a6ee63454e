/*
 * Binds question entries to rows built from the item_exam_allques layout, showing each entry's
 * content as HTML, a category icon and label, and its creation time. Rows are recycled: child
 * views are looked up once per inflated row and kept in a holder stored as the row's tag.
 */
package com.obdera.chinaacc.ebook.exam.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.List;

public class ExamMyQuesAdapter extends BaseAdapter {

	private Context context;
	private List<QuestionBean> questions;
	private int showType;
	private int quesType;

	public ExamMyQuesAdapter(Context context, List<QuestionBean> questions) {
		this.context = context;
		this.questions = questions;
	}

	/**
	 * Only swaps the list reference; the list view redraws only after the caller also calls
	 * notifyDataSetChanged.
	 */
	public void setQuestions(List<QuestionBean> questions) {
		this.questions = questions;
	}

	public void setShowType(int showType) {
		this.showType = showType;

	}

	public void setQuesType(int quesType) {
		this.quesType = quesType;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder myViewHolder;
		QuestionBean bean = questions.get(position);
		// A row is inflated only when no recycled view is offered, which avoids repeated
		// findViewById calls while scrolling.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_allques,
					null);
			myViewHolder = new MyViewHolder();

			myViewHolder.exam_ques_content = (TextView) convertView
					.findViewById(R.id.exam_ques_content);
			myViewHolder.exam_ques_type_iv = (ImageView) convertView
					.findViewById(R.id.exam_ques_type_iv);
			myViewHolder.exam_ques_type_tv = (TextView) convertView
					.findViewById(R.id.exam_ques_type_tv);

			myViewHolder.exam_ques_time = (TextView) convertView
					.findViewById(R.id.exam_ques_time);
			myViewHolder.exam_ques_detail = convertView
					.findViewById(R.id.exam_ques_detail);

			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (MyViewHolder) convertView.getTag();
		}
	
		// Content holds HTML markup, so it is parsed with Html.fromHtml and shown as styled text
		// rather than raw tags.
		myViewHolder.exam_ques_content.setText(Html.fromHtml(bean.content));
		// Category 1 gets the mistake icon and label "错题", and category 2 the favourite icon and
		// "收藏". Any other value sets neither, so a recycled row keeps its previous icon and label.
		if (bean.quesCatagory == 1) {
			myViewHolder.exam_ques_type_iv
					.setBackgroundResource(R.drawable.questionbank_icon_all_error);
			myViewHolder.exam_ques_type_tv.setText("错题");
		} else if (bean.quesCatagory == 2) {
			myViewHolder.exam_ques_type_iv
					.setBackgroundResource(R.drawable.questionbank_icon_all_collect);
			myViewHolder.exam_ques_type_tv.setText("收藏");
		}
		myViewHolder.exam_ques_time.setText(bean.createTime);

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so that rebinding the row needs no new lookups.
	 */
	private class MyViewHolder {
		public TextView exam_ques_content, exam_ques_type_tv, exam_ques_time;
		public ImageView exam_ques_type_iv;
		public View exam_ques_detail;
	}

}
