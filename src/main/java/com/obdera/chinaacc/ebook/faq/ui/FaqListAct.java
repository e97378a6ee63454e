/*
 * Shows the signed-in user's questions as a paged pull-to-refresh list, either for all books or,
 * when the intent carries a "bookid", for one book. Every load first reads the local database
 * through FaqService. A network page request then hands its result list to FaqThread together with
 * this activity's handler, and the handler's message 1 re-reads the database. The counters num
 * (next server start index) and queryLine (local row limit) move together, and refresh_type
 * decides how success, failure and offline cases change them. Separately, unread answer counts are
 * fetched into FaqPreference at start, and read states are uploaded on a background thread when
 * the activity is destroyed.
 */
package com.obdera.chinaacc.ebook.faq.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.faq.adapter.FaqListAdapter;
import com.obdera.chinaacc.ebook.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.entity.FaqAnswer;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.faq.service.FaqThread;
import com.obdera.chinaacc.ebook.faq.task.FaqAnswerCountRequest;
import com.obdera.chinaacc.ebook.faq.task.FaqGetAllListRequest;
import com.obdera.chinaacc.ebook.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqListAct extends AppBaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Page size shared by the server index range, the local row limit and the threshold that
	 * enables load-more.
	 */
	private static final int SIZE_PERPAGE = 10;
	private List<Faq> faqList; // 提问列表
	private FaqService faqService;
	private ImageView btn_back; // 返回
	private TextView tv_my_faq; // 我的问答
	private RelativeLayout rl_title; // title的容器
	private XListView lv_faq; // 提问列表
	LinearLayout no_data_ll; // 无数据容器
	private ModelApplication model;
	private FaqListAdapter faqListAdapter; // 单课程提问adapter
	/**
	 * 1-based start index for the next load-more request; after the first successful page it
	 * becomes 11, so the next request asks for 11..20.
	 */
	private int num = 1; // 从第几条开始刷新
	/**
	 * Row limit passed to the local query; it grows by one page on load-more and can shrink by one
	 * page when the database returns too few rows.
	 */
	private int queryLine = SIZE_PERPAGE; // 取从数据库够显示的条数
	private final int REFRESH = 0;
	private final int LOADMORE = 1;
	private final int AUTO_REFRESH = 2;
	/**
	 * Read by the success and error listeners and by the offline branch of getListDataFromNet to
	 * choose how the paging counters change.
	 */
	private int refresh_type = AUTO_REFRESH; // 1：加载更多
	private String bookId;
	private String fromFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("life", "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i("life", "onStart");
	}

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_faq_list);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i("life", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.i("life", "onStop");
	}

	@Override
	protected void init() {
		super.init();
		// FaqService must exist before findViews runs getLocalDbData.
		faqService = new FaqService(this);
		// 获取未读的数量
		queryFaqAnswerCount();
	}

	@Override
	protected void findViews() {
		super.findViews();
		rl_title = (RelativeLayout) findViewById(R.id.faq_list_title);
		btn_back = (ImageView) rl_title.findViewById(R.id.iv_title_left);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		tv_my_faq = (TextView) rl_title.findViewById(R.id.tv_title_middle);
		tv_my_faq.setText(R.string.my_faq);

		lv_faq = (XListView) findViewById(R.id.faq_list);
		no_data_ll = (LinearLayout) findViewById(R.id.no_data_lay);
		no_data_ll.setVisibility(View.INVISIBLE);
		lv_faq.setXListViewListener(this);
		lv_faq.setPullRefreshEnable(true);
		lv_faq.setPullLoadEnable(false);
		ll_progress_all = (LinearLayout) findViewById(R.id.ll_progress_all);
		iv_loading_all = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text_all = (TextView) findViewById(R.id.tv_loading_text);
		bookId = getIntent().getStringExtra("bookid");
		model = (ModelApplication) getApplication();

		// Cached rows are shown first; the network request that follows refreshes them through the
		// handler.
		showZBDialogDetail();
		getLocalDbData();
		if (NetUtil.detectAvailable(getApplicationContext())
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(getApplicationContext())) {
			lv_faq.showProgressTitle();
			// The first request is marked as load-more so that a successful reply advances num to
			// 11 and queryLine to 20, the same as later pages.
			refresh_type = LOADMORE;
			getListDataFromNet(num, num + SIZE_PERPAGE - 1);
		} else {
			hideZBDialogDetail();
		}
	}

	@Override
	protected void onResume() {
		Logger.i("life", "onResume");
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Logger.i("life", "onRestart");
		super.onRestart();
		getLocalDbData();
		// Rebuilds num from queryLine so the next load-more continues after the rows on screen,
		// e.g. queryLine 20 gives num 11; the request then refreshes every shown row, 1..20.
		num = queryLine - (SIZE_PERPAGE - 1);
		getListDataFromNet(1, queryLine);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		lv_faq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Item indexes are position - 1. Any failure in this block, including an index
					// outside the list, is caught and only printed.
					startActivity(new Intent(FaqListAct.this,
							FaqDetailActivity.class).putExtra("flag", "1")
							.putExtra("faq", (Serializable) faqList.get(position - 1)));
					// 将该条置为已读
					if ("0".equals(faqList.get(position - 1).getIsRead())) {
						// Changes the read flag from "0" to "2" in memory only; the local database
						// is not updated here.
						faqList.get(position - 1).setIsRead("2");
						faqListAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void handleMessage() {
		super.handleMessage();
	}

	@Override
	protected void release() {
		super.release();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_title_left:
			// Closes this screen with the custom slide transition, matching onBackPressed for the
			// all-books case.
			finish();
			mContext.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Reloads only the first page; num and queryLine stay as they are, because the success
		// path changes them only for load-more.
		lv_faq.showProgressTitle();
		refresh_type = REFRESH;
		getListDataFromNet(1, SIZE_PERPAGE);
	}

	@Override
	public void onLoadMore() {
		refresh_type = LOADMORE;// 加载更多
		// Asks for the range num..num+9, e.g. 11..20 on the second page.
		getListDataFromNet(num, num + SIZE_PERPAGE - 1);
	}

	// 初始化adapter
	private void updateFaqList() {
		// The adapter is created once. fromFlag is "0" for the all-books list and "1" for a single
		// book.
		if (faqListAdapter == null) {
			if(StringUtil.isEmpty(bookId)){
				fromFlag = "0";
			}else{
				fromFlag = "1";
			}
			faqListAdapter = new FaqListAdapter(this, faqList,fromFlag);
			lv_faq.setAdapter(faqListAdapter);
		} else {
			// getLocalDbData replaces faqList with a new list object each time, so the new list is
			// passed on here.
			faqListAdapter.notifyDataSetChanged(faqList);
		}
		lv_faq.setFootHintViewVisi(View.GONE);
	}

	private ProgressDialog progressDialog;

	// 弹出进度对话框
	private void showLoadingDialog(String msg) {
		// Each call replaces the stored dialog, so hideLoadingDialog only cancels the most recent
		// one.
		progressDialog = MyDialog.createLoadingDialog(this, msg);
		progressDialog.show();
	}

	// 隐藏进度对话框
	private void hideLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	// 更新listView
	Response.Listener<List<Faq>> successListener = new Response.Listener<List<Faq>>() {

		@Override
		public void onResponse(List<Faq> response) {
			// A null or empty reply only stops the indicators; the list keeps its current data and
			// the counters are unchanged.
			if (null == response) {
				Logger.i(TAG, "参数错误");
				hideZBDialogDetail();
				lv_faq.hiddenProgressTitle();
				lv_faq.stopLoadMore();
			} else {
				hideZBDialogDetail();
				if (response.size() == 0) {
					Logger.i(TAG, "无提问数据");
					lv_faq.hiddenProgressTitle();
					lv_faq.stopLoadMore();
				} else {
					List<Faq> list = response;
					Logger.i(TAG, "list.size = " + list.size());
					// The received rows are not shown directly; the list is redrawn when the
					// handler gets message 1 and re-reads the database.
					new Thread(new FaqThread(mContext, handler, list)).start();
					// Advances paging only for load-more: num 11 becomes 21 and queryLine becomes
					// 30.
					if (refresh_type == LOADMORE) {
						num = num + SIZE_PERPAGE;
						queryLine = num + SIZE_PERPAGE - 1;
					}
				}
			}
		}
	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			Logger.e(TAG, "onErrorResponse");
			hideZBDialogDetail();
			lv_faq.hiddenProgressTitle();
			lv_faq.stopLoadMore();
			// When a load-more fails, one more page of cached rows is shown: queryLine grows by 10
			// and the local query is run again, while num stays where it was.
			if (refresh_type == LOADMORE) {
				queryLine += SIZE_PERPAGE;
				refresh_type = AUTO_REFRESH;
				getLocalDbData();
			}
		}
	};

	/**
	 * Loads at most queryLine rows, for one book or for all, then sets the list's visibility and
	 * whether load-more is allowed.
	 */
	private void getLocalDbData() {
		if(StringUtil.isEmpty(bookId)){
			Logger.i(TAG, "method...getLocalDbData all");
			faqList = faqService.queryAllFaqsTopTen(String.valueOf(queryLine));
		}else {
			Logger.i(TAG, "method...getLocalDbData bookId = " + bookId);
			faqList = faqService.queryAllFaqsOfBookTopTen(bookId,String.valueOf(queryLine));
		}
		if (faqList != null) {
			Logger.i(TAG, "getLocalDbData list.size = " + faqList.size());
			// If the local query returned no more than the previous page's limit, queryLine moves
			// back one page. For example, a limit of 30 with 15 rows becomes 20. It moves back
			// only one step per call.
			if (faqList.size() <= queryLine - SIZE_PERPAGE) {
				queryLine -= SIZE_PERPAGE;
			}
			// Load-more is enabled only when at least a full page (10 rows) is present.
			if (faqList.size() >= SIZE_PERPAGE) {
				lv_faq.setPullLoadEnable(true);
			} else {
				// 加载更多无效
				lv_faq.setPullLoadEnable(false);
			}
			updateFaqList();
			no_data_ll.setVisibility(View.INVISIBLE);
			lv_faq.setVisibility(View.VISIBLE);
		} else {
			// 加载更多无效
			lv_faq.setPullLoadEnable(false);
			// A null result hides the list at once, but the no-data view appears only after 2
			// seconds and only if faqList is still null or empty by then. An empty non-null list
			// takes the other branch, so no-data stays hidden.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (faqList == null || faqList.size() == 0) {
						no_data_ll.setVisibility(View.VISIBLE);
					}
				}
			},2000);
			lv_faq.setVisibility(View.INVISIBLE);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 stops every loading indicator and redraws from the local database; all
			// other codes are ignored.
			switch (msg.what) {
			case 1:
				hideZBDialogDetail();
				lv_faq.hiddenProgressTitle();
				lv_faq.stopLoadMore();
				getLocalDbData();
				hideLoadingDialog();
				lv_faq.setFootHintViewVisi(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Requests server rows startIndex..endIndex inclusive. The request needs network access that
	 * is not a WAP connection; otherwise the paging fallback below runs at once.
	 */
	private void getListDataFromNet(int startIndex, int endIndex) {
		Logger.i(TAG, "method...getListDataFromNet startIndex = " + startIndex
				+ " endIndex = " + endIndex);
		if (NetUtil.detectAvailable(getApplicationContext())
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(getApplicationContext())) {
			String ptime = DateUtil.getString(new Date());
			// The signature is the MD5 of uid, timestamp and person key joined in that order, and
			// the same timestamp is sent as "time".
			String pkey = MD5.getMD5(PageExtra.getUid() + ptime
					+ PathUtil.getPersonkey());
			String url = PathUtil.getMemberApi()
					+ "/mobile/bookshop/faq/getQueListByUid.shtm";
			FaqGetAllListRequest request = new FaqGetAllListRequest(url,
					successListener, errorListener);
			try {
				// Parameters are written into the map returned by getParams. productID is sent
				// only in single-book mode.
				Map<String, String> map = request.getParams();
				map.put("pkey", pkey);
				map.put("time", ptime);
				map.put("uid", PageExtra.getUid());
				if(!StringUtil.isEmpty(bookId)){
					map.put("productID", bookId);
				}
				map.put("startIndex", String.valueOf(startIndex));
				map.put("endIndex", String.valueOf(endIndex));
				Logger.i(TAG, "FaqGetAllListRequest url = "
						+ StringUtil.getRequestUrl(url, map));
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			hideZBDialogDetail();
			lv_faq.hiddenProgressTitle();
			lv_faq.stopLoadMore();
			hideLoadingDialog();
			// Offline load-more shows one more page from the cache. Offline pull-to-refresh shows
			// a warning toast. In every offline case the mode goes back to auto refresh.
			if (refresh_type == LOADMORE) {
				queryLine += SIZE_PERPAGE;
				getLocalDbData();
			} else if (refresh_type == REFRESH) {
				AppUtil.showToast(getApplicationContext(), R.drawable.tips_warning,
						R.string.please_online_fault);
			}
			refresh_type = AUTO_REFRESH;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.i(TAG, "onNewIntent");
		String newBookId = intent.getStringExtra("bookid");
		// Only a different, non-empty book id resets the local limit to one page. No data is
		// loaded here; onRestart later turns queryLine 10 into num 1 and requests 1..10.
		if (!StringUtil.isEmpty(newBookId) && !newBookId.equals(bookId)) {
			queryLine = SIZE_PERPAGE;
			bookId = newBookId;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom transition is applied only in all-books mode.
		if(StringUtil.isEmpty(bookId)){
			mContext.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i("life", "onDestroy");
		lv_faq.stopRefresh();
		// Read states are uploaded on a separate thread, so the upload is not tied to this
		// activity's lifecycle.
		new Thread() {
			public void run() {
				uploadReadState();
			};
		}.start();
		// Removes the pending no-data runnable and any message 1 so that neither touches views
		// after destroy.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 上传服务器读取状态
	 */
	private void uploadReadState() {
		// Collects the FAQs that the local database reports as read and posts their ids to the
		// server; it does nothing unless logged in, the query succeeds and the list is non-empty.
		if (!PageExtra.isLogin()) {
			return;
		}
		List<Faq> faqList;
		try {
			faqList = faqService.queryAllFaqsOfHasRead();
			if (faqList == null) {
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		StringBuilder sb = new StringBuilder();
		int listSize = faqList.size();
		if(listSize ==0){
			return;
		}
		// Builds a comma-separated id list with no trailing comma, e.g. ids 12, 15 and 20 give
		// "12,15,20".
		for(int i=0;i<listSize;i++){
			Faq faq = faqList.get(i);
			sb.append(faq.getFaqId());
			if(i != listSize-1){
				sb.append(",");
			}
		}
		if (NetUtil.detectAvailable(mContext.getApplicationContext())
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(mContext.getApplicationContext())) {
			String ptime = DateUtil.getString(new Date());
			// Here the signature hashes the id list instead of the uid, using the same timestamp
			// and person key.
			String pkey = MD5.getMD5(sb.toString() + ptime
					+ PathUtil.getPersonkey());
			String url = PathUtil.getMemberApi()
					+ "/mobile/bookshop/faq/updateReadStaus.shtm";
			StringRequestWithBody request = new StringRequestWithBody(Request.Method.POST,url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The callback uses the same list that was uploaded, so only those FAQs are
					// marked locally.
					parseValidateResult(faqList,response);
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			});
			try {
				Map<String, String> map = request.getParams();
				map.put("pkey", pkey);
				map.put("time", ptime);
				map.put("faqIDs", sb.toString());
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			BaseApplication.getInstance().getRequestQueue().add(request);
		}
	}
	private void parseValidateResult(List<Faq> list,String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String msg = jsonObject.optString("msg");
			String code = jsonObject.optString("code");;
			// Local read states are updated only when the server's code is "1"; any other code
			// logs the message, and malformed JSON is printed and ignored.
			if("1".equals(code)){
				for (Faq faq : list) {
					faqService.updateFaqReadState(faq.getFaqId());
				}
				return;
			}
			Logger.i(TAG, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**FAQ 获取未读FAQ 数量*/
	private void queryFaqAnserCount() {

		// Runs on the thread started by queryFaqAnswerCount, and only when logged in and online
		// without WAP. Unlike the list request, the parameters go in the URL query string.
		if (NetUtil.detectAvailable(mContext)
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(mContext)
				&& PageExtra.isLogin()) {
			// 开始获取
			Logger.e("main", "TimeTask");

			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(PageExtra.getUid() + ptime
					+ PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", PageExtra.getUid());
			map.put("pkey", pkey);
			map.put("time", ptime);
			String url = PathUtil.getMemberApi()
					+ "/mobile/bookshop/faq/getFaqCnt.shtm";
			url = StringUtil.getRequestUrl(url, map);
			FaqAnswerCountRequest request = new FaqAnswerCountRequest(url,
					FaqAnswerSuccessListener, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.e("main", "error");
				}
			});
			BaseApplication.getInstance().getRequestQueue().add(request);
		}
	}

	Response.Listener<List<FaqAnswer>> FaqAnswerSuccessListener = new Response.Listener<List<FaqAnswer>>() {

		@Override
		public void onResponse(List<FaqAnswer> response) {
			if(null == response){
				Logger.i(TAG, "参数错误");
			}else{
				if(response.size() == 0){
					// An empty reply clears every stored answer count.
					FaqPreference.clearFaqPre(getApplicationContext().getApplicationContext());
				}else {
					List<FaqAnswer> list= response;
					int totalCount = 0;
					for (FaqAnswer faqAnswer : list) {
						FaqPreference.writeAnswerFaqCountByBookId(getApplicationContext(), faqAnswer.getBookId(), faqAnswer.getFaqCnt());
						// Each book's count is stored under its book id and added to the total; a
						// count that is not numeric makes parseInt throw.
						totalCount += Integer.parseInt(faqAnswer.getFaqCnt());
					}
					// The total is stored under the fixed key "faq_all_answer_count", e.g. counts
					// "2" and "3" store "5".
					FaqPreference.writeAnswerFaqCountByBookId(getApplicationContext(), "faq_all_answer_count", String.valueOf(totalCount));
					Logger.e("FaqAnswerSuccessListener", "FaqListAct FaqAnswerSuccessListener : " + totalCount);
				}
			}
		}
	};

	/**
	 * Starts the unread-count request from a new thread.
	 */
	private void queryFaqAnswerCount() {
		new Thread() {
			public void run() {
				queryFaqAnserCount();
			};
		}.start();
	}
	private LinearLayout ll_progress_all;
	private ImageView iv_loading_all;
	private TextView tv_loading_text_all;
	/**
	 * Shows the full-screen loading panel with its icon spinning endlessly about its center, one
	 * linear turn per second.
	 */
	private  void showZBDialogDetail() {
		ll_progress_all.setVisibility(View.VISIBLE);
		tv_loading_text_all.setText("正在加载中...");
		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading_all.startAnimation(ra);
	}

	private void hideZBDialogDetail() {
		// Clearing the animation stops the spin started in showZBDialogDetail.
		ll_progress_all.setVisibility(View.GONE);
		iv_loading_all.clearAnimation();
	}
}
