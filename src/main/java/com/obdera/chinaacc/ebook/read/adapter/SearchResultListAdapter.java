/*
 * Binds search hits to rows showing the section name, the chapter name and the hit text rendered
 * from HTML in a fixed gray. The chapter name is shown only where it changes from the previous
 * row.
 */
package com.obdera.chinaacc.ebook.read.adapter;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.read.entity.SearchResult;

import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {
	private List<SearchResult> list;
	private String color;

	public SearchResultListAdapter(List<SearchResult> l) {		
		this.list = l;
		if (Preference.getInstance().readReadNightModel()) {// 是否是夜间护眼模式
			color = "#969696";
		} else {
			color = ThemeAdapter.colors[Preference.getInstance()
					.readReadTheme()];// Preference.getInstance().readReadTheme()读取当前主题
		}
		// Overrides the theme color picked just above, so hit text is always drawn in this gray.
		color = "#666666";
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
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
					R.layout.item_read_seach_result, null);
		}
		// Any exception while binding is swallowed, so a bad entry leaves the row partly filled
		// instead of stopping the list.
		try {			
			TextView item = (TextView) convertView.findViewById(R.id.result_txt);
            TextView sectionName = (TextView) convertView.findViewById(R.id.section_name);
            sectionName.setText(list.get(position).sectionName);
            TextView chapter = (TextView) convertView.findViewById(R.id.chapter_name);
            // For chapters A, A, B the chapter name is shown at rows 0 and 2 only, which relies on
            // results being grouped by chapter.
            if(position==0 || !list.get(position).chapterName.equals(list.get(position-1).chapterName)){
            	chapter.setVisibility(View.VISIBLE);
            	chapter.setText(list.get(position).chapterName);
            } else {
            	chapter.setVisibility(View.GONE);
            }
			// Html.fromHtml turns the stored markup into styled text before the color is applied.
			item.setText(Html.fromHtml(list.get(position).html));
			item.setTextColor(Color.parseColor(color));
		} catch (Exception e) {
		}

		return convertView;

	}

}
