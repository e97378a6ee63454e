/*
 * Fills an answer-card grid with one circle button per question, labelled with its index. The
 * button background comes from the question's state, read by getNormalState or getCommitPaperState
 * depending on the static AnswerCardActivity.fromType. Tapping a cell calls backTargetQuestion on
 * the context, so the adapter must be built with an AnswerCardActivity.
 */
package com.obdera.chinaacc.ebook.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.ui.AnswerCardActivity;

import java.util.List;

public class PaperIndexAdapter extends BaseAdapter {
	private List<QuestionBean> list;

	private Context context;
	// 答题卡的来源：做题或交卷
	public static final int FROM_CHECK = 1;
	public static final int FROM_COMMIT = 2;

	public PaperIndexAdapter(Context context, List<QuestionBean> list) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.item_exam_index, null);
			holder = new ViewHolder();
			holder.btn_circle = (Button) convertView
					.findViewById(R.id.btn_circle);
			holder.fl_exam_index = (FrameLayout) convertView
					.findViewById(R.id.fl_exam_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/*
		 * 给答题卡赋值
		 */
		QuestionBean bean = list.get(position);
		// 把index变成 index或者index<n>的模式
		holder.btn_circle.setText(convertFloat2Index(bean.position + 1.0));
		// State stays 1 when fromType is neither constant. States 1 and any value other than 2, 3
		// or 4 set no background, so a recycled cell keeps its earlier one.
		int state = 1;
		// 做题还是交卷
		if (AnswerCardActivity.fromType == FROM_CHECK) {
			state = bean.getNormalState();
		} else if (AnswerCardActivity.fromType == FROM_COMMIT) {
			state = bean.getCommitPaperState();
		}
		switch (state) {
		case 3:
			// 做对之后的状态
			holder.btn_circle
					.setBackgroundResource(R.drawable.exam_answercard_btn_currect_selector);

			break;
		case 4:
			// 作错之后的状态
			holder.btn_circle
					.setBackgroundResource(R.drawable.exam_answercard_btn_error_selector);
			break;
		case 2:
			// 做完之后的状态
			holder.btn_circle.setBackgroundResource(R.drawable.exam_btn_done);
			break;
		}
		// 给答题卡加点击事件
		IndexOnClickListener l = new IndexOnClickListener(bean);
		holder.btn_circle.setOnClickListener(l);
		holder.fl_exam_index.setOnClickListener(l);

		return convertView;
	}

	/**
	 * 把浮点数的index变成索引显示
	 */
	private CharSequence convertFloat2Index(double f) {
		// The cast applies before the modulo. Example: position 4 gives f = 5.0, text "5.0",
		// mainIndex 5 and subIndex 0, so the label is "5". An f of 12.3 gives "12<3>".
		int mainIndex = (int) f % 1000;
		String strF = f + "";
		int subIndex = Integer.parseInt(strF.substring(strF.indexOf(".") + 1));
		if (mainIndex > 82) {
			System.out.println(subIndex + "");
		}
		return subIndex != 0 ? mainIndex + "<" + subIndex + ">" : mainIndex
				+ "";
	}

	class IndexOnClickListener implements View.OnClickListener {

		private QuestionBean bean;

		public IndexOnClickListener(QuestionBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// Integer division by 1000 gives the question number, and subtracting 1 turns it into
			// a 0-based index. Example: position 5000 gives 5, and backTargetQuestion receives 4.
			int intPosition = (int) (bean.position / 1000.0);
			((AnswerCardActivity) context)
					.backTargetQuestion(intPosition - 1);
		}

	}

	/**
	 * Caches the button and frame of one grid cell between binds.
	 */
	static class ViewHolder {
		Button btn_circle;
		FrameLayout fl_exam_index;
	}
}
