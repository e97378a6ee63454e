/*
 * Binds a list of questions to list rows and reuses row views through a holder stored in each
 * row's tag. Each row shows the chapter, the content, a formatted submit time and a state label
 * chosen from the draft, answer and read flags. The book name is shown only for the all-books flag
 * "0". Callers swap in new data with notifyDataSetChanged(List), which replaces the list and
 * refreshes.
 */
package com.obdera.chinaacc.ebook.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.util.DateUtils;

import java.util.List;

/**
 * 我的提问列表。fromFlag "0" 所有书（显示书名），"1" 一本书
 */
public class FaqListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Faq> faqs;
	/**
	 * Compared with equals, so any value other than "0", including null, hides the book name.
	 */
	private String fromFlag;

	public FaqListAdapter(Context context, List<Faq> faqs, String fromFlag) {
		this.inflater = LayoutInflater.from(context);
		this.faqs = faqs;
		this.fromFlag = fromFlag;
	}

	/**
	 * 换成新的列表并刷新
	 */
	public void notifyDataSetChanged(List<Faq> faqs) {
		// Holds the given list as is; a null list makes getCount report 0.
		this.faqs = faqs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return faqs == null ? 0 : faqs.size();
	}

	@Override
	public Faq getItem(int position) {
		return faqs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the ID, so IDs shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.faq_list_item, parent, false);
			holder = new ViewHolder();
			holder.bookName = (TextView) convertView.findViewById(R.id.faq_item_book_name);
			holder.chapterName = (TextView) convertView.findViewById(R.id.faq_item_chapter_name);
			holder.content = (TextView) convertView.findViewById(R.id.faq_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.faq_item_time);
			holder.state = (TextView) convertView.findViewById(R.id.faq_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Faq faq = faqs.get(position);
		if ("0".equals(fromFlag)) {
			// Visibility is set on both branches because a recycled row may still carry the other
			// state.
			holder.bookName.setVisibility(View.VISIBLE);
			holder.bookName.setText(faq.getBookName());
		} else {
			holder.bookName.setVisibility(View.GONE);
		}
		holder.chapterName.setText(faq.getChapterName());
		holder.content.setText(faq.getFaqContent());
		holder.time.setText(DateUtils.getFormatDateStr2(faq.getSubmitDate()));
		// 草稿、已回答未读、已回答、待回答
		if ("1".equals(faq.getIsDraft())) {
			// Draft wins over any answer flags; the selected state marks rows that need attention,
			// here drafts and new answers.
			holder.state.setText(R.string.faq_state_draft);
			holder.state.setSelected(true);
		} else if ("1".equals(faq.getIsAnswer()) && "0".equals(faq.getIsRead())) {
			holder.state.setText(R.string.faq_state_new_answer);
			holder.state.setSelected(true);
		} else if ("1".equals(faq.getIsAnswer())) {
			// Reached for any answered row whose isRead is not "0", such as the local-read "2" or
			// the synced "1".
			holder.state.setText(R.string.faq_state_answered);
			holder.state.setSelected(false);
		} else {
			// Any row that is not a draft and lacks isAnswer "1", including rows with null flags,
			// shows as waiting.
			holder.state.setText(R.string.faq_state_wait);
			holder.state.setSelected(false);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView bookName;
		TextView chapterName;
		TextView content;
		TextView time;
		TextView state;
	}
}
