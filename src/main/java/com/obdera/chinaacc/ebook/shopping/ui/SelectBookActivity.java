/*
 * Shows the books passed in the "bookList" intent extra, minus those already on the current user's
 * shelf. Setup reads the extra, finds the views and then, in handleMessage, either shows the
 * empty-state layout or binds the filtered list to BookSelectAdapter. The back view finishes the
 * activity, and onDestroy removes it from the application's activity manager.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.adapter.BookSelectAdapter;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;

/**
 * 显示传入的图书列表，并过滤掉书架中已有的图书
 * 
 */
public class SelectBookActivity extends BaseActivity {

	private ListView lv_select_book;
	private ArrayList<Book> bookList ;
	private View back;
	private String uid;
	private LinearLayout ll_no_book;

	/** 设置自定义视图ID **/
	protected void setContentView() {
		setContentView(R.layout.activity_select_book);
		uid = PageExtra.getUid();
		// The extra is cast to ArrayList<Book>, so the sender must put an ArrayList of Book.
		bookList = (ArrayList<Book>) getIntent().getSerializableExtra("bookList");
	}

	// 设置默认页面数据
	protected void init() {
		
		
	}

	protected void findViews() {
		lv_select_book = (ListView) findViewById(R.id.lv_select_book);
		back = findViewById(R.id.back);
		ll_no_book = (LinearLayout)findViewById(R.id.ll_no_book);

	}

	@Override
	protected void setListeners() {
		back.setOnClickListener(this);
	}

	// 处理信息传输
	protected void handleMessage() {
		// The emptiness check runs before filtering; a list that becomes empty after filtering is
		// still shown through the adapter.
		if(bookList == null || bookList.size() <= 0){
			lv_select_book.setVisibility(View.GONE);
			ll_no_book.setVisibility(View.VISIBLE);
		}else{
			bookList = filterBuyBook(bookList);
			lv_select_book.setAdapter(new BookSelectAdapter(this, bookList));
			lv_select_book.setVisibility(View.VISIBLE);
			ll_no_book.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Splits the shelf's comma-joined book ids for the user, loads each book and removes it from
	 * the given list. Removal depends on Book.equals, and the list passed in is changed in place.
	 */
	private ArrayList<Book> filterBuyBook(ArrayList<Book> books) {
		BookshelfService bs = new BookshelfService(this);
		String[] split = bs.selectBookid(uid).split(",");
		
		for (String bookid : split) {
			Book selectreadBook = bs.selectreadBook(bookid);
			if(books.contains(selectreadBook)){
				books.remove(selectreadBook);
			}
		}
		return books;
	}

	/** 释放资源 **/
	protected void release() {
	}

	// 清除对象占用的内存
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication application = (BaseApplication) getApplication();
		application.getActivityManager().popActivity(this);
	}
}
