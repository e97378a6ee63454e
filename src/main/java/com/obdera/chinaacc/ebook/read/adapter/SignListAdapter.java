/*
 * Binds a list of annotations (Sign records) to rows showing the chapter name where it changes,
 * the section name looked up from the book catalog, the annotation drawn by SignShowView and its
 * date. Taps, long presses and delete-button taps go with the row position to the listener set
 * through setOnItemDeleteBtnClickListener, which must be set before rows are touched. The
 * deleteState field shows every delete button. The listDelete flags (0 or 1 per position) show
 * single ones, and that list must stay as long as the annotation list.
 */
package com.obdera.chinaacc.ebook.read.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Sign;
import com.obdera.chinaacc.ebook.read.view.SignShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 批注列表
 * 
 * 
 */
public class SignListAdapter extends BaseAdapter {
	private List<Sign> list;

	/**
	 * Holds one flag per annotation position: 1 forces the delete button visible, and 0 defers to
	 * deleteState.
	 */
	private List<Integer> listDelete;

	/**
	 * 是否是编辑状态 默认false
	 */
	public boolean deleteState = false;

	private String basedir = "file:///android_asset/";

	private String htmlStart = "<html><body style=\"color:white\">";

	private String htmlend = "</body></html>";

	private String contentStr = "";
	private String cssStyleImportant = "style=\"background-color:#a4c46e; background-position: 50% 90%; padding:0\"";
	private String cssStyleWave = "style=\"background-image:url('wave.png'); background-origin: border-box; background-clip: border-box; background-position: 50% 100%; background-repeat: repeat no-repeat; padding:0 0 2px 0;\"";
	private String color;

	public SignListAdapter(List<Sign> l) {
		this.list = l;
		initListDelete();
		if (Preference.getInstance().readReadNightModel()) {// 是否是夜间护眼模式
			color = "#969696";
		} else {
			color = ThemeAdapter.colors[Preference.getInstance()
					.readReadTheme()];// Preference.getInstance().readReadTheme()读取当前主题
		}
		// Rebuilds the HTML prefix with the theme color chosen above.
		htmlStart = "<html><body style=\"color:" + color + "\">";
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_read_sign, null);
		}
		TextView chapterName = (TextView) convertView
				.findViewById(R.id.chapterName);
		// The chapter name is shown only where it differs from the previous row; for chapters A,
		// A, B it appears at rows 0 and 2.
		if (position == 0
				|| !list.get(position).chapterName
						.equals(list.get(position - 1).chapterName)) {
			chapterName.setVisibility(View.VISIBLE);
			chapterName.setText(list.get(position).chapterName);
		} else {
			chapterName.setVisibility(View.GONE);
		}
		TextView sectionName = (TextView) convertView
				.findViewById(R.id.section_name);
		// html_index is parsed as a position in the catalog's section list, so "3" shows the
		// fourth section's name. A non-numeric or out-of-range value hides the field through the
		// catch.
		try {
			sectionName.setVisibility(View.VISIBLE);
			sectionName
					.setText(((Section) BookCatalog
							.getInstance()
							.getAllSection()
							.get(Integer.parseInt(list.get(position).html_index))).name);
		} catch (Exception e) {
			sectionName.setVisibility(View.GONE);
		}

		SignShowView content = (SignShowView) convertView
				.findViewById(R.id.content);
		content.requestFocus();
		content.setBackgroundColor(0);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		// The whole Sign is handed to SignShowView, which does its own rendering instead of this
		// adapter setting text.
		content.setSign(list.get(position));
		date.setText(list.get(position).date);

		final View deleteBTN = convertView.findViewById(R.id.delete);
		convertView.findViewById(R.id.item_root).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						onNoteListEventListener.onItemLongClick(deleteBTN,
								position);
						return true;
					}
				});

		convertView.findViewById(R.id.item_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onNoteListEventListener.onItemClick(position);
					}
				});

		convertView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onNoteListEventListener.onItemDeleteBtnClick(position);
					}
				});

		// listDelete.get(position) requires the flag list to cover every annotation position.
		if (!deleteState && listDelete.get(position) != 1)
			convertView.findViewById(R.id.delete).setVisibility(View.GONE);
		else
			convertView.findViewById(R.id.delete).setVisibility(View.VISIBLE);

		return convertView;

	}

	OnNoteListEventListener onNoteListEventListener;

	/**
	 * This nested interface has its own type, separate from the one in NoteListAdapter even though
	 * both have the same methods.
	 */
	public interface OnNoteListEventListener {
		public void onItemLongClick(View v, int position);

		public void onItemClick(int pos);

		public void onItemDeleteBtnClick(int pos);
	}

	public void setOnItemDeleteBtnClickListener(
			OnNoteListEventListener onItemDeleteBtnClickListener) {
		onNoteListEventListener = onItemDeleteBtnClickListener;
	}

	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	};

	/**
	 * Resets every flag to 0, one per current annotation; call it after the list is replaced.
	 */
	public void initListDelete() {
		if (listDelete == null)
			listDelete = new ArrayList<Integer>();
		listDelete.clear();
		for (int i = 0; i < (list == null ? 0 : list.size()); i++) {
			listDelete.add(0);
		}
	}

	/**
	 * Removing the flag keeps later flags aligned with annotations that shift down after a
	 * deletion.
	 */
	public void removeListDelete(int position) {
		if (listDelete != null && (position < listDelete.size()))
			listDelete.remove(position);
	}

	/**
	 * Sets the flag at pos to 1 by removing and reinserting it; only initListDelete sets flags
	 * back to 0.
	 */
	public void setDeleteShowPosition(int pos) {
		if (listDelete != null && (pos < listDelete.size())) {
			listDelete.remove(pos);
			listDelete.add(pos, 1);
		}
	}

}
