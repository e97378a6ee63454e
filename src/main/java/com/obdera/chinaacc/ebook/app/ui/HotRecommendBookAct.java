/*
 * Shows recommended books for the user to choose, syncs the chosen ones and then moves on to
 * MainActivity. initData marks the recommendation as shown and, when online, starts a
 * RecommendBookLoader. Its callbacks fill the list through showBooks or report an error, with a
 * loading dialog open in the meantime. The bottom button starts a BookSyncRunnable on a new thread
 * for the selected books, and the handler's completion message closes the dialog and opens
 * MainActivity. With nothing selected, or on skip, MainActivity opens at once.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.adapter.RecommendBookAdapter;
import com.obdera.chinaacc.ebook.app.config.AppConfig;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.thread.BookSyncRunnable;
import com.obdera.chinaacc.ebook.app.util.EventStatistics;
import com.obdera.chinaacc.ebook.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.loader.RecommendBookLoader;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.List;
import java.util.Map;

public class HotRecommendBookAct extends AppBaseActivity implements RecommendBookLoader.Callback {

	private ListView bookListView;
	RecommendBookAdapter adapter;
	private List<Book> bookList;
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private Button bottomButton;
	private ImageView backIcon;
	private TextView titleText;
	private Button skipButton;
	LoadingDialog loadingDialog;
	/**
	 * Set only while the user's selected books are syncing, so a completion message from the
	 * modified-book sync in dispatchBooks does not open MainActivity.
	 */
	private boolean loadingBooks;

	protected void setupLayout() {
		super.setupLayout();
		setContentView(R.layout.act_hot_recommend_book);
	}

	protected void initParams() {
		super.initParams();
	}

	protected void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.hot_recomm_title);
		backIcon = (ImageView) titleLayout
				.findViewById(R.id.recomm_book_head_left);
		backIcon.setVisibility(View.VISIBLE);
		titleText = (TextView) titleLayout
				.findViewById(R.id.recomm_book_head_title);
		skipButton = (Button) titleLayout
				.findViewById(R.id.recomm_book_head_right);
		bookListView = (ListView) findViewById(R.id.listview_recommend_books);
		bottomButton = (Button) findViewById(R.id.btn_recomm_book_bottom);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_recomm_book_bottom);
		ViewUtil.expandTouchArea(backIcon, 50, 50, 50, 50);

		backIcon.setOnClickListener(this);
		titleText.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
	}

	/**
	 * 展示书籍列表
	 */
	private void showBooks() {
		// The first call creates an adapter over bookList and attaches it; later calls pass the
		// new list to the existing adapter through setBooks.
		if (adapter == null) {
			adapter = (RecommendBookAdapter) bookListView
					.getAdapter();
			adapter = new RecommendBookAdapter(
					context, bookList);
			bookListView.setAdapter(adapter);
		} else {
			adapter.setBooks(bookList);
		}
	}

	protected void initData() {
		super.initData();
		// The flag is set as soon as the screen loads, before any book has arrived.
		AppConfig.getInstance().setRecommendShown(true);
		loadRecommendBooks();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_recomm_book_bottom:
		case R.id.btn_recomm_book_bottom:
			EventStatistics.onEventTJSJ_XL_ID(context);
			downloadSelectedBooks();
			break;
		case R.id.recomm_book_head_left:// 退出推荐选书页面
			EventStatistics.onEventTJSJ_TG_ID(context);
			finish();
			break;
		case R.id.recomm_book_head_right: // 跳过选书
			goToMain();
			break;
		default:
			break;
		}

	}

	Response.ErrorListener errorListener = new Response.ErrorListener() {// 加载图书信息失败

		public void onErrorResponse(VolleyError error) {
			dismissLoading();
			ToastUtil.showToast(context, R.drawable.tips_error,
					R.string.please_date_fault);
		}
	};

	// 显示缓冲动画
	private void showLoading(String msg) {
		// The dialog is created once with the first message; later calls show that same dialog and
		// ignore msg. Showing is skipped while the activity is finishing.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this, msg,
					android.R.style.Theme_Translucent_NoTitleBar);
		if (!isFinishing())
			loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * 加载默认推荐书籍
	 */
	private void loadRecommendBooks() {
		showLoading("正在获取图书...");
		// Offline, no loader starts: the dialog is closed again and a warning toast is shown.
		if (NetUtil.isConnected(context)) {
			// 获取服务器最新推荐数据
			RecommendBookLoader recommendBook = new RecommendBookLoader(
					context, "LeadMajorActivity", handler);
			recommendBook.setCallback(this);
			recommendBook.load();
		} else {
			dismissLoading();
			ToastUtil.showToast(context,
					R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * 下载选中Book
	 */
	private void downloadSelectedBooks() {
		// Without an adapter, bookList keeps its current value, which is null until a
		// recommendation has been shown.
		if (adapter != null)
			bookList = adapter.getSelectedBooks();

		// An empty selection skips syncing and opens MainActivity straight away.
		if (bookList == null || bookList.size() == 0) {
			goToMain();
		} else {
			loadingBooks = true;
			showLoading("请稍候..");
			// This sync passes false as its last argument; the modified-book sync in dispatchBooks
			// passes true.
			new Thread(new BookSyncRunnable(context, handler,
							bookList, PageExtra.getUid(),
							"LeadMajorActivity", false))
					.start();

		}

	}

	Response.Listener<Map<String, List<Book>>> responseListener = new Response.Listener<Map<String, List<Book>>>() {
		public void onResponse(Map<String, List<Book>> maps) {
			dispatchBooks(maps);
		}

		/**
		 * 按键 "0" 与 "1" 拆分返回的书籍，"1" 为推荐书籍
		 * 
		 * @param maps
		 */
		public void dispatchBooks(
				Map<String, List<Book>> maps) {
			List<Book> modifyList = maps
					.get("0");
			List<Book> recommendList = maps
					.get("1");
			// Books under "0" are synced in the background with the flag true. Books under "1"
			// replace the shown list only when there are any, so an empty recommendation keeps
			// whatever is shown.
			if (null != modifyList && modifyList.size() > 0) {
				new Thread(new BookSyncRunnable(context, handler,
								modifyList, PageExtra.getUid(),
								"LeadMajorActivity", true)).start();
			}
			if (recommendList != null && recommendList.size() > 0) {// 推荐
				bookList = recommendList;
				showBooks();
			}
		}
	};

	@Override
	public void onRecommendLoaded(List<Book> modifyList,
			List<Book> recommendList) {
		dismissLoading();
		// A missing or empty recommendation leaves the current list as it is and only shows a
		// toast.
		if (recommendList != null && recommendList.size() > 0) {
			bookList = recommendList;
			showBooks();
		} else {
			Toast.makeText(context, "该科目无推荐书籍", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRecommendError(String msg) {
		dismissLoading();
		ToastUtil.showToast(context, R.drawable.tips_error,
				R.string.please_date_fault);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 书籍处理完成
			case 6:
				// The flag is cleared before goToMain, so a second completion message does
				// nothing.
				if (loadingBooks) {
					loadingBooks = false;
					dismissLoading();
					goToMain();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * finish() removes this screen, so Back from MainActivity does not return to it.
	 */
	private void goToMain() {
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}
}
