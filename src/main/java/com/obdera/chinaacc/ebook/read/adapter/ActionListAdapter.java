/*
 * Lists either FAQ entries or notes on the reading screen, and which one is fixed by the
 * constructor used. The one-argument constructor leaves Type at 0 for Faq items, and the
 * two-argument constructor takes Note items with the given type. getCount and getItem read the Faq
 * list for Type 0 and the note list otherwise, while getView fills rows only for Type 0 or 1. Text
 * color comes from the reader preferences, a fixed grey in night mode or else the current theme's
 * color, and is built into the htmlStart prefix.
 */
package com.obdera.chinaacc.ebook.read.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.util.DateUtils;
import com.obdera.chinaacc.ebook.read.entity.Note;

import java.util.List;

public class ActionListAdapter extends BaseAdapter {
	private List<Faq> list;
	private List<Note> nlist;
	private List<Integer> listDelete;
	public boolean deleteState = false;
	private String basedir = "file:///android_asset/";
	private String htmlStart = "<html><body style=\"color:white\">";
	private String htmlend = "</body></html>";
	private String contentStr = "";
	private String color;
	private String cssStyleImportant = "style=\"background-color:#a4c46e; background-position: 50% 90%;" + " padding:0\"";
	private String cssStyleWave = "style=\"background-image:url('wave.png');" + " background-origin: border-box; background-clip: border-box;"
			+ " background-position: 50% 100%; background-repeat: repeat no-repeat;" + " padding:0 0 2px 0;\"";
	/**
	 * 0 selects the Faq list, and only the Note constructor changes it.
	 */
	private int Type = 0;

	public ActionListAdapter(List<Faq> list) {
		this.list = list;
		if (Preference.getInstance().readReadNightModel()) {
			color = "#969696";
		} else {
			// readReadTheme is used as an index into ThemeAdapter.colors, so it must lie within
			// that array.
			color = ThemeAdapter.colors[Preference.getInstance().readReadTheme()];
		}
		// The body color is fixed from the preferences read at construction, so a later preference
		// change does not reach an existing adapter.
		htmlStart = "<html><body style=\"color:" + color + "\">";
	}

	public ActionListAdapter(List<Note> list, int type) {
		this.nlist = list;
		Type = type;
		if (Preference.getInstance().readReadNightModel()) {
			color = "#969696";
		} else {
			color = ThemeAdapter.colors[Preference.getInstance().readReadTheme()];
		}
		htmlStart = "<html><body style=\"color:" + color + "\">";
	}

	@Override
	public int getCount() {
		if (Type == 0) {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return list != null ? list.size() : 0;
		} else {
			return nlist != null ? nlist.size() : 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (Type == 0) {
			return list.get(position);
		} else {
			return nlist.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept, so the two TextViews are looked up on every call, for new and
			// recycled rows alike.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_action, null);
		}
		// FAQ与笔记
		TextView actioncontext = (TextView) convertView.findViewById(R.id.actioncontext);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		// Both branches pass the stored submit date string through DateUtils.getFormatDateStr
		// before showing it, and for a Type other than 0 or 1 a recycled row keeps its old text.
		if (Type == 0) {
			actioncontext.setText(list.get(position).getFaqContent());
			String subDate = list.get(position).getSubmitDate();
			String newDate = DateUtils.getFormatDateStr(subDate);
			date.setText(newDate);
		}
		if (Type == 1) {
			actioncontext.setText(nlist.get(position).getNote_content());
			String subDate = nlist.get(position).getSubmit_date();
			String newDate = DateUtils.getFormatDateStr(subDate);
			date.setText(newDate);
		}
		return convertView;
	}

	/**
	 * Holds the listener passed to setOnItemDeleteBtnClickListener.
	 */
	OnNoteListEventListener onNoteListEventListener;

	public void setOnItemDeleteBtnClickListener(OnNoteListEventListener onItemDeleteBtnClickListener) {
		onNoteListEventListener = onItemDeleteBtnClickListener;
	}

	// 回调函数
	public interface OnNoteListEventListener {
		/**
		 * 点击删除按钮的回调函数
		 * 
		 * @param position
		 *            [必选]当前操作列表项的索引值
		 */
		abstract void onItemDeleteBtnClick(int position);

		/**
		 * 点击列表项的回调函数
		 * 
		 * @param position
		 *            [必选]当前操作列表项的索引值
		 */
		abstract void onItemClick(int position);

		/**
		 * 长按 的回调函数
		 * 
		 * @param v
		 *            [必选]第position项的可视对象
		 * @param position
		 *            [必选]当前操作列表项的索引值
		 */
		abstract void onItemLongClick(View v, int position);

	}

	/**
	 * Returning true consumes the long press, so no click or context menu follows it.
	 */
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	};

}
