/*
 * Supplies list rows for books nearing their close date, each showing the book name and the days
 * left. A row view is inflated once and reused through a ViewHolder stored as the view's tag.
 * Binding a filled row also has BookshelfService record a close-time tag for this user and book
 * id, so the record is written each time that row is drawn, including redraws while scrolling.
 */
package com.obdera.chinaacc.ebook.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.entity.BookClose;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * 首页图书关闭期限Adapter
 */
public class CloseBookAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter keeps the caller's list rather than a copy, so changes to it appear once the
	 * list view refreshes.
	 */
	private List<BookClose> closeList;
	private BookshelfService bookshelfService;
	private LayoutInflater inflater;
	/**
	 * User id sent with every close-time tag record.
	 */
	private String uid;

	public CloseBookAdapter(Context context, List<BookClose> closeList,
			String uid) {
		this.context = context;
		this.closeList = closeList;
		this.uid = uid;
		inflater = LayoutInflater.from(this.context);
		bookshelfService = new BookshelfService(context);
	}

	@Override
	public int getCount() {
		return closeList.size();
	}

	@Override
	public Object getItem(int position) {
		return closeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its text views; a recycled row gets back the
		// holder set as its tag here.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_popuwindow_closebook_item, null);
			holder = new ViewHolder();
			holder.bookName = (TextView) convertView.findViewById(R.id.bookname);
			holder.bookCloseTime = (TextView) convertView
					.findViewById(R.id.bookclosetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A row is bound only when both close time and book name are non-empty; otherwise the row
		// text is cleared.
		if (!StringUtil.isEmpty(closeList.get(position).getBookClostTime())
				&& !StringUtil.isEmpty(closeList.get(position).getBookName())) {
			holder.bookName.setText(closeList.get(position).getBookName());
			// For example a close time of "3" shows as 图书还有 3天到期.
			holder.bookCloseTime.setText("图书还有 "
					+ closeList.get(position).getBookClostTime() + "天到期");
			bookshelfService.insterCloseTimeTag(uid, closeList.get(position)
					.getBookid());
		} else {
			holder.bookName.setText("");
			holder.bookCloseTime.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView bookName;
		TextView bookCloseTime;
	}

}
