/*
 * Builds the answer card with one row per paper part. Each row is headed by a Chinese ordinal and
 * the part's name, and below it PaperIndexAdapter fills a four-column grid with that part's
 * questions. The list is stored as given, so the count and the rows follow any later changes to
 * it.
 */
package com.obdera.chinaacc.ebook.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.db.entity.PaperPart;

import java.util.List;

/**
 * 答题卡的适配器
 */
public class AnswerCardAdapter extends BaseAdapter {

	private Context context;
	private List<PaperPart> list;

	public AnswerCardAdapter(Context context, List<PaperPart> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are always 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are found once per inflated row and kept in the tag's ViewHolder, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_answercard, null);
			holder = new ViewHolder();
			holder.tv_question_type = (TextView) convertView
					.findViewById(R.id.tv_question_type);
			holder.gv_question_index = (GridView) convertView
					.findViewById(R.id.gv_question_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PaperPart part = list.get(position);
		String questionTypeName = part.getPartName();
		// The position is zero-based, so the first part is labelled 一 (num 1) and the third part
		// 三.
		int num = position + 1;
		holder.tv_question_type.setText(numToUpper(num) + "、" + questionTypeName);// 设置题型的名称
		holder.gv_question_index.setNumColumns(4);
		// A fresh grid adapter is built on every bind, recycled rows included, so each grid shows
		// the current part's questions.
		PaperIndexAdapter paperIndexAdapter = new PaperIndexAdapter(context,
				part.questionBeans);
		holder.gv_question_index.setAdapter(paperIndexAdapter);
		return convertView;
	}

	/**
	 * 根据题型名称返回对应的int类型
	 * 
	 * @param nameType
	 * @return int
	 */
	private int nameTypeToInt(String nameType) {
		// The six known names map to 1 through 6. Any other name, null included, also gives 6, so
		// 其他 and unknown names cannot be told apart.
		int result;
		if ("单项选择题".equals(nameType)) {
			result = 1;
		} else if ("多项选择题".equals(nameType)) {
			result = 2;
		} else if ("判断题".equals(nameType)) {
			result = 3;
		} else if ("问答题".equals(nameType)) {
			result = 4;
		} else if ("阅读理解".equals(nameType)) {
			result = 5;
		} else if ("其他".equals(nameType)) {
			result = 6;
		} else {
			result = 6;
		}
		return result;
	}

	/**
	 * 根据数字转化为大写的中文
	 * 
	 * @param num
	 * @return String
	 */
	public static String numToUpper(int num) {
		String[] u = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
				"十一", "十二" };
		// Numbers outside 0 to 12 fall back to Arabic digits: 13 becomes "13" and -1 becomes "-1".
		if (num < 0 || num >= u.length) {
			return num + "";
		}
		return u[num];
	}

	static class ViewHolder {
		TextView tv_question_type;
		GridView gv_question_index;
	}
}
