/*
 * Shows purchased books in a list, two per row, with each book's cover, name, expiry date and a
 * button to add it to or remove it from the shelf. getCount and getView turn a flat book list into
 * rows, so a row index r covers items r*2 and r*2+1. A button click carries its row index as the
 * view tag; onClick turns it back into a book and hands the add or remove to the owning activity.
 * Expiry dates come from BookshelfService for the given uid while each row is bound.
 */
package com.obdera.chinaacc.ebook.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.AlreadyBuyBooksActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the click listener itself so one instance handles every shelf button in every row.
 */
public class AlreadyBuyAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<Book> items;
	// 每一行有两个View
	private static final int EACH_ROW_OF_TOTAL_COUNT = 2;
	DisplayImageOptions options;
	private String uid;
	AlreadyBuyBooksActivity fragment;
	private BookshelfService bookService;
	private ImageLoadingListener animateFirstListener;

	/**
	 * A null context falls back to the application context for inflating rows.
	 */
	public AlreadyBuyAdapter(Context context, String uid, List<Book> items, AlreadyBuyBooksActivity fragment) {
		if (context == null) {
			this.context = ModelApplication.getAppContext();
		} else {
			this.context = context;
		}
		this.items = items;
		this.uid = uid;
		bookService = new BookshelfService(context);
		this.fragment = fragment;
		// Covers show the default book drawable while loading or on failure, and are cached in
		// memory and on disk; resetViewBeforeLoading clears a recycled ImageView so it does not
		// briefly show the previous row's cover.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_book)
				.showImageOnFail(R.drawable.img_book).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * Counts rows, rounding up: 5 books give 5/2 = 2 plus 1 = 3 rows, 4 books give 2, and an empty
	 * list gives 0.
	 */
	@Override
	public int getCount() {
		int size = items.size();
		return size % EACH_ROW_OF_TOTAL_COUNT == 0 ? size / EACH_ROW_OF_TOTAL_COUNT : size / EACH_ROW_OF_TOTAL_COUNT + 1;
	}

	/**
	 * Returns null and 0 because a row holds two books, not one item.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_already_buy, null);
			holder = new ViewHolder();
			holder.book_layout1 = (LinearLayout) convertView.findViewById(R.id.book_layout1);
			holder.book_layout2 = (LinearLayout) convertView.findViewById(R.id.book_layout2);
			holder.iv_book_img_1 = (ImageView) convertView.findViewById(R.id.iv_book_img_1);
			holder.tv_book_name_1 = (TextView) convertView.findViewById(R.id.tv_book_name_1);
			holder.tv_is_see_over1 = (TextView) convertView.findViewById(R.id.tv_is_see_over1);
			holder.tv_book_state_1 = (TextView) convertView.findViewById(R.id.tv_book_state_1);
			holder.iv_book_img_2 = (ImageView) convertView.findViewById(R.id.iv_book_img_2);
			holder.tv_book_name_2 = (TextView) convertView.findViewById(R.id.tv_book_name_2);
			holder.tv_is_see_over2 = (TextView) convertView.findViewById(R.id.tv_is_see_over2);
			holder.tv_book_state_2 = (TextView) convertView.findViewById(R.id.tv_book_state_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The left slot always exists for any row getCount allows; the right one is read only when
		// its index is in range, e.g. 5 books, row 2: 2*2+1 = 5 is not below 5, so book2 stays
		// null.
		Book book1 = items.get(position * EACH_ROW_OF_TOTAL_COUNT + 0);
		Book book2 = null;
		if (position * EACH_ROW_OF_TOTAL_COUNT + 1 < items.size()) {
			book2 = items.get(position * EACH_ROW_OF_TOTAL_COUNT + 1);
		}

		// 书籍列表
		// 1
		if (book1 != null) {
			// 显示书籍
			holder.book_layout1.setVisibility(View.VISIBLE);
			holder.tv_book_name_1.setText(book1.getBookName());
			// Expiry text is set only when the lookup gives a non-empty value that is not the
			// literal string "null".
			String time = bookService.selectBookidCloseTime(book1.getBookId(), uid);
			if(!StringUtil.isEmpty(time)&&!"null".equals(time)){
				holder.tv_is_see_over1.setText(time + "到期");
			}
			// isShow 1 shows the red "remove from shelf" button and 0 the "add to shelf" button;
			// any other value leaves the button as it was.
			if (1 == book1.getIsShow()) {
					holder.tv_book_state_1.setBackgroundResource(R.drawable.selector_delete_btn);
					holder.tv_book_state_1.setText("- 移出书架");
				}
			
			if (0 == book1.getIsShow()) {
				holder.tv_book_state_1.setBackgroundResource(R.drawable.selector_add_btn);
				holder.tv_book_state_1.setText("+ 加入书架");
			}

			ImageLoader.getInstance().displayImage(book1.getBookUrl(), holder.iv_book_img_1, options,
					animateFirstListener);

			// The tag is the row index, not the book index; onClick adds the slot offset back.
			holder.tv_book_state_1.setTag(position);
			holder.tv_book_state_1.setOnClickListener(this);

		} else {
			holder.book_layout1.setVisibility(View.INVISIBLE);
		}

		// 2
		if (book2 != null) {
			// 显示书籍
			holder.book_layout2.setVisibility(View.VISIBLE);
			holder.tv_book_name_2.setText(book2.getBookName());
			String time2 = bookService.selectBookidCloseTime(book2.getBookId(), uid);
			if(!StringUtil.isEmpty(time2)&&!"null".equals(time2)){
				holder.tv_is_see_over2.setText(time2 + "到期");
			}
					if (1 == book2.getIsShow()) {
							holder.tv_book_state_2.setBackgroundResource(R.drawable.selector_delete_btn);
							holder.tv_book_state_2.setText("- 移出书架");
						}
					if (0 == book2.getIsShow()) {
						holder.tv_book_state_2.setBackgroundResource(R.drawable.selector_add_btn);
						holder.tv_book_state_2.setText("+ 加入书架");
					}

			ImageLoader.getInstance().displayImage(book2.getBookUrl(), holder.iv_book_img_2, options,
					animateFirstListener);

			holder.tv_book_state_2.setTag(position);
			holder.tv_book_state_2.setOnClickListener(this);
		} else {
			// INVISIBLE rather than GONE keeps the left book at half width when the row has only
			// one book.
			holder.book_layout2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 移出或添加书架
	 * 
	 * @param book
	 *            要移除或添加书架的book
	 */
	private void changeState(Book book) {
		// isShow 1 means the book is on the shelf, so it is removed; any other value adds it. The
		// list is not changed here, so the redraw shows new state only once the activity updates
		// the books' flags or passes a new list.
		if (book != null) {
			if (book.getIsShow() == 1) {
				fragment.buyDelBook(book.getBookId());
			}else {
				fragment.buyResBook(book.getBookId());
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 设置新集合
	 * 
	 * @param books
	 *            新的书籍集合
	 */
	public void notifyDataSetChanged(List<Book> books) {
		// Swaps in the new list before the base refresh so getCount and getView read it.
		items = books;
		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// The tag was set in getView as the row index; e.g. row 1 on the right button gives item
		// 1*2+1 = 3.
		int postion = (Integer) view.getTag();
		switch (view.getId()) {
		case R.id.tv_book_state_1:
			changeState(items.get(postion * EACH_ROW_OF_TOTAL_COUNT + 0));
			break;
		case R.id.tv_book_state_2:
			changeState(items.get(postion * EACH_ROW_OF_TOTAL_COUNT + 1));
			break;

		default:
			break;
		}
	}

	class ViewHolder {
		LinearLayout book_layout1, book_layout2;
		ImageView iv_book_img_1, iv_book_img_2;
		TextView tv_book_name_1, tv_is_see_over1, tv_book_state_1, tv_book_name_2, tv_is_see_over2,
				tv_book_state_2;
	}

	/**
	 * The URI list is static, so it is shared by all instances of this adapter and a cover fades
	 * in over 1000 ms only the first time its URI finishes loading.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
