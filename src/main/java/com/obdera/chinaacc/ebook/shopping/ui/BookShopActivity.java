/*
 * Book-shop home screen that lists the locally stored majors and opens BookListActivity for a
 * chosen one. AppBaseActivity's hooks set the layout, create ShoppingService, find the views and
 * attach the header clicks; the handleMessage hook then starts localMajorTask. That task reads the
 * majors on a worker thread and sends a success or failure code to the handler, which on success
 * builds the list adapter on the main thread. intentBookList takes a list position, stores that
 * major and opens its book list when the network is available.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.shopping.adapter.BookShopAdapter;
import com.obdera.chinaacc.ebook.shopping.service.ShoppingService;
import com.obdera.chinaacc.ebook.view.animalistview.AlphaInAnimationAdapter;
import com.obdera.chinaacc.ebook.view.animalistview.AnimationAdapter;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.widget.MyDialog;

import java.util.List;

public class BookShopActivity extends AppBaseActivity {

	private BookShopActivity context;
	private ModelApplication model;
	private ProgressDialog progressDialog;
	private ListView majorlistview;
	private BookShopAdapter adapter;
	/**
	 * Result codes the worker thread sends to handler.
	 */
	protected static final int SHOPPING_LOCAL_FAULT = 94;
	protected static final int SHOPPING_LOCAL_SUCCESS = 95;
	private Button head_left;
	private TextView head_right;
	private TextView head_title;
	private ShoppingService shoppingService;
	private List<LeadMajor> majorList;
	private int screenWidth;

	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views; onDestroy clears its pending messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOPPING_LOCAL_FAULT:
				dismissProgressDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.please_date_fault);
				break;
			case SHOPPING_LOCAL_SUCCESS:
				dismissProgressDialog();
				setAdapter();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void setupView() {
		head_title.setText("书城");
		localMajorTask();
	}

	// 获取本地专业
	private void localMajorTask() {
		// Loads only when no majors are held yet, so once a list is present, later calls do
		// nothing.
		if (majorList == null || majorList.isEmpty()) {
			new Thread() {
				@Override
				public void run() {
					// majorList is assigned on the worker thread and read by setAdapter after the
					// success message arrives.
					majorList = shoppingService.selectMajor();
					if (majorList != null && majorList.size() > 0) {
						handler.sendEmptyMessage(SHOPPING_LOCAL_SUCCESS);
					} else {
						handler.sendEmptyMessage(SHOPPING_LOCAL_FAULT);
					}
				}
			}.start();

		}
	}

	/**
	 * The first success wraps a new BookShopAdapter in a fade-in adapter bound to the ListView;
	 * later calls hand the current list to the existing adapter.
	 */
	private void setAdapter() {
		if (adapter == null) {
			if (majorList != null) {
				adapter = new BookShopAdapter(context, majorList);
				AnimationAdapter animAdapter = new AlphaInAnimationAdapter(
						adapter);
				animAdapter.setAbsListView(majorlistview);
				majorlistview.setAdapter(animAdapter);
			} else {
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.please_date_fault);
			}
		} else {
			adapter.notifyDataSetChanged(majorList);
		}
	}

	private void showProgressDialog(String msg) {
		progressDialog = MyDialog.createLoadingDialog(this,
				msg == null ? "" : msg);
		progressDialog.show();
	}

	/**
	 * The dialog exists only after showProgressDialog has run, hence the null check.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.shopping_home_page);
	}

	@Override
	protected void init() {
		context = this;
		model = (ModelApplication) context.getApplication();
		shoppingService = new ShoppingService(context);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels / 2;

	}

	@Override
	protected void findViews() {
		majorlistview = (ListView) findViewById(R.id.el_major);
		head_title = (TextView) findViewById(R.id.head_title);
		head_left = (Button) findViewById(R.id.head_left);
		head_right = (TextView) findViewById(R.id.head_right);
	}

	@Override
	protected void setListeners() {
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				context.overridePendingTransition(R.anim.activity_anim,
						R.anim.activity_setting_in);
			}
		});

		head_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						BookCardValidateActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		context.overridePendingTransition(R.anim.activity_anim,
				R.anim.activity_setting_in);
	}

	/**
	 * position must index the loaded majorList. When offline, nothing is stored and a warning
	 * toast is shown instead.
	 */
	public void intentBookList(int position) {
		if (NetUtil.detectAvailable(context)) {
			String majorid = majorList.get(position).getMajorId();
			String majorname = majorList.get(position).getMajorName();
			// The chosen major is recorded in PageExtra, in Preference, which BookListActivity
			// reads to pick its starting tab, and as intent extras.
			PageExtra.setMajorClassID(majorid);
			PageExtra.setMajorClassName(majorname);
			Preference.getInstance().writeMajorid(majorid);
			Intent intent = new Intent(context, BookListActivity.class);
			intent.putExtra("classID", majorid);
			intent.putExtra("className", majorname);
			startActivity(intent);
		} else {
			dismissProgressDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	@Override
	protected void handleMessage() {
		setupView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending results so a load that finishes late cannot reach this activity's views
		// after it is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

}
