/*
 * Lists the books passed in, showing each name and author in item_select_book rows. Tapping a row
 * ends the hosting Activity with RESULT_OK and returns the chosen book's id and the Book itself in
 * the result Intent. The Activity and list come from the constructor and are shared by every row.
 */
package com.obdera.chinaacc.ebook.shopping.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.entity.Book;

import java.util.ArrayList;

/**
 * 图书卡可兑换的图书列表，选中一本后把它返回给上一界面
 */
public class BookSelectAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Book> books;

	public BookSelectAdapter(Activity activity, ArrayList<Book> books) {
		this.activity = activity;
		this.books = books;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView still index the list directly.
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, because the rows have no stable ids of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and looks up its two TextViews only when no recycled view is offered; a
		// recycled view brings its ViewHolder back through setTag and getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_book, null);
			holder = new ViewHolder();
			holder.bookName = (TextView) convertView.findViewById(R.id.tv_select_book_name);
			holder.bookAuthor = (TextView) convertView.findViewById(R.id.tv_select_book_author);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Book book = books.get(position);
		holder.bookName.setText(book.getBookName());
		holder.bookAuthor.setText(book.getBookAuthor());
		// Set on every bind, because a recycled row would otherwise keep the listener, and so the
		// book, of the position it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回选中的图书
				Intent data = new Intent();
				// The caller reads the result under the keys "productID" (the book id) and "book"
				// (the whole Book).
				data.putExtra("productID", book.getBookId());
				data.putExtra("book", book);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView bookName;
		TextView bookAuthor;
	}
}
