/*
 * Shows the user's questions in a pull-to-refresh list: all of them, or only one book's when a
 * book id is given. The list is always drawn from the local store. loadLocalData reads up to
 * endIndex rows. Server pages fetched by requestFaqs are handed, together with handler, to
 * FaqListSaver on a background thread, and handler's message 1 ends the loading state and rereads
 * the store. startIndex, endIndex and loadMode are shared by the request, response and error
 * paths, and set both the next page range and whether a failure falls back to a local read.
 * initData and initView must run before any list or store access.
 */
package com.obdera.chinaacc.ebook.faq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.ApiConstants;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.AppConfig;
import com.obdera.chinaacc.ebook.app.util.DateUtil;
import com.obdera.chinaacc.ebook.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.faq.adapter.FaqListAdapter;
import com.obdera.chinaacc.ebook.faq.entity.FaqEntity;
import com.obdera.chinaacc.ebook.faq.data.FaqCacheCleaner;
import com.obdera.chinaacc.ebook.faq.data.FaqCacheInitializer;
import com.obdera.chinaacc.ebook.faq.data.FaqListSaver;
import com.obdera.chinaacc.ebook.faq.data.FaqLocalDataManager;
import com.obdera.chinaacc.ebook.faq.request.FaqGetAllListRequest;
import com.obdera.chinaacc.ebook.view.CommonLoadingFrag;
import com.obdera.chinaacc.ebook.view.LoadErrLayout;
import com.obdera.chinaacc.ebook.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.DigestUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 提问列表
 */

@SuppressLint("ValidFragment")
public class FaqListFragment extends Fragment implements XListView.OnXListViewListener {

	/**
	 * Set from the Activity passed to a(Activity); used for network checks, intents, toasts and
	 * the background cache jobs.
	 */
	private Context context;
	/**
	 * Rows currently shown; replaced on every local read and stripped of repeated faqIds before it
	 * reaches the adapter.
	 */
	private List<FaqEntity> faqList;
	private FaqListAdapter adapter;
	private XListView listView;


	//标题栏
	private ImageView headLeftView;
	private TextView headTitleView;

	private FaqLocalDataManager faqDataSource;
	private LoadErrLayout loadErrLayout;
	private CommonLoadingFrag loadingFrag;
	private OnBackClickListener backListener;

	private final int statusNone = 0;
	private final int statusLoading = 1;
	private final int statusDone = 2;

	private String listType;

	// 常量
	String logTag = "FaqListActivity";
	
	//数据加载模式
	private int startIndex = 1;
	/**
	 * endIndex is also the row limit for local reads, so it grows by 10 as pages are added;
	 * startIndex is the first row of the next server page (1-based, pages of 10).
	 */
	private int endIndex = 10;
	private int loadMode = 2;//0从接口下载的数据，1上拉加载更多，2读本地数据

	/**
	 * Message 1 is the only what value handled: it ends both pull gestures and the loading
	 * overlay, then rebuilds the list from the store. Pending messages and delayed tips are
	 * cleared in D().
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideLoading();
				listView.stopRefresh();
				listView.stopLoadMore();
				loadLocalData();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	private String bookId;

	@Override
	public void a(Activity activity) {
		super.a(activity);
		context = activity;
	}
	
	@Override
	public void g() {
		super.g();
		Logger.debug(logTag, "onStart");
	}
	
	@Override
	public void d(Bundle savedInstanceState) {
		// rootView must already be set, because initView and bindItemClick look up views in it;
		// the store must exist before any local read.
		super.d(savedInstanceState);
		initData();
		initView();
		bindItemClick();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreateView");
		// Kept in rootView so that the lookups in initView and bindItemClick find their views.
		rootView = inflater.inflate(R.layout.fragment_faqs_list, container, false);
		return rootView;
	}

	@Override
	public void C() {
		super.C();
		Logger.debug(logTag, "onPause");
	}
	
	@Override
	public void h() {
		super.h();
		Logger.debug(logTag, "onStop");
	}
	
	/**
	 * Leaves bookId null, which loadLocalData and requestFaqs treat as the all-questions case.
	 */
	public FaqListFragment() {
	}




	/***
	 * bookIdKey 为空时显示全部提问，否则只显示该书的提问
	 * 
	 * @param bookIdKey
	 */
	@SuppressLint("ValidFragment")
	public FaqListFragment(String bookIdKey) {
		super();

		bookId = bookIdKey;
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// The cache warm-up thread is started and not awaited, so local reads can run while it is
		// still in progress.
		faqDataSource = new FaqLocalDataManager();

		warmUpCache();
	}

	/**
	 * 初始化UI
	 */
	protected void initView() {

		headLeftView = (ImageView) rootView.findViewById(R.id.head_left);
		headLeftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != backListener) {
					backListener.onBackClick();
				}
			}
		});
		headLeftView.setVisibility(View.VISIBLE);

		headTitleView = (TextView) rootView.findViewById(R.id.head_title);
		headTitleView.setText(R.string.my_faq);

		listView = (XListView) rootView.findViewById(R.id.faq_list);
		loadErrLayout = (LoadErrLayout) rootView.findViewById(R.id.LoadErrLayout);
		loadErrLayout.setVisibility(View.GONE);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Leaves the first request made by B() in load-more mode. Its success then advances
		// startIndex to 11 and endIndex to 20, and its failure triggers the widened local read.
		loadMode = 1;
	}
	
	/**
	 * Shows the loading overlay and fills the list from the store at once. When online, it resets
	 * startIndex to the first row of the last loaded page and requests rows 1 through endIndex, so
	 * every page shown so far is refreshed in one call. For example, endIndex 30 gives startIndex
	 * 21 and a request for rows 1 to 30.
	 */
	@Override
	public void B() {
		Logger.debug(logTag, "onResume");
		super.B();
		
		showLoading(R.id.faqs_content);
		loadLocalData();
		if(NetUtil.isConnected(context)){
			startIndex = endIndex - 9;
			requestFaqs(1, endIndex);
		}else{
			hideLoading();
		}
	}

	/***
	 * 绑定Item点击事件
	 */
	protected void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// An out-of-range position or a non-Serializable entity throws here and is only
				// printed, so the click does nothing.
				try {
					// List positions are offset by one from faqList, so position 1 opens
					// faqList[0]; flag "1" and the entity go to FaqDetailActivity as extras.
					startActivity(new Intent(context, FaqDetailActivity.class).putExtra("flag", "1").putExtra("faq", (Serializable) faqList.get(position - 1)));
					// 更新未读状态

					if ("0".equals(faqList.get(position - 1).getReadStatus())) {
						// Unread status "0" becomes "2" only in memory, so the row redraws as read
						// without waiting for a store reload.
						faqList.get(position - 1).setReadStatus("2");
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	View rootView;
	@Override
	public void onRefresh() {
		// Pull-down always asks for rows 1 to 10 in refresh mode; the response leaves startIndex
		// and endIndex unchanged, because only mode 1 advances them.
		listView.resetFooter();
		loadMode = 0;
		requestFaqs(1, 10);
		
	}

	@Override
	public void onLoadMore() {
		// Asks for the ten rows starting at startIndex, e.g. 11 to 20 after the first page;
		// startIndex moves forward only when a non-empty response arrives.
		loadMode = 1;
		requestFaqs(startIndex, startIndex+10-1);
		
	}

	/**
	 * 刷新提问列表
	 */
	private void refreshAdapter() {

		// The cast needs faqList to be an ArrayList; the returned list is the same object with
		// repeated faqIds removed.
		faqList = removeDuplicateFaqs((ArrayList<FaqEntity>) faqList);

		if (null == adapter) {

			// listType is fixed when the adapter is first built: "0" for all questions, "1" for a
			// single book.
			if (TextUtil.isEmpty(bookId)) {
				listType = "0";
			} else {
				listType = "1";
			}

			adapter = new FaqListAdapter(context, faqList, listType);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(faqList);
		}
	}
	
	/**
	 * Keeps the first entry for each faqId and removes later ones in place, comparing every pair.
	 * j steps back after a removal because the next entry shifts into slot j. For ids A,B,A,A, i=0
	 * removes slot 2 twice, leaving A,B. A null faqId on the left-hand entry throws
	 * NullPointerException.
	 */
	private ArrayList removeDuplicateFaqs(ArrayList<FaqEntity> faqs){
		for (int i = 0; i < faqs.size() - 1; i++) {
			for (int j = i + 1; j < faqs.size(); j++) {//注意这里的j是从i+1开始
		        if (faqs.get(i).getFaqId().equals
		            (faqs.get(j).getFaqId())) {
		            faqs.remove(j);
		            j--;//别漏了这行，不然会出错
		        }
			}
		}
		return faqs;
	}

	private void loadLocalData() {
		// endIndex is passed as a string row limit in both branches.
		if(TextUtil.isEmpty(bookId)){
			Logger.info(logTag, "method...getLocalDbData all");
			faqList = faqDataSource.getAllFaqs(String.valueOf(endIndex));
		}else{
			Logger.info(logTag, "method...getLocalDbData bookId = " + bookId);
			faqList = faqDataSource.getBookFaqs(bookId, String.valueOf(endIndex));
		}
		if (null != faqList) {
			Logger.info(logTag, "getLocalDbData list.size = " + faqList.size());
			
			
			// Shrinks the limit by one page when the store could not fill the extra page, e.g.
			// endIndex 30 with only 18 rows gives 20.
			if(faqList.size() <= endIndex - 10){
				endIndex = endIndex - 10;
			}
			// Ten or more rows mean another page may exist, so pull-up loading is enabled.
			if (faqList.size() >= 10) {// 每页10条
				listView.setPullLoadEnable(true);
				//隐藏加载失败提示
				loadErrLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setPullLoadEnable(false);
				if(faqList.size() == 0){
					// The empty tip appears after two seconds while the list hides at once; D()
					// drops the pending runnable.
					handler.postDelayed(new Runnable() {//延迟两秒加载加载失败显示
						public void run() {
							loadErrLayout.setVisibility(View.VISIBLE);
							loadErrLayout.setLoadImage(R.drawable.faq_no_ask);
							loadErrLayout.setTips("还没有提问哦", "马上阅读书籍，提出自己的问题吧");
							loadErrLayout.showRetry(false);
						}
					}, 2000);
					listView.setVisibility(View.GONE);
				}else{
					//隐藏加载失败提示
					loadErrLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
			refreshAdapter();
		} else {
			// A null result from the store gets the same empty tip, but the adapter is left
			// untouched.
			showNoAskTip();
		}
	}
	
	//没有提问提示信息
	private void showNoAskTip(){
		listView.setPullLoadEnable(false);
		handler.postDelayed(new Runnable() {//延迟两秒加载加载失败显示
			public void run() {
				loadErrLayout.setVisibility(View.VISIBLE);
				loadErrLayout.setVisibility(View.VISIBLE);
				loadErrLayout.setTips("还没有提问哦", "马上阅读书籍，提出自己的问题吧");
				loadErrLayout.showRetry(false);
				loadErrLayout.setLoadImage(R.drawable.faq_no_ask);
				
			}
		}, 2000);
		listView.setVisibility(View.GONE);
	}
	
	//数据加载回调
	Response.Listener<List<FaqEntity>> responseListener = new Response.Listener<List<FaqEntity>>() {
		// Every response hides the loading overlay. A null list only ends the gestures, and an
		// empty list also rereads the store. Otherwise the rows go, with handler, to FaqListSaver
		// on a new thread, and the list is not rebuilt in this method.
		@Override
		public void onResponse(List<FaqEntity> list) {
			
			hideLoading();
			if (null == list) {
				Logger.info(logTag, "参数错误");
				listView.reset();
				listView.stopRefresh();
				listView.stopLoadMore();
			} else if (list.size() == 0) {
				Logger.info(logTag, "无提问数据");
				listView.reset();
				listView.stopRefresh();
				listView.stopLoadMore();
				loadLocalData();
				
			} else {
				Logger.info(logTag, "list.size = " + list.size());
			
				//保存数据
				new Thread(new FaqListSaver(context, handler, list)).start();
				//设置上拉加载的下一页
				if (loadMode == 1) {
					// Only in load-more mode; e.g. startIndex 11 becomes 21 and endIndex 30, so
					// the next local limit covers the new page.
					startIndex = startIndex + 10;
					endIndex = startIndex + 9;
				}
				
				// A page shorter than 10 rows is treated as the last one, so the footer shows a
				// finished message.
				if (list.size() < 10) {// 每页10条
					listView.setFootText("数据已加载完成");
				} 
				
			}
			
		}
	};
	// 数据加载失败回调
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		// Only a load-more failure falls back to the store: the limit widens by one page and
		// loadMode drops to 2. For example, endIndex 20 becomes 30, and loadLocalData may shrink
		// it back. Refresh failures only end the gestures; the loading overlay is not hidden here.
		@Override
		public void onErrorResponse(VolleyError e) {
			e.printStackTrace();
			Logger.error(logTag, "onErrorResponse");
			listView.stopRefresh();
			listView.stopLoadMore();
			//只有点击下部加载如果失败才跳本地读一次
			if(loadMode == 1){
				endIndex = endIndex + 10;
				loadMode = 2;
				loadLocalData();
			}
				
		}
	};
	// 请求数据
	private void requestFaqs(int startIndex, int endIndex) {
		// The parameters shadow the fields, so the field page range changes only on the offline
		// path, through this.endIndex.
		if (NetUtil.isConnected(context)) {
			String time = DateUtil.format(new Date());
			// pkey is a digest of uid, the current formatted time and the app private key; the
			// same time string is also sent as a parameter.
			String key = DigestUtil.digest(PageExtra.getUid() + time + AppConfig.getPrivateKey());
			String url = AppConfig.getApiHost() + ApiConstants.FAQ_GET_ALL_LIST;
			FaqGetAllListRequest request = new FaqGetAllListRequest(
					url,
					responseListener, errorListener);
			try {
				// Parameters are written into the map returned by getParams; if that throws
				// AuthFailureError, none are set but the request is still queued.
				Map<String, String> params = request.getParams();
				params.put("pkey", key);
				params.put("time", time);
				params.put("uid", PageExtra.getUid());
				
				// productID narrows the list to one book only when bookId is non-empty.
				if (!TextUtil.isEmpty(bookId)) {
					params.put("productID", bookId);
				}
				params.put("startIndex", String.valueOf(startIndex));
				params.put("endIndex", String.valueOf(endIndex));
				Logger.debug(logTag, "FaqGetAllListRequest url = " + TextUtil.buildUrl(url, params));
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}

			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			// Offline, a load-more widens the local limit by one page and rereads the store, and a
			// refresh shows a warning toast. Either way, loadMode ends at 2.
			hideLoading();
			listView.stopRefresh();
			listView.stopLoadMore();
			if(loadMode == 1){
				this.endIndex = this.endIndex + 10;
				loadLocalData();
			}else if(loadMode == 0){
				ToastUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
				
			}
			loadMode = 2;
		}
	}
	
	@Override
	public void D() {
		// Cache cleanup runs on its own thread and is not awaited; removing all handler callbacks
		// and messages drops any pending empty-list tip and queued message 1.
		super.D();
		Logger.debug(logTag, "onDestroy");
		listView.reset();
		new Thread() {
			public void run() {
				FaqCacheCleaner.getInstance(context).clean();
			}
		}.start();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs the cache init on a new thread so initData returns at once.
	 */
	private void warmUpCache() {
		new Thread() {
			public void run() {
				FaqCacheInitializer.getInstance(context).init();
			}
		}.start();
	}

	/**
	 * The loading fragment is built and added under the given container only on the first call and
	 * reused afterwards; exceptions from the transaction are printed, not thrown.
	 */
	protected void showLoading(int id) {
		try {
			FragmentTransaction fragmentManager = s().a();
			if (null == loadingFrag) {
				loadingFrag = new CommonLoadingFrag();
				fragmentManager.a(id,
                        loadingFrag);
			} else {
				fragmentManager.c(loadingFrag);
			}
			fragmentManager.d();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when p().isFinishing() is true; failures are printed rather than thrown.
	 */
	protected void hideLoading() {
		try {
			if (!p().isFinishing()) {
				FragmentTransaction fragmentManager = s()
						.a();
				fragmentManager.b(loadingFrag);
				fragmentManager.d();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a listener the header back button does nothing.
	 */
	public void setBackListener(OnBackClickListener backListener) {
		this.backListener = backListener;
	}

	/**
	 * Implemented by the hosts of this fragment to decide what the header back button does.
	 */
	interface OnBackClickListener {
		void onBackClick();
	}
}
