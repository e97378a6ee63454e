/*
 * Shows the shopping cart: each time the screen resumes it reads the locally stored selected book
 * IDs, asks the member server which of them are still valid, lets the local service reconcile the
 * stored list, and then redraws the list and the total price and count. The network reply can
 * arrive on a worker thread, so the redraw is routed through a Handler message, START_UPDATE,
 * which hides the loading overlay, recomputes totals and refreshes the adapter. Deletions update
 * local storage, the in-memory list and the totals together, and the pay button hands the
 * remaining IDs to the order screen.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.LoginActivity;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shopping.adapter.HasSelectedAdapter;
import com.obdera.chinaacc.ebook.shopping.entity.HasBookSelected;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.shopping.task.HasSelectedRequest;
import com.obdera.chinaacc.ebook.view.animalistview.AnimationAdapter;
import com.obdera.chinaacc.ebook.view.animalistview.SwingRightInAnimationAdapter;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 此类描述的是：购物车界面
 * 
 */
public class HasSelectedActivity extends AppBaseActivity {

	/**
	 * Handler message code that triggers the overlay hide, totals recompute and list refresh once
	 * hansBookList has been reloaded.
	 */
	public static final int START_UPDATE = 100;
	private ListView selectedList;
	private TextView titleName;
	private Button backButton;
	private TextView deleteButton;
	private Button toPayButton;
	private TextView bookTotal;
	private TextView hasNum;
	private HasSelectedAdapter selectedAdapter;
	private HasSelectedService hasService;
	/**
	 * Backing list for the adapter and totals; it is reassigned with a fresh result of selectHas
	 * after each load rather than mutated in place.
	 */
	private List<HasBookSelected> hansBookList;
	private HasSelectedActivity context;
	/**
	 * Comma-free ID string from local storage; it is used both as the bookIDs parameter and inside
	 * the pkey signature, so both must stay in step.
	 */
	private String selectBookIds = null;
	private List<String> netBookIds;
	private Handler handler;
	private LinearLayout ll_progress;
	private ImageView iv_loading;
	private TextView tv_loading_text;

	/**
	 * Removes the row from the in-memory list and from storage, then recomputes totals; it does
	 * not notify the adapter itself.
	 */
	public void deleteDate(String shopBookID, int position) {
		hansBookList.remove(position);
		hasService.deleteHas(shopBookID);
		initBook();
	}

	/**
	 * 获取数据
	 */
	private void fillData() {
		// The overlay is shown before the ID check so that both branches below end by hiding it.
		showZBDialog();
		selectBookIds = hasService.selectBookid();
		if (StringUtil.isNotNull(selectBookIds)) {
			// 网络请求，提交并且判断里面的信息
			startDateTask();
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.hasselect_no_order);
			finish();
		}
	}

	/**
	 * 更新已选列表
	 */
	private void updateSelectList() {
		// The adapter is built only on the first refresh; later refreshes reuse it.
		if (selectedList.getAdapter() == null) {
			selectedAdapter = new HasSelectedAdapter(hansBookList, context);
			// The animation wrapper, not the raw adapter, is what the ListView receives, so it
			// must be bound to the list view before setAdapter.
			AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(selectedAdapter);

			animAdapter.setAbsListView(selectedList);
			selectedAdapter.setOnHasSelectedEventListener(new HasSelectedAdapter.OnHasSelectedEventListener() {

				@Override
				public void onItemDeleteBtnClick(int position) {
					// The ID is read before the list removal below, because removing first would
					// shift the position to a different book.
					hasService.deleteHas(hansBookList.get(position).getBookShopId());
					selectedAdapter.removeListDelete(position);
					hansBookList.remove(position);
					initBook();
					selectedAdapter.notifyDataSetChanged();
				}
			});
			selectedList.setAdapter(animAdapter);
		} else {
			// The current list is passed in because hansBookList may be a new object since the
			// adapter was built.
			selectedAdapter.notifyDataSetChanged(hansBookList);
		}
	}

	/**
	 * 请求网络，判断购物车中的书籍
	 */
	private void startDateTask() {
		// Offline or WAP connections skip the request entirely, leaving the list as it was and
		// only showing a toast.
		if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			HashMap<String, String> map = new HashMap<String, String>();
			String time = DateUtil.getString(new Date());

			// The signature hashes the ID string, the timestamp and the person key in that order,
			// so changing any parameter value also changes pkey.
			map.put("pkey", MD5.getMD5(selectBookIds + time + PathUtil.getPersonkey()));
			map.put("time", time);
			map.put("uid", PageExtra.getUid());
			map.put("bookIDs", selectBookIds);

			String urlStr = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/mergerOrderBook.shtm", map);
			BaseApplication.getInstance().getRequestQueue()
					.add(new HasSelectedRequest(urlStr, new Response.Listener<HashMap<String, Object>>() {

						@Override
						public void onResponse(HashMap<String, Object> result) {

							if (result != null && result.get("code") != null) {
								// The cast assumes the parsed result stores code as an Integer.
								int code = (Integer) result.get("code");
								switch (code) {
								// 操作成功
								case Config.HAS_NET_SUCCESS:
									netBookIds = (List<String>) result.get("books");
									// Reconciliation with the server's valid IDs runs off the UI
									// thread; views are touched only after the handler message
									// arrives.
									new Thread() {
										@Override
										public void run() {
											hasService.disposeBookid(netBookIds, selectBookIds);
											hansBookList = hasService.selectHas();
											handler.sendEmptyMessage(START_UPDATE);
										}
									}.start();

									break;

								// 操作失败
								case Config.HAS_NET_FAULT:
									hideZBDialog();
									// On a failed operation the locally stored cart is still
									// shown, unreconciled.
									hansBookList = hasService.selectHas();
									handler.sendEmptyMessage(START_UPDATE);
									AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_date_fault);

									break;
								// 用户信息有误
								case 39:
									// Code 39 wipes the stored cart and closes the screen instead
									// of showing it.
									hasService.deleteHasSelect();
									hideZBDialog();
									hansBookList.clear();
									AppUtil.showToast(context, R.drawable.tips_warning, R.string.hasselected_user_shop_fault);
									finish();
									break;

								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideZBDialog();
							// A transport error falls back to the stored cart, like the failure
							// code.
							hansBookList = hasService.selectHas();
							handler.sendEmptyMessage(START_UPDATE);
							AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_date_fault);
						}
					}));

		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}

	}

	/**
	 * 购物车图书总价格和数量
	 */
	private void initBook() {
		double price = 0;
		for (HasBookSelected book : hansBookList) {
			// parseDouble throws if a stored price is null or not numeric, so every price must be
			// a valid number string.
			price += Double.parseDouble(book.getBookShopPrice());
		}
		// No fraction digits are kept, so the sum is rounded with the format's default half-even
		// mode: 12.5 plus 30.3 gives 42.8, shown as 43, while 0.5 alone shows 0. An empty list
		// shows 0 and a count of 0.
		DecimalFormat df = new DecimalFormat("########0");
		String prices = df.format(price);
		bookTotal.getPaint().setFakeBoldText(true);
		bookTotal.setText("￥ " + prices);
		hasNum.getPaint().setFakeBoldText(true);
		hasNum.setText(hansBookList.size() + "");
	}

	/**
	 * 界面的re触发事件
	 */
	@Override
	protected void onResume() {
		// Loading runs on every resume, so returning from the order or login screen reloads and
		// revalidates the cart.
		fillData();
		super.onResume();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_shop_hasselect);
	}

	@Override
	protected void init() {
		// The empty lists created here let totals be computed safely before the first load
		// completes.
		context = this;
		hasService = new HasSelectedService(context);
		netBookIds = new ArrayList<String>();
		hansBookList = new ArrayList<HasBookSelected>();
	}

	@Override
	protected void findViews() {
		selectedList = (ListView) findViewById(R.id.selectlist);
		// 标题
		titleName = (TextView) findViewById(R.id.head_title);
		// 返回
		backButton = (Button) findViewById(R.id.head_left);

		deleteButton = (TextView) findViewById(R.id.haed_right);

		// 设置标题文本和按钮可见
		titleName.setText("购物车");
		titleName.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
		toPayButton = (Button) findViewById(R.id.topay);
		bookTotal = (TextView) findViewById(R.id.booktotal);
		hasNum = (TextView) findViewById(R.id.hasNum);

	}

	@Override
	protected void setListeners() {
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedAdapter != null) {

					// Each press clears the per-row delete marks and flips between normal mode
					// (label 删除) and delete mode (label 完成).
					if (selectedAdapter.deleteState == true) {
						selectedAdapter.initListDelete();
						deleteButton.setText("删除");
						selectedAdapter.deleteState = false;
						selectedAdapter.notifyDataSetChanged();
					} else {
						selectedAdapter.initListDelete();
						deleteButton.setText("完成");
						selectedAdapter.deleteState = true;
						selectedAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideZBDialog();
				context.finish();
				context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

			}
		});
		toPayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paying requires both a login flag and a non-empty session ID; otherwise the
				// login screen opens.
				if (PageExtra.isLogin() && StringUtil.isNotNull(PageExtra.getSid())) {
					if (hansBookList != null && !hansBookList.isEmpty()) {
						String books = "";
						for (HasBookSelected book : hansBookList) {
							books += book.getBookShopId() + ",";
						}
						if (books.length() > 0 && books.endsWith(",")) {
							// Drops the trailing comma left by the loop, for example IDs a and b
							// give "a,b," and then "a,b".
							books = books.substring(0, books.length() - 1);
						}
						Intent intent = new Intent(context, OrderActivity.class);
						intent.putExtra("selectBooks", books);
						startActivity(intent);
					} else {
						AppUtil.showToast(context, R.drawable.tips_warning, R.string.hasselect_no_order);
					}
				} else {
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.shopping_hasselect_nologin);
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_anim);
				}

			}
		});
	}

	@Override
	protected void handleMessage() {
		// Handler is created on the UI thread, so its callbacks can update views posted from the
		// worker thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case START_UPDATE:
					hideZBDialog();
					initBook();
					updateSelectList();
					break;
				}
				// Unknown message codes fall through to the default handling only.
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * 重写回退事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			// The overlay is hidden before the default back handling closes the screen.
			hideZBDialog();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 开启加载框
	 */
	private void showZBDialog() {
		ll_progress.setVisibility(View.VISIBLE);
		// Pay button, total and list are hidden while loading so stale data cannot be acted on.
		toPayButton.setVisibility(View.GONE);
		bookTotal.setVisibility(View.GONE);
		selectedList.setVisibility(View.GONE);
		tv_loading_text.setText("正在加载中...");
		// One full turn around the image centre per second at constant speed, repeated until
		// cleared.
		RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	/**
	 * 关闭加载框
	 */
	private void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		toPayButton.setVisibility(View.VISIBLE);
		bookTotal.setVisibility(View.VISIBLE);
		selectedList.setVisibility(View.VISIBLE);
		// Clearing the animation is needed because the repeat count makes it run effectively
		// indefinitely.
		iv_loading.clearAnimation();
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any START_UPDATE still queued so it does not touch views after destruction.
		handler.removeCallbacksAndMessages(null);
	}

}
