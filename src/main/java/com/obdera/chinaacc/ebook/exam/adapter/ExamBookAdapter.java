/*
 * List adapter for exam books. It recycles rows through a ViewHolder stored as the view's tag,
 * fills in the name, the question count and an icon loaded by ImageLoader, and binds a new click
 * handler on every bind. The click stores the book ID in Preference and asks MainActivity to
 * switch with tag 202, so the adapter only works when its context is a MainActivity.
 */
package com.obdera.chinaacc.ebook.exam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

import java.util.ArrayList;

/**
 * 我的题库列表：每行一本题库（名称、题量、图标）。点击一行记下题库ID，并切换到题库详情（202）。
 */
public class ExamBookAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExamEbook> ebooks;
	private DisplayImageOptions options;

	public ExamBookAdapter(Context context, ArrayList<ExamEbook> ebooks) {
		this.context = context;
		// A null list becomes an empty one, so getCount never throws.
		this.ebooks = ebooks == null ? new ArrayList<ExamEbook>() : ebooks;
		// The stub and failure images are the same default icon; RGB_565 uses half the memory per
		// pixel of ARGB_8888 and has no alpha.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.exam_book_icon)
				.showImageOnFail(R.drawable.exam_book_icon)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().build();
	}

	public void setEbooks(ArrayList<ExamEbook> ebooks) {
		// Does not refresh the list view; the caller must call notifyDataSetChanged afterwards.
		this.ebooks = ebooks == null ? new ArrayList<ExamEbook>() : ebooks;
	}

	@Override
	public int getCount() {
		return ebooks.size();
	}

	@Override
	public Object getItem(int position) {
		return ebooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_book, null);
			holder = new ViewHolder();
			holder.exam_item_book_icon = (ImageView) convertView
					.findViewById(R.id.exam_item_book_icon);
			holder.exam_item_book_name = (TextView) convertView
					.findViewById(R.id.exam_item_book_name);
			holder.exam_item_book_quescnt = (TextView) convertView
					.findViewById(R.id.exam_item_book_quescnt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ExamEbook ebook = ebooks.get(position);
		holder.exam_item_book_name.setText(ebook.getEbookName());
		// Appends the character 道 to the count; for example, 120 is shown as 120道.
		holder.exam_item_book_quescnt.setText(ebook.getQuesCnt() + "道");
		ImageLoader.getInstance().displayImage(ebook.getEbookIcon(),
				holder.exam_item_book_icon, options);
		// The listener is replaced on every bind, so a recycled row opens the book now at this
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 记下所选题库，进入题库详情
				Preference.getInstance().writeExamEbookID(ebook.getEbookID());
				((MainActivity) context).startDiffTag(202);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView exam_item_book_icon;
		public TextView exam_item_book_name, exam_item_book_quescnt;
	}
}
