/*
 * Shows a list of recommended apps by first displaying any entries stored by MoreAppService, then
 * requesting a fresh list over the network with Volley. A non-empty reply is handed to
 * MoreAppThread on a new thread and shown. A failed request falls back to the stored entries or a
 * toast. The load code and both listeners share the applist field, and the back button closes the
 * screen with a slide animation.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.adapter.AppRecommendAdapter;
import com.obdera.chinaacc.ebook.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.app.service.MoreAppService;
import com.obdera.chinaacc.ebook.app.service.MoreAppThread;
import com.obdera.chinaacc.ebook.app.task.MoreAppRequest;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingMoreAppActivity extends AppBaseActivity {
	private List<MoreAppInfo> applist;
	private SettingMoreAppActivity context;
	private ListView lv_recommend;
	private AppRecommendAdapter appAdapter;
	private MoreAppService appService;
	private View ib_left_button;

	@Override protected void setContentView() {
		setContentView(R.layout.activity_app_recmmend);
	}

	@Override protected void init() {
		context = this;
		appService = new MoreAppService(context);
		applist = new ArrayList<MoreAppInfo>();

	}

	@Override protected void findViews() {
		ib_left_button = findViewById(R.id.head_left);
		ib_left_button.setVisibility(View.VISIBLE);
		TextView tv_middle_title = (TextView) findViewById(R.id.head_title);
		lv_recommend = (ListView) findViewById(R.id.lv_recommend);
		tv_middle_title.setVisibility(View.VISIBLE);
		tv_middle_title.setText("应用推荐");
	}

	@Override protected void setListeners() {
		ib_left_button.setOnClickListener(this);
	}

	@Override protected void handleMessage() {
		// Stored entries are shown first so the list is filled while the request runs; the request
		// is made whether or not any were stored.
		if (appService.hasApp()) {
			applist = appService.selectApps();
			setAdapter();
		}

		moreAppTask();
	}

	/**
	 * 列表显示
	 */
	private void setAdapter() {
		// An adapter is built only when the list view has none, so once a list is shown, later
		// calls leave it unchanged.
		appAdapter = (AppRecommendAdapter) lv_recommend.getAdapter();
		if (appAdapter == null) {
			if (applist != null && !applist.isEmpty()) {
				appAdapter = new AppRecommendAdapter(context, applist);
				lv_recommend.setAdapter(appAdapter);
			} else {
				// Reached when there is no adapter yet and applist is null or empty.
				AppUtil.showToast(context, R.drawable.tips_error, R.string.please_date_fault);
			}

		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {

		case R.id.head_left:
			finish();
			// The transition is set right after finish so it applies to this screen's exit.
			context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
			break;
		}
	}

	private void moreAppTask() {
		// Only requests on an available non-WAP connection; otherwise a warning toast appears and
		// any stored list stays as shown.
		if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			String appKey = PhoneUtil.getAppKey(context);
			String preTime = "";
			String ptime = DateUtil.getString(new Date());
			// The key is the MD5 of the time string, app key and login key joined in that order,
			// and the same time string is sent as time.
			String pkey = MD5.getMD5(ptime + appKey + PathUtil.getLoginKey());

			Map<String, String> map = new HashMap<>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("appKey", appKey);
			map.put("preTime", preTime);

			// 请求应用列表的URL
			String url = StringUtil.getRequestUrl(com.obdera.frame.config.BaseConfig.getInstance().getConfig().getProperty("moreappapi") + "/analysisApi/getReccommendList.shtm", map);

			// 进行网络请求
			BaseApplication.getInstance().getRequestQueue()
					.add(new MoreAppRequest(url, appSuccessListener, appErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	Response.Listener<List<MoreAppInfo>> appSuccessListener =
			new Response.Listener<List<MoreAppInfo>>() {
				@Override public void onResponse(List<MoreAppInfo> response) {
					// A null or empty reply changes nothing on screen and stores nothing.
					if (response != null && response.size() > 0) {
						new Thread(new MoreAppThread(context, response)).start();
						applist = response;
						setAdapter();
					}

				}
			};

	Response.ErrorListener appErrorListener = new Response.ErrorListener() {
		@Override public void onErrorResponse(VolleyError error) {
			// On a network error, stored entries are used if any exist.
			if (appService.hasApp()) {
				applist = appService.selectApps();
				setAdapter();
			} else {
				AppUtil.showToast(context,R.drawable.tips_error, R.string.mareapp_online_fault);
			}
		}
	};
}
