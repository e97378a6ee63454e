/*
 * A Fragment that shows the user's own questions. It first fills an XListView from the local
 * database through FaqService, then asks the server for pages of questions with Volley. A
 * non-empty page is passed to FaqThread together with the handler, and a message with what 1 on
 * that handler rereads the database into the list. The local read is sized by queryLine and the
 * next server page starts at num, so both advance on load-more and shrink back when the database
 * holds fewer rows. On creation the fragment also starts a query for answer counts, which it
 * stores in FaqPreference. On destroy it reports the questions marked read to the server.
 */
package com.obdera.chinaacc.ebook.faq.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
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

/**
 * 我的提问
 *
 */
@SuppressLint("ValidFragment")
public class FaqListActivity extends Fragment implements
		XListView.IXListViewListener {
	private ModelApplication model;
	private RelativeLayout rl_title;
	private ImageView btn_back;
	private TextView tv_my_faq;
	/**
	 * Pull-to-refresh on this list calls onRefresh and pull-up calls onLoadMore, because findViews
	 * registers this fragment as its listener.
	 */
	private XListView lv_faq;
	private FaqListAdapter faqListAdapter;
	/**
	 * Rows last read from the local database. getLocalDbData replaces the whole list each time,
	 * and item clicks index into it.
	 */
	private List<Faq> faqList;
	/**
	 * An empty id means questions for all books. Otherwise the id filters the local query and is
	 * sent as productID.
	 */
	private String bookId;
	private String fromFlag;
	private Context context;
	private FaqService faqService;
	private ProgressDialog progressDialog;
	LinearLayout no_data_ll;
	private LinearLayout ll_progress_all;
	private ImageView iv_loading_all;
	private TextView tv_loading_text_all;
	private static final int SIZE_PERPAGE = 10;
	/**
	 * 1-based first row of the next load-more request.
	 */
	private int num = 1;
	/**
	 * Number of rows read from the local database. It grows in steps of 10 on load-more and drops
	 * by 10 when the database returns too few rows.
	 */
	private int queryLine = 10;
	/**
	 * End row of the last request actually sent. A successful load-more uses it to move num.
	 */
	private int lastEndIndex = 0;

	private final int REFRESH = 0;
	private final int LOADMORE = 1;
	private final int AUTO_REFRESH = 2;
	/**
	 * Each request path sets this mode, and the success and error listeners branch on it.
	 */
	private int refresh_type = AUTO_REFRESH;
	MainActivity activity;
	
	View view;

	/**
	 * 构造函数 设置没有参数的activit
	 */
	public FaqListActivity() {
	}

	/**
	 * 带参数的构造函数
	 */
	public FaqListActivity(Context mContext){
		// Throws ClassCastException if the host is not a MainActivity.
		activity=(MainActivity)mContext;
		this.context = mContext;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    Logger.d(TAG, "onStart");
	    
	}
	
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These fields are still null when the no-argument constructor was used, so they are taken
		// from the attached activity.
		if (context == null) {
			context = getActivity();
		}
		if (activity == null) {
			activity = (MainActivity) getActivity();
		}
		// The order matters. init creates faqService, which findViews needs for its first
		// getLocalDbData, and setListeners needs lv_faq from findViews.
		init();
		findViews();
		setListeners();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		view=inflater.inflate(R.layout.activity_faq_list, container, false);
		return view;
	}




	/**
	 * tag
	 */
	String TAG = "FaqListActivity";
	/** 提问数据请求，成功请求 */
	Response.Listener<List<Faq>> successListener = new Response.Listener<List<Faq>>() {
		@Override
		public void onResponse(List<Faq> list) {
			// A null list only ends the progress indicators and leaves the shown rows alone.
			if (list == null) {
				Logger.i(TAG, "参数错误");
				hideZBDialogDetail();
				lv_faq.hiddenProgressTitle();
				lv_faq.stopLoadMore();
			} else {
				hideZBDialogDetail();
				if (list.size() == 0) {
					Logger.i(TAG, "无提问数据");
					lv_faq.hiddenProgressTitle();
					lv_faq.stopLoadMore();
				} else {
					Logger.i(TAG, "list.size = " + list.size());
					// FaqThread gets the handler, and a later message with what 1 makes the list
					// reread the database.
					new Thread(new FaqThread(context, handler, list)).start();
					if (refresh_type == LOADMORE) {
						// A successful load-more moves the page window past the last row asked for:
						// rows 1 to 10 give num 11 and queryLine 20, so the next request asks for
						// rows 11 to 20. The same request answered twice moves it only once.
						num = lastEndIndex + 1;
						queryLine = num + 9;
					}
				}
			}
		}
	};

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
	
	/** 提问数据请求，失败请求 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			Logger.e(TAG, "onErrorResponse");
			hideZBDialogDetail();
			lv_faq.hiddenProgressTitle();
			lv_faq.stopLoadMore();
			// When load-more fails, the local window still widens by 10 (for example queryLine 20
			// becomes 30), so rows already cached can appear. The mode goes back to AUTO_REFRESH.
			if (refresh_type == LOADMORE) {
				queryLine = queryLine + 10;
				refresh_type = AUTO_REFRESH;
				getLocalDbData();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent once FaqThread has handled a page. The fragment clears every progress indicator
			// and rebuilds the list from the database.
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
	 * 设置书籍ID
	 */
	public void setBookId(String value) {
		// Before init has run, faqService is null, so the id is only stored. The first
		// getLocalDbData in findViews then uses it.
		if (this.bookId != value) {
			this.bookId = value;
			if (faqService != null) {
				getLocalDbData();
				// Rows 1 to queryLine are fetched again, so everything already shown is refreshed.
				// num is set to match the window: queryLine 20 gives num 11.
				num = queryLine - 9;
				getListDataFromNet(1, queryLine);
			}
		}
	}

	/**
	 * 得到书籍ID
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * 初始化界面
	 */
	protected void findViews() {
		rl_title = (RelativeLayout) view.findViewById(R.id.faq_list_title);
		btn_back = (ImageView) rl_title.findViewById(R.id.iv_title_left);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button toggles the host activity instead of finishing anything.
				activity.toggle();
			}
		});
		btn_back.setVisibility(View.VISIBLE);
		tv_my_faq = (TextView) rl_title.findViewById(R.id.tv_title_middle);
		tv_my_faq.setText(R.string.my_faq);
		lv_faq = (XListView) view.findViewById(R.id.faq_list);
		no_data_ll = (LinearLayout) view.findViewById(R.id.no_data_lay);
		no_data_ll.setVisibility(View.INVISIBLE);
		lv_faq.setXListViewListener(this);
		lv_faq.setPullRefreshEnable(true);
		// Load-more stays off until getLocalDbData finds at least 10 rows.
		lv_faq.setPullLoadEnable(false);
		// 初始化ProgressBar
		ll_progress_all = (LinearLayout) view.findViewById(R.id.ll_progress_all);
		iv_loading_all = (ImageView) view.findViewById(R.id.iv_loading);
		tv_loading_text_all = (TextView) view.findViewById(R.id.tv_loading_text);
		model = (ModelApplication) getActivity().getApplicationContext();
		// Cached rows are shown before the network request is made.
		getLocalDbData();
		if (NetUtil.detectAvailable(context)) {
			if (!com.obdera.chinaacc.ebook.app.util.NetUtil
					.detectWap(context)) {
				lv_faq.showProgressTitle();
				// The first fetch counts as load-more, so success moves the window. Rows 1 to 10
				// give num 11 and queryLine 20. If the database then holds only 8 rows,
				// getLocalDbData shrinks queryLine back to 10.
				refresh_type = LOADMORE;
				getListDataFromNet(num, num + SIZE_PERPAGE - 1);
			}
		}
	}


	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		super.onResume();
		if (activity == null) {
			activity = (MainActivity) getActivity();
		}
		// The list reloads only when the host's current tab tag is 3.
		if (3 == activity.getCurrentTag()) {
			showZBDialogDetail();
			getLocalDbData();
			num = queryLine - 9;
			getListDataFromNet(1, queryLine);
		}
	}

	/**
	 * 初始化数据
	 */
	protected void init() {
		// faqService must exist before any call to getLocalDbData.
		faqService = new FaqService(context);
		queryFaqAnswerCount();
	}

	/**
	 * 设置响应事件
	 */
	protected void setListeners() {
		lv_faq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The list position is one more than the index in faqList. Any exception while
					// opening the detail is printed and ignored.
					startActivity(new Intent(context, FaqDetailActivity.class)
							.putExtra("flag", "1").putExtra("faq", (Serializable) faqList.get(position - 1)));

					// An unread question ("0") is marked "2" in memory only, so the list redraws
					// it at once.
					if ("0".equals(faqList.get(position - 1).getIsRead())) {
						faqList.get(position - 1).setIsRead("2");
						faqListAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 刷新后的动作
	 */
	@Override
	public void onRefresh() {
		lv_faq.showProgressTitle();
		// REFRESH requests rows 1 to 10 and does not move num or queryLine.
		refresh_type = REFRESH;
		getListDataFromNet(1, SIZE_PERPAGE);
	}

	/**
	 * 加载更多后的动作
	 */
	@Override
	public void onLoadMore() {
		refresh_type = LOADMORE;
		// Requests the next 10 rows, for example 11 to 20 when num is 11.
		getListDataFromNet(num, num + SIZE_PERPAGE - 1);
	}

	/**
	 * 更新数据适配器
	 */
	private void updateFaqList() {
		// The adapter is built once. fromFlag is fixed then, "0" without a book id and "1" with
		// one, and later calls only pass it the new list.
		if (faqListAdapter == null) {
			if (StringUtil.isEmpty(bookId)) {
				fromFlag = "0";
			} else {
				fromFlag = "1";
			}
			faqListAdapter = new FaqListAdapter(context, faqList, fromFlag);
			lv_faq.setAdapter(faqListAdapter);
		} else {
			faqListAdapter.notifyDataSetChanged(faqList);
		}
		lv_faq.setFootHintViewVisi(View.GONE);
	}

	/**
	 * 显示上传进度条
	 */
	private void showLoadingDialog(String info) {
		progressDialog = MyDialog.createLoadingDialog(context, info);
		progressDialog.show();
	}

	/**
	 * 隐藏上传进度条
	 */
	private void hideLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * 读取本地数据
	 */
	private void getLocalDbData() {
		// queryLine is passed as a string row limit.
		if (StringUtil.isEmpty(bookId)){
			Logger.i(TAG, "method...getLocalDbData all");
			faqList = faqService.queryAllFaqsTopTen(String.valueOf(queryLine));
		}else{
			Logger.i(TAG, "method...getLocalDbData bookId = " + bookId);
			faqList = faqService.queryAllFaqsOfBookTopTen(bookId,String.valueOf(queryLine));
		}
		if (faqList != null) {
			Logger.i(TAG, "getLocalDbData list.size = " + faqList.size());
			// The window shrinks by at most one step per call. With queryLine 30 and 15 rows it
			// becomes 20, and with 25 rows it stays 30.
			if (faqList.size() <= queryLine - 10) {
				queryLine = queryLine - 10;
			}
			if (faqList.size() >= 10) {
				lv_faq.setPullLoadEnable(true);
			} else {
				lv_faq.setPullLoadEnable(false);
			}
			updateFaqList();
			no_data_ll.setVisibility(View.INVISIBLE);
			lv_faq.setVisibility(View.VISIBLE);
		} else {
			lv_faq.setPullLoadEnable(false);
			// The empty-state view appears 2 seconds later, and only if faqList is still null or
			// empty by then.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (faqList == null || faqList.size() == 0) {
						no_data_ll.setVisibility(View.VISIBLE);
					}
				}
			}, 2000);
			lv_faq.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取列表数据
	 */
	private void getListDataFromNet(int startIndex, int endIndex) {
		Logger.i(TAG, "method...getListDataFromNet startIndex = "
				+ startIndex + " endIndex = " + endIndex);
		// With no network, or on a WAP connection, no request is sent and the offline branch runs
		// instead.
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil
						.detectWap(context)) {
			// Recorded only when a request is actually queued.
			lastEndIndex = endIndex;
			String ptime = DateUtil.getString(new Date());
			// The signature is the MD5 of uid, time and the person key. The same time string is
			// sent as the time parameter.
			String pkey = MD5.getMD5(PageExtra.getUid()+ptime+PathUtil.getPersonkey());
			String url = PathUtil.getMemberApi()
					+ "/mobile/bookshop/faq/getQueListByUid.shtm";
			FaqGetAllListRequest request = new FaqGetAllListRequest(url,
					successListener, errorListener);
			try {
				// The parameters go into the map returned by getParams. If AuthFailureError is
				// thrown, it is printed and the request is still queued.
				Map<String, String> map = request.getParams();
				map.put("pkey", pkey);
				map.put("time", ptime);
				map.put("uid", PageExtra.getUid());
				if (!StringUtil.isEmpty(bookId)) {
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
			// Offline load-more widens the local window by 10, while an offline refresh only warns
			// the user.
			if (refresh_type == LOADMORE) {
				queryLine = queryLine + 10;
				getLocalDbData();
			} else if (refresh_type == REFRESH) {
				AppUtil.showToast(context, R.drawable.tips_warning,
						R.string.please_online_fault);
			}
			refresh_type = AUTO_REFRESH;
		}
	}

	/**
	 * 接收通知重新设置书籍ID
	 */
	protected void onNewIntent(Intent intent) {
		Logger.i(TAG, "onNewIntent");
		String newBookId = intent.getStringExtra("bookid");
		if (!StringUtil.isEmpty(newBookId)
				&& !newBookId.equals(this.bookId)) {
			queryLine = 10;
			this.bookId = newBookId;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		// uploadReadState runs on a new thread. Removing all handler callbacks also drops the
		// pending 2-second empty-state runnable.
		lv_faq.stopRefresh();
		new Thread() {
			@Override
			public void run() {
				uploadReadState();
			}
		}.start();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 上传已读状态
	 */
	private void uploadReadState() {
		// Runs only for a logged-in user, and returns quietly if the read-question query fails or
		// gives null.
		if (PageExtra.isLogin()) {
			final List<Faq> faqList;
			try {
				faqList = faqService.queryAllFaqsOfHasRead();
				if (faqList == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			StringBuilder sb = new StringBuilder();
			Faq faq = null;
			int listSize = faqList.size();
			if (listSize != 0) {
				// Ids are joined with commas and no trailing comma, for example 5 and 7 give
				// "5,7".
				for (int i = 0; i < listSize; i++) {
					faq = faqList.get(i);
					sb.append(faq.getFaqId());
					if (i != listSize - 1) {
						sb.append(",");
					}
				}

				if (NetUtil.detectAvailable(context.getApplicationContext())) {
					if (!com.obdera.chinaacc.ebook.app.util.NetUtil
							.detectWap(context.getApplicationContext())) {
						String ptime = DateUtil.getString(new Date());
						// The signature here hashes the joined ids, not the uid.
						String pkey = MD5.getMD5(sb.toString() + ptime
								+ PathUtil.getPersonkey());
						String url = PathUtil.getMemberApi()
								+ "/mobile/bookshop/faq/updateReadStaus.shtm";
						StringRequestWithBody request = new StringRequestWithBody(Request.Method.POST, url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// The read-state list is passed to the callback so that only those
								// questions are updated locally.
								parseValidateResult(faqList, response);
							}
						}, new Response.ErrorListener() {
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
			}
		}
	}
	
	/**
	 * 解析更新已读状态
	 */
	private void parseValidateResult(List<Faq> faqList, String returnMsg) {
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String msg = jsonObject.optString("msg");
			String code = jsonObject.optString("code");
			// Only code "1" marks each sent question as read in the database. Any other code just
			// logs msg.
			if ("1".equals(code)) {
				for (Faq faq : faqList) {
					faqService.updateFaqReadState(faq.getFaqId());
				}
			} else {
				Logger.i(TAG, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询FAQ回答的总数量
	 */
	private void queryFaqAnserCount() {
		// Sends nothing unless the device is online, not on WAP, and logged in.
		if (NetUtil.detectAvailable(context)) {
			if (!com.obdera.chinaacc.ebook.app.util.NetUtil
					.detectWap(context)) {
				if (PageExtra.isLogin()) {
					Logger.e("main", "TimeTask");
					String ptime = DateUtil.getString(new Date());
					String pkey = MD5.getMD5(PageExtra.getUid() + ptime
							+ PathUtil.getPersonkey());
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", PageExtra.getUid());
					params.put("pkey", pkey);
					params.put("time", ptime);

					String url = PathUtil.getMemberApi()
							+ "/mobile/bookshop/faq/getFaqCnt.shtm";
					// The parameters are put into the URL instead of the request body.
					url = StringUtil.getRequestUrl(url, params);
					FaqAnswerCountRequest request = new FaqAnswerCountRequest(
							url, FaqAnswerSuccessListener, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logger.e("main", "error");
								}
							});
					BaseApplication.getInstance().getRequestQueue().add(request);
				}
			}
		}
	}

	Response.Listener<List<FaqAnswer>> FaqAnswerSuccessListener = new Response.Listener<List<FaqAnswer>>() {
		@Override
		public void onResponse(List<FaqAnswer> list) {
			if (list == null) {
				Logger.i(TAG, "参数错误");
			} else {
				if (list.size() != 0) {
					int allCount = 0;
					// Each book's count is stored under its book id, and the sum goes under
					// "faq_all_answer_count". Counts "2" and "3" store "5". A non-numeric count
					// throws NumberFormatException.
					for(FaqAnswer faqanswer:list){
						FaqPreference.writeAnswerFaqCountByBookId(context,faqanswer.getBookId(), faqanswer.getFaqCnt());
						allCount+=Integer.parseInt(faqanswer.getFaqCnt());
					}
					FaqPreference.writeAnswerFaqCountByBookId(context,"faq_all_answer_count",String.valueOf(allCount));
					Logger.e("FaqAnswerSuccessListener", "FaqListAct FaqAnswerSuccessListener : " + allCount);
				} else {
					// An empty answer list clears every stored count.
					FaqPreference.clearFaqPre(context);
				}
			}
		}
	};

	/**
	 * 查询所有FaqAnswsers回答数
	 */
	private void queryFaqAnswerCount() {
		// Only the network checks and queuing of the request run on this thread.
		new Thread() {
			@Override
			public void run() {
				queryFaqAnserCount();
			}
		}.start();
	}

	/**
	 * Shows the full-screen loader and spins its image around its centre, one turn per second,
	 * repeating until hideZBDialogDetail clears it.
	 */
	private void showZBDialogDetail() {
		ll_progress_all.setVisibility(View.VISIBLE);
		tv_loading_text_all.setText("正在加载中...");
		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading_all.startAnimation(ra);
	}

	private void hideZBDialogDetail() {
		ll_progress_all.setVisibility(View.GONE);
		iv_loading_all.clearAnimation();
	}
}
