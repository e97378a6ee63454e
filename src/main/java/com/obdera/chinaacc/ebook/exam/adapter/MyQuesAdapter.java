/*
 * Serves three question lists through one adapter: all questions, mistakes and favourites. The
 * type field, one of ALL_QUES, MIS_QUES or COL_QUES, picks which list getCount, getItem and
 * getView read. Rows use the item_exam_allques layout and are recycled through a holder kept in
 * the view tag. Content is shown as plain text, and the category decides the icon and label.
 */
package com.obdera.chinaacc.ebook.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.List;

public class MyQuesAdapter extends BaseAdapter {
	private List<QuestionBean> allQuestions;
	/** 错题 */
	private List<QuestionBean> mistakeQuestions;
	/** 收藏 */
	private List<QuestionBean> collectQuestions;
	private int type;
	private Context context;

	/**
	 * Values accepted by the constructor and setType to choose the backing list.
	 */
	public static final int ALL_QUES = 0;
	public static final int MIS_QUES = 1;
	public static final int COL_QUES = 2;

	public MyQuesAdapter(Context context, List<QuestionBean> allQuestions,
			List<QuestionBean> mistakeQuestions,
			List<QuestionBean> collectQuestions, int type) {
		// When no context is given, the application context is used so that rows can still be
		// inflated.
		if (context == null) {
			this.context = ModelApplication.getAppContext();
		} else {
			this.context = context;
		}
		this.mistakeQuestions = mistakeQuestions;
		this.collectQuestions = collectQuestions;
		this.allQuestions = allQuestions;
		this.type = type;
	}

	/**
	 * Only changes which list is read; call notifyDataSetChanged afterwards so the list asks for
	 * the new count and rows.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A type outside the three constants leaves count at 0, so the list shows no rows.
		switch (type) {
		case ALL_QUES:
			count = allQuestions.size();
			break;
		case MIS_QUES:
			count = mistakeQuestions.size();
			break;
		case COL_QUES:
			count = collectQuestions.size();
			break;
		}
		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		// 位置越界时继续检查下一个列表
		switch (type) {
		case ALL_QUES:
			// A break runs only when the position fits, so an out-of-range position falls through
			// to the next list. Example: type ALL_QUES with 3 questions in all and 5 in mistakes
			// gives mistakeQuestions.get(4) for position 4. A position beyond the favourites list
			// returns null.
			if (position < allQuestions.size()) {
				object = allQuestions.get(position);
				break;
			}
		case MIS_QUES:
			if (position < mistakeQuestions.size()) {
				object = mistakeQuestions.get(position);
				break;
			}
		case COL_QUES:
			if (position < collectQuestions.size()) {
				object = collectQuestions.get(position);
				break;
			}
		}
		return object;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionBean bean = null;
		MyViewHolder myViewHolder;

		// Unlike getItem, there is no fall-through here: a position beyond the chosen list throws
		// IndexOutOfBoundsException, and an unknown type returns null.
		switch (type) {
		case ALL_QUES:
			bean = allQuestions.get(position);
			break;
		case MIS_QUES:
			bean = mistakeQuestions.get(position);
			break;
		case COL_QUES:
			bean = collectQuestions.get(position);
			break;
		default:
			return null;
		}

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
		myViewHolder.exam_ques_content.setText(bean.content);
		// Category 1 maps to the mistake icon and "错题", and 2 to the favourite icon and "收藏".
		// Other values leave a recycled row's previous icon and label in place.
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

	private class MyViewHolder {
		public TextView exam_ques_content, exam_ques_type_tv, exam_ques_time;
		public ImageView exam_ques_type_iv;
		public View exam_ques_detail;
	}

}
