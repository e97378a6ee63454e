/*
 * Lists catalog entries as rows showing a chapter name and a section name, one row per item in the
 * list given to the constructor. Rows are inflated from item_catalog_exam and keep their two
 * TextViews in a ViewHolder stored as the view tag, so recycled rows skip the lookups.
 */
package com.obdera.chinaacc.ebook.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.read.entity.CatalogItemTwo;

import java.util.List;

public class CatalogExamListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<CatalogItemTwo> mData;

	public CatalogExamListAdapter(Context context, List<CatalogItemTwo> data) {
		super();
		this.context = context;
		this.mData = data;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The data list must be non-null, and since it is held by reference, changes to it show
		// after notifyDataSetChanged.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_catalog_exam, null);
			holder = new ViewHolder();
			// 章节名称
			holder.chaperNameTxt = (TextView) convertView.findViewById(R.id.tv_chapter_name);
			// 题型
			holder.sectionNameTxt = (TextView) convertView.findViewById(R.id.tv_section_name);
			convertView.setTag(holder);
		} else {
			// A recycled view is expected to carry the ViewHolder that was set when it was
			// inflated above.
			holder = (ViewHolder) convertView.getTag();
		}
		CatalogItemTwo item = mData.get(position);
		holder.chaperNameTxt.setText(item.getChapterName());
		holder.sectionNameTxt.setText(item.getName());
		return convertView;
	}

	class ViewHolder {
		public TextView chaperNameTxt;
		public TextView sectionNameTxt;
	}

}
