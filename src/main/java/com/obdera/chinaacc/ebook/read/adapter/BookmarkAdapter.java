/*
 * Lists bookmarks grouped under chapter headings, with a delete button on each row. Each
 * bookmark's section index is looked up in BookCatalog's section list to get its chapter and
 * section names, and a chapter header shows only on the first row of a run of equal chapter names.
 * A parallel listDelete list holds one 0/1 flag per bookmark, and together with the shared
 * deleteState it decides whether each row's delete button shows. A click on that button goes to
 * the registered OnBookmarkEventListener with the row position, and callers keep the flags in step
 * with the bookmarks through initListDelete, removeListDelete and setDeleteShowPosition.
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
import com.obdera.chinaacc.ebook.read.entity.Bookmark;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
	private List<Bookmark> list;
	private List<Integer> listDelete;
	public boolean deleteState = false;
	private String color;

	public BookmarkAdapter(List<Bookmark> list) {
		this.list = list;
		// The flags are built before any getView call, which reads one flag per position.
		initListDelete();
		if (Preference.getInstance().readReadNightModel()) {
			color = "#969696";
		} else {
			color = ThemeAdapter.colors[Preference.getInstance().readReadTheme()];
		}
		color = "#969696";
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_bookmark, null);
		}
		TextView chapterName = (TextView) convertView.findViewById(R.id.chapterName);
		// Example: chapter names A, A, B on rows 0 to 2 give headers on rows 0 and 2 only, and row
		// 0 always shows its header. Grouping only works when bookmarks of the same chapter are
		// next to each other in the list.
		if (position != 0 && ((Section) BookCatalog.getInstance().getAllSection().get(list.get(position).getSectionIndex())).ChapterName
				.equals(((Section) BookCatalog.getInstance().getAllSection().get(list.get(position - 1).getSectionIndex())).ChapterName)) {
			chapterName.setVisibility(View.GONE);
		} else {
			chapterName.setVisibility(View.VISIBLE);
			chapterName.setText(((Section) BookCatalog.getInstance().getAllSection().get(list.get(position).getSectionIndex())).ChapterName);
		}
		TextView sectionName = (TextView) convertView.findViewById(R.id.section_name);
		sectionName.setText(((Section) BookCatalog.getInstance().getAllSection().get(list.get(position).getSectionIndex())).name);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		content.setText(list.get(position).getContent());
		// The progress line hides when getProgressStr fails StringUtil.isNotNull, and the explicit
		// GONE keeps a recycled row from showing an earlier row's progress.
		if (StringUtil.isNotNull(list.get(position).getProgressStr())) {
			date.setVisibility(View.VISIBLE);
			date.setText("全书阅读进度：" + list.get(position).getProgressStr() + "%");
		} else {
			date.setVisibility(View.GONE);
		}
		// The button shows when delete mode is on for all rows, or when this row's flag was set to
		// 1 by setDeleteShowPosition.
		if (!deleteState && listDelete.get(position) != 1) {
			convertView.findViewById(R.id.delete).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
		}
		// A new listener is attached on each bind so that the captured position matches the row
		// now shown, and onBookmarkEventListener must be set before the first click.
		convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBookmarkEventListener.onItemDeleteBtnClick(position);
			}
		});
		return convertView;
	}

	public void setOnBookmarkEventListener(OnBookmarkEventListener onBookmarkEventListener) {
		this.onBookmarkEventListener = onBookmarkEventListener;
	}

	OnBookmarkEventListener onBookmarkEventListener;

	// 回调函数
	public interface OnBookmarkEventListener {
		/**
		 * 点击删除按钮的回调函数
		 * 
		 * @param position
		 *            [必选]当前操作列表项的索引值
		 */
		abstract void onItemDeleteBtnClick(int position);

	}

	//列表初始化标注列表进行标记
	public void initListDelete() {
		if (listDelete == null) {
			listDelete = new ArrayList<Integer>();
		}
		// Clears and refills with one 0 per bookmark, so calling this after the bookmark list
		// changes size resets every flag and pairs each flag with one bookmark again.
		listDelete.clear();
		for (int i = 0; i < list.size(); i++) {
			listDelete.add(0);
		}
	}

	public void removeListDelete(int position) {
		if (listDelete != null && position < listDelete.size()) {
			// position is an int, so List.remove(int) removes by index and later flags shift down
			// to stay paired once the same bookmark is removed; out-of-range positions are
			// ignored.
			listDelete.remove(position);
		}
	}

	public void setDeleteShowPosition(int position) {
		if (listDelete != null && position < listDelete.size()) {
			// Replaces the flag with 1 by removing it and inserting again at the same index,
			// leaving the other flags in place; for example, flags [0,0,0] with position 1 become
			// [0,1,0].
			listDelete.remove(position);
			listDelete.add(position, 1);
		}
	}
}
