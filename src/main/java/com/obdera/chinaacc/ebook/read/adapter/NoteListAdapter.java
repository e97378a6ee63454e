/*
 * Binds a flat list of notes (Sign records) to rows showing the note's chapter name, the text the
 * note was attached to, the note body and its date. Row taps, long presses and delete-button taps
 * are forwarded with the row position to one listener, which must be set through
 * setOnItemDeleteBtnClickListener before rows are touched. The deleteState field shows the delete
 * button on every row. The listDelete flags can show it on single rows, and that flag list has to
 * be kept as long as the note list.
 */
package com.obdera.chinaacc.ebook.read.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.read.entity.Sign;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记
 * 
 */
public class NoteListAdapter extends BaseAdapter {
	private List<Sign> list;

	/**
	 * Holds one flag per note position: 0 leaves the delete button to deleteState, and 1 forces it
	 * visible.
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

	public NoteListAdapter(List<Sign> l) {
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
					R.layout.item_read_note, null);
		}
		TextView chapterName = (TextView) convertView
				.findViewById(R.id.chapterName);
		// The chapter name is shown only where it differs from the previous row, which assumes
		// notes arrive grouped by chapter; for chapters A, A, B the names appear at rows 0 and 2.
		if (position == 0
				|| !list.get(position).chapterName
						.equals(list.get(position - 1).chapterName)) {
			chapterName.setVisibility(View.VISIBLE);
			chapterName.setText(list.get(position).chapterName);
		} else {
			chapterName.setVisibility(View.GONE);
		}
		TextView note_choose_text = (TextView) convertView
				.findViewById(R.id.note_choose_text);
		// Content is split on the "<gg>" marker. For "x<gg>y" the second part "y" is shown, and
		// content without the marker is shown whole. Content whose split yields one part despite
		// containing the marker leaves the text as the recycled view had it.
		String[] arrStr = list.get(position).content.split("<gg>");
		if (arrStr != null && arrStr.length > 1) {
			note_choose_text.setText(list.get(position).content.split("<gg>")[1]);
		} else if (!list.get(position).content.contains("<gg>")) {
			note_choose_text.setText(list.get(position).content);
		}
		TextView content = (TextView) convertView
				.findViewById(R.id.note_content);
		content.requestFocus();
		content.setBackgroundColor(0);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		content.setText(list.get(position).noteContent);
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

		// listDelete.get(position) requires the flag list to be at least as long as the note list.
		if (!deleteState && listDelete.get(position) != 1)
			convertView.findViewById(R.id.delete).setVisibility(View.GONE);
		else
			convertView.findViewById(R.id.delete).setVisibility(View.VISIBLE);

		return convertView;

	}

	OnNoteListEventListener onNoteListEventListener;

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
	 * Resets every flag to 0, one per current note; call it after the note list is replaced.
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
	 * Removing the flag keeps the following flags aligned with notes that shift down after a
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
