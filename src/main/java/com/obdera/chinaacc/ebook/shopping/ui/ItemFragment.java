/*
 * Shows one category's book list inside BookListActivity and turns taps on each row into detail,
 * read, trial-read and cart actions. onCreate reads the category id from the arguments. onStart
 * either rebinds the existing adapter or fetches the first page with a spinner. Each fetch and
 * each pull-up "load more" asks the server for rows 0 through endTag + incrementalTag and replaces
 * the whole list with the reply. The touch listener turns finger drags into an estimated scroll
 * offset and tells the host activity to hide or show its title. Cart animation, cart count and
 * title scrolling are all handed to the host activity.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.adapter.BookListAdapter;
import com.obdera.chinaacc.ebook.shopping.task.BookListRequest;
import com.obdera.chinaacc.ebook.shopping.util.ShoppingUtil;
import com.obdera.chinaacc.ebook.view.animalistview.AnimationAdapter;
import com.obdera.chinaacc.ebook.view.animalistview.SwingRightInAnimationAdapter;
import com.obdera.chinaacc.ebook.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍列表界面
 * 
 */
public class ItemFragment extends Fragment implements
		XListView.IXListViewListener {
	/** 数据加载方法回传标签 **/
	private int incrementalTag;
	/**
	 * Number of books returned by the last successful fetch; it is the base for the next request's
	 * row range.
	 */
	private int endTag;
	/**
	 * Host activity, set in onActivityCreated; it receives the cart animation, cart count refresh
	 * and title scroll callbacks.
	 */
	private BookListActivity bookListAct;
	 
	/** 二级列表主界面的分类id **/
	private String classID;
	/** 二级列表主界面的分类名称 **/
	private String className;
	/**
	 * Current rows, replaced as a whole by each successful response; the adapter's button
	 * callbacks index into it by position.
	 */
	private List<Book> list;
	private BookshelfService shelfService;
	private Context context;
	/** 绘制书籍列表item的适配器 **/
	private BookListAdapter bookadapter;
	
	
	
  /**
   * Used for postDelayed work and passed to BookThread; onDestroy clears its queue.
   */
  private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };
    
    
    
	/** 展示书籍的listView **/
	private XListView lv_book;
	/**
	 * Root view kept across view re-creation so the list, header and loaded rows survive when the
	 * fragment's view is rebuilt.
	 */
	private View contextView;
	private ImageView iv_loading;
	private LinearLayout ll_progress;
	private TextView tv_loading_text;

	/**
	 * List header view; its height is the first term of the scroll offset in getListViewScrollY.
	 */
	View    mHeader;
	/**
	 * Last scroll offset that was reported to the host; moves under 41 px from it are ignored.
	 */
	int     mScrollY = 0;

	/**
	 * 和书籍bookListAdapter和监听按钮交互的接口
	 */
	private BookListAdapter.OnItemBtnClickListener onItemBtnClickListener = new BookListAdapter.OnItemBtnClickListener() {

		@Override
		public void BookIcnClick(View view, int position) {
			// 点击背景图标
			if (list.get(position) != null) {
				intentBookDetails(list.get(position));
			}
		}

		@Override
		public void ReadBtnClick(View view, int position) {
			// 点击课程去看按钮
			Book book = list.get(position);
			// Reading requires listNum "1"; books with bookOos "1" only get a "cannot read" tip;
			// other listNum values get the bundle-reading tip.
			if (book != null) {
				if (!StringUtil.isEmpty(book.getListNum())
						&& "1".equals(book.getListNum())) {
					if (!StringUtil
							.isEmpty(String.valueOf(book.getBookOos()))
							&& "1".equals(String.valueOf(book.getBookOos()))) {
						AppUtil.showToast(context, R.drawable.tips_smile,
								R.string.book_not_read);
					} else {
						// The book is put on the shelf or its time is refreshed before
						// ReadActivity opens.
						updateTime(list.get(position));
						intentBuyRead(list.get(position));
					}
				} else {
					AppUtil.showToast(context, R.drawable.tips_smile,
							R.string.shopping_booklist_taocan_yuedu);
				}
			}
		}

		@Override
		public void TryReadBtnClick(View view, int position) {
			// 点击试读
			Book book = list.get(position);
			// Same gates as ReadBtnClick; only the listNum-mismatch tip and the target
			// (intentTryRead) differ.
			if (book != null) {
				if (!StringUtil.isEmpty(book.getListNum())
						&& "1".equals(book.getListNum())) {
					if (!StringUtil.isEmpty(String.valueOf(book.getBookOos()))
							&& "1".equals(String.valueOf(book.getBookOos()))) {
						AppUtil.showToast(context, R.drawable.tips_smile,
								R.string.book_not_read);
					} else {
						updateTime(list.get(position));
						intentTryRead(list.get(position));
					}
				} else {
					AppUtil.showToast(context, R.drawable.tips_smile,
							R.string.shopping_booklist_taocan_shidu);
				}
			}
		}

		@Override
		public void PutCartBtnClick(View view, final int position) {
			// 加入购物车
			AppUtil.showToast(context, R.drawable.tips_smile,
					R.string.shopping_booklist_successhas);
			// 延时发送通知,让动画执行完毕,然后更新购物车数量目和按钮状态
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The list is read again when the runnable fires, 800 ms after the tap, so the
					// position must still be valid then.
					ShoppingUtil.addBookCar(context, 
							list.get(position).getBookId(), 
							list.get(position).getBookName(), 
							list.get(position).getBookPrice(),
							list.get(position).getBookInitPrice(), 
							list.get(position).getBookUrl());
					
					// The host refreshes its cart count, and notifyDataSetChanged lets the row
					// redraw its button state.
					bookListAct.putCart();
					bookadapter.notifyDataSetChanged();
				}
			}, 800);
		}

		@Override
		public void AlreadyInCarBtnClick(View view, int position) {
			AppUtil.showToast(context, R.drawable.tips_success,
					R.string.shopping_booklist_gohas);
			bookadapter.notifyDataSetChanged();
		}

		@Override
		public void PurchasedBtnClick(View view, int position) {
			Book book = list.get(position);
			// A null book falls through to the generic "purchased" tip.
			if (book != null && "1".equals(String.valueOf(book.getBookOos()))) {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.book_not_read);
			} else {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.shopping_booklist_success);
			}
		}

		@Override
		public void playAnimPutCart(Drawable drawable, int[] startLocation) {
			//放入购物车执行动画
			putShoppingCart(drawable, startLocation);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A View can have only one parent, so the cached root is detached from its old container
		// before being returned again.
		if (contextView != null) {
			ViewGroup parent = (ViewGroup) contextView.getParent();
			if (parent != null) {
				parent.removeView(contextView);
			}
		} else {
			
			
			contextView = inflater.inflate(R.layout.fragment_item, container,
					false);
			lv_book = (XListView) contextView.findViewById(R.id.lv_book);
			// Inflated with no parent, so its layout params come from the list when it is added as
			// a header.
			mHeader = inflater.inflate(R.layout.header, null);
			
			// 开启上拉加载
			lv_book.setPullLoadEnable(true);
			lv_book.setXListViewListener(this);

			ll_progress = (LinearLayout) contextView
					.findViewById(R.id.ll_progress);
			iv_loading = (ImageView) contextView.findViewById(R.id.iv_loading);
			tv_loading_text = (TextView) contextView
					.findViewById(R.id.tv_loading_text);
		
			// The header takes list position 0, which getListViewScrollY relies on.
			lv_book.addHeaderView(mHeader);
		}


		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is used for toasts, the shelf service and requests, so they do
		// not hold on to the activity.
		context = ModelApplication.getAppContext();
		shelfService = new BookshelfService(context);
		// This cast throws if the fragment is hosted by any activity other than BookListActivity.
		bookListAct = (BookListActivity)getActivity();

	}

	/**
	 *  加载数据时，加载不同的书籍列表界面
	 * @param isFirst 
	 */
	public void setupView(boolean isFirst) {
	    // Only the first load shows the full-screen spinner; load-more relies on the list footer.
	    if(isFirst){
	        showZBDialog();
	    }
		// Requests are sent only when a network is available and it is not a WAP connection;
		// otherwise the spinner is hidden and an offline tip is shown.
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			Map<String, String> map = new HashMap<String, String>();
			String time = DateUtil.getString(new Date());
			// The request is signed with the MD5 of the formatted time followed by the personal
			// key; the server receives both time and pkey.
			String pkey = MD5.getMD5(time + PathUtil.getPersonkey());
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("classID", classID);
			map.put("uid", PageExtra.getUid());
			map.put("rowNumStart", "0");
			// The range always starts at row 0 and grows by one page. The first call asks for
			// 0..12. If 12 books come back, endTag becomes 12 and the next call asks for 0..24.
			map.put("rowNumEnd", String.valueOf(endTag + incrementalTag));
			map.put("phoneType", "1");
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getBookInfoById.shtm", map);
			BaseApplication.getInstance()
					.getRequestQueue()
					.add(new BookListRequest(url,
							new Response.Listener<Map<String, Object>>() {

								@SuppressWarnings("unchecked")
								@Override
								public void onResponse(Map<String, Object> response) {
									if (response != null) {
										String code = (String) response.get("code");
										// Only code "1" counts as success. Anything else, or a
										// null response, goes to getBookResultFail with the map so
										// a server message can be shown.
										if (code != null && "1".equals(code)) {
											hideZBDialog();
											ItemFragment.this.list = (List<Book>) response.get("bookListInfo");
											endTag = list.size();
											if(list.size() == 0){
												// An empty result turns off pull-up loading, because
												// there is nothing more to page.
												lv_book.setPullLoadEnable(false);
											}
											setAdapter();
										}else{
											getBookResultFail(response);
										}
									}else{
										getBookResultFail(response);
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
								  getBookResultFail(null);
								}
							}));
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}

	}

    /**
     * Shows the server's "msg" if there is one, otherwise a generic data-error tip. Pull-up
     * loading is then disabled, so a failed page stops further paging.
     */
    private void getBookResultFail(Map<String, Object> map) {
        hideZBDialog();
        if(map != null && map.get("msg") != null){
            MyToast.showAtCenter(context, (String)map.get("msg"));
        }else{
            AppUtil.showToast(context, R.drawable.tips_error,
                    R.string.please_date_fault);
        }
        lv_book.setPullLoadEnable(false);
        lv_book.stopLoadMore();
    }


	/**
	 * On first use, wraps the adapter in a swing-in animation adapter and attaches the button
	 * listener. Later calls hand the newly replaced list to the existing adapter.
	 */
	private void setAdapter() {
		if (bookadapter == null) {
			bookadapter = new BookListAdapter(context, list);
			AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(
					bookadapter);
			animAdapter.setAbsListView(lv_book);
			lv_book.setAdapter(animAdapter);
			bookadapter.setOnItemBtnClickListener(onItemBtnClickListener);
		} else {
			bookadapter.notifyDataSetChanged(list);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// 监听是否滚动
		
		
		lv_book.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Scroll tracking is done from ACTION_MOVE touches. Returning false leaves the list's own
		// touch handling and scrolling intact.
		lv_book.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {  
	            case MotionEvent.ACTION_MOVE:
					if (list != null && list.size() != 0) {
						int newScrollY = 0;
						 
						newScrollY = getListViewScrollY(lv_book.getFirstVisiblePosition());
						// A change must exceed 40 px before anything is reported. From mScrollY 0,
						// a reading of 30 is ignored; a reading of 50 hides the title and sets
						// mScrollY to 50.
						if(newScrollY != mScrollY)
						{
							boolean isCanChang = false;
							if (Math.abs(mScrollY - newScrollY) >40) {
								isCanChang = true;
							}
							
							if (newScrollY > mScrollY && isCanChang) {// 向上滑动
								Logger.d("onScroll", "hide title -- newScrollY = " + newScrollY + " mScrollY = " + mScrollY);
								bookListAct.scrollXY(true, newScrollY);
								mScrollY = newScrollY;

							} else if(newScrollY < mScrollY && isCanChang) {
								Logger.d("onScroll", "show title -- newScrollY = " + newScrollY + " mScrollY = " + mScrollY);
								bookListAct.scrollXY(false, newScrollY);
								mScrollY = newScrollY;
							}
						}
					}
					break;
				default:  
                    break; 
				}
				return false;
			}
		});
	}
	
	// 计算当前的listiview滑动距离
	private int getListViewScrollY(int firstVisiblePo) {
		int scrollY = 0;
		View child;
		View topChild = lv_book.getChildAt(0);
		
		if (topChild != null) {
			if(firstVisiblePo == 0)
			{
				// At position 0 the header is the top child, so the offset is simply how far its
				// top has moved above the list.
				scrollY = 0 - topChild.getTop();// for listview item.
			}
			else if(firstVisiblePo > 0)
			{
				// 滑动距离 = header的Height + 第二个child露出部分的Height + (firstVisiblePo - 1) * item的Height
				child = lv_book.getChildAt(1);


				if (child != null) {

					// Example: position 3, header 200 px, second child 100 px tall with top 40
					// gives 200 + (100 - 40) + 2 * 100 = 460. It assumes every row has the second
					// child's height.
					scrollY = mHeader.getHeight()
							+ (child.getHeight() - child.getTop())
									+ (firstVisiblePo - 1) * child.getHeight()
							;

					Logger.e("Hegiht", "firstVisiblePo = " + firstVisiblePo + ", child.Height = " + child.getHeight() + ", ListItem.Height = " + (firstVisiblePo - 1) * child.getHeight() + ", childTop = " + child.getTop() + ", scrollY = " + scrollY);
				}
				
			}
		
		
		}
		return scrollY;
	}
	
	

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// After 2 s, refetches with the range based on the last result size. stopLoadMore resets
		// the footer right away; it does not wait for the response.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setupView(false);
				bookadapter.notifyDataSetChanged();
				lv_book.stopLoadMore();
			}
		}, 2000);
		
	}

	/**
	 * 添加到书架
	 * 
	 * @param book
	 */
	private void updateTime(Book book) {
		// Uses a one-book list for BookThread together with the shared handler, sets the user-data
		// flag, then updates the book's time in the local shelf service.
		if (book != null) {
			List<Book> list = new ArrayList<Book>();
			list.add(book);
			new Thread(new BookThread(context, handler, list, PageExtra
					.getUid(), "BookListActivity_old")).start();
			PageExtra.setUserData(true);
			shelfService.updateTime(book.getBookId());
		}
	}

	/**
	 * 去已经选课界面
	 */
	private void intentHasSelect() {
		Intent intent = new Intent(context, HasSelectedActivity.class);
		startActivity(intent);
	}

	/**
	 * 去试读界面
	 * 
	 * @param book
	 */
	private void intentTryRead(Book book) {
		Intent intent = new Intent(context, ReadActivity.class);
		intent.putExtra("bookId", book.getBookId());
		intent.putExtra("bookName", book.getBookName());
		// Sends isBuy as true only when getIsBuy() is 1.
		intent.putExtra("isBuy", (((1 == book.getIsBuy()) ? true : false)));
		startActivity(intent);
	}

	/**
	 * 去阅读界面
	 * 
	 * @param book
	 */
	private void intentBuyRead(Book book) {
		Intent intent = new Intent(context, ReadActivity.class);
		intent.putExtra("bookId", book.getBookId());
		intent.putExtra("bookName", book.getBookName());
		intent.putExtra("isBuy", (((1 == book.getIsBuy()) ? true : false)));
		startActivity(intent);
	}

	/**
	 * 去图书详情
	 * 
	 * @param book
	 */
	private void intentBookDetails(Book book) {
		Intent intent = new Intent(context, BookDetailsActivity.class);
		intent.putExtra("book", book);
		startActivity(intent);
	}

	/**
	 * 设置自定义转圈对话框
	 */
	private void showZBDialog() {
		ll_progress.setVisibility(View.VISIBLE);
		tv_loading_text.setText("正在加载中...");
		// Spins the loading image around its own center, one turn per second at a constant rate,
		// repeating until hideZBDialog clears it.
		RotateAnimation ra = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000); // 动画执行的时间
		// 补间器 在动画过程中起到了控制动画变化速率
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	/**
	 * 隐藏对话框
	 */
	private void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending delayed cart and load-more runnables, so none of them touch the list or
		// the host after destruction.
		handler.removeCallbacksAndMessages(null);
		lv_book.setAdapter(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		// When the view comes back, existing data is only rebound; a fresh fetch happens only when
		// no adapter exists yet.
		if (bookadapter != null) {
			setAdapter();
		} else {
			setupView(true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 初始化 <br>
	 * 1、获得从BookListActivity传递过来的 classID <br>
	 */
	protected void init() {
		// Requires arguments that contain "classID"; a fragment created without arguments throws
		// here.
		Bundle bundle = getArguments();
		classID = bundle.getString("classID");
		className = bundle.getString("className");

		endTag = 0;
		// Page size: each fetch asks for 12 more rows than the last result held.
		incrementalTag = 12;

	}

	public void putShoppingCart(Drawable drawable,int [] startLocation) {

		// 加入购物车的动画执行
		bookListAct.setAnim(drawable, startLocation);
	}

}
