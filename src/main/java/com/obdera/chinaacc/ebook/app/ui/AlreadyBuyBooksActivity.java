/*
 * Lists the books the current user has bought, read from the local bookshelf database for
 * PageExtra.getUid() and shown through an AlreadyBuyAdapter. onActivityCreated runs init,
 * findViews, setListeners and handleMessage in that order, so the service and list exist before
 * the views are bound and the first load starts. Each load shows a loading dialog, queries the
 * database synchronously and hides the dialog in setAdapter. Deleting or restoring a book updates
 * its record, reloads the list, then cancels its download or resets its download state.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.adapter.AlreadyBuyAdapter;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.shelf.download.DownloadService;
import com.obdera.chinaacc.ebook.shelf.download.Downloader;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.frame.log.Logger;
import com.obdera.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AlreadyBuyBooksActivity extends Fragment {
	/**
	 * 获取本地用户信息
	 */
	private BookshelfService bookshelfService;
	private List<Book> buyList;
	private AlreadyBuyAdapter buyAdapter;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog;

	private Button head_left;
	private TextView head_title;
	private ListView lv_already_buy_books;
	MainActivity activity;
	View view;
	String TAG = "AlreadyBuyBooksActivity";

	Context context;

	/**
	 * Used when the hosting activity creates the fragment; the context is cast to MainActivity, so
	 * any other context type throws ClassCastException.
	 */
	public AlreadyBuyBooksActivity(Context mContext) {
		activity = (MainActivity) mContext;
		context = mContext;
	}

	/**
	 * Needed when the system recreates the fragment; context and activity stay null until
	 * onActivityCreated fills them.
	 */
	public AlreadyBuyBooksActivity() {
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d(TAG, "onActivityCreated");
		// Falls back to the application context; showLoadingDialog later swaps it for the
		// activity, because a dialog needs an activity window.
		if (context == null) {
			context = ModelApplication.getAppContext();
		}
		if (activity == null) {
			activity = (MainActivity) getActivity();
		}
		init();
		findViews();
		setListeners();
		handleMessage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		view = inflater.inflate(R.layout.activity_already_buy_books, container,
				false);
		return view;
	}

	protected void init() {
		bookshelfService = new BookshelfService(context);
		buyList = new ArrayList<Book>();
	}

	protected void findViews() {
		head_left = (Button) view.findViewById(R.id.head_left);
		head_title = (TextView) view.findViewById(R.id.head_title);
		head_title.setText("已购图书");
		lv_already_buy_books = (ListView) view
				.findViewById(R.id.lv_already_buy_books);
	}

	/**
	 * 更新用户信息
	 */
	private void updateBuyList() {
		showLoadingDialog("获取信息中，请稍候...");

		LocalUserDate();

	}

	/**
	 * 本地数据库获取用户购买书籍的信息列表
	 */
	private void LocalUserDate() {
		// Replaces buyList with a fresh query result on each call, so the adapter always gets the
		// latest rows.
		buyList = bookshelfService.selectBookBuyManager(PageExtra.getUid());

		setAdapter();
	}

	/**
	 * 为ListView设置AlreadyBuyAdapter
	 */
	private void setAdapter() {
		hideLoadingDialog();
		buyAdapter = (AlreadyBuyAdapter) lv_already_buy_books
				.getAdapter();
		// With no adapter yet and a null or empty list, only a toast is shown and no adapter is
		// attached, so a later load with books creates one. Once attached, the adapter is
		// refreshed even when the list becomes empty, with no toast.
		if (buyAdapter == null) {
			if (buyList != null && !buyList.isEmpty()) {
				buyAdapter = new AlreadyBuyAdapter(context, PageExtra.getUid(),
						buyList, this);
				lv_already_buy_books.setAdapter(buyAdapter);
			} else {
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.user_nobuy_book);
				return;
			}
		} else {
			buyAdapter.notifyDataSetChanged(buyList);
		}
	}

	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {
		@Override
		public void onResponse(List<Book> booklist) {
			// Books are inserted by a background thread that is started and not waited for, so the
			// local reload below runs right away.
			if (booklist != null && booklist.size() > 0) {
				// 开启线程插入书架信息
				new Thread(new BookThread(context, handler, booklist, PageExtra
						.getUid(), "LoginActivity")).start();

			}
			LocalUserDate();
		}
	};

	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LocalUserDate();
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_info_error);
		}
	};

	/**
	 * 处理信息
	 */
	public void handleMessage() {
		updateBuyList();
	}

	protected void setListeners() {

		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.toggle();
			}
		});

	}

	/**
	 * 执行图书删除操作
	 * 
	 * @param bookid
	 */
	public void buyDelBook(String bookid) {
		// The record change happens before the reload so the list reflects it; the book's download
		// is cancelled afterwards.
		bookshelfService
				.bookManager(PageExtra.getUid(), bookid, 0);

		LocalUserDate();

		DownloadService service = new DownloadService(context);
		Downloader downloader = Downloader.getInstance(context, service);
		downloader.cancelBookDownIfExist(bookid);
	}

	/**
	 * 执行图书恢复操作
	 * 
	 * @param bookid
	 */
	public void buyResBook(String bookid) {
		bookshelfService
				.bookManager(PageExtra.getUid(), bookid, 1);

		LocalUserDate();

		// 重置书籍下载状态
		BookshelfService bs = new BookshelfService(context);
		bs.resetBookDownLoadState(bookid);
	}

	/**
	 * 显示提示框
	 */
	private void showLoadingDialog(String msg) {
		// After this swap, context stays the activity for later toasts and adapter creation.
		if (context instanceof ModelApplication) {
			context = activity;
		}
		progressDialog = MyDialog.createLoadingDialog(context, msg);
		progressDialog.show();

	}

	/**
	 * 隐藏提示框
	 */
	private void hideLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		// Drops anything BookThread may still post to this handler after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

}
