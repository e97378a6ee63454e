/*
 * Splash base that registers itself, runs setup hooks like BaseActivity, then calls
 * launchCompleteDoNext once DELAY_TIME milliseconds have passed on its own Handler.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obdera.frame.db.BaseUpdateDBService;

public abstract class BaseSplashActivity extends Activity {
	/** 启动页停留时间（毫秒） */
	public static int DELAY_TIME = 2000;

	protected String TAG = "BaseSplashActivity";

	protected Context mContext = null;

	private final Handler launchHandler = new Handler();

	private final Runnable launchRunnable = new Runnable() {
		@Override
		public void run() {
			launchCompleteDoNext();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		TAG = getClass().getName();
		BaseApplication.getInstance().getActivityManager().pushActivity(this);

		setContentView();
		init();
		findViews();
		setListeners();
		handleMessage();
		// Posted after every hook returns, so the wait starts when setup ends; DELAY_TIME is read
		// now, so changing it affects later launches only.
		launchHandler.postDelayed(launchRunnable, DELAY_TIME);
	}

	@Override
	protected void onDestroy() {
		// Removed first, so leaving the splash early never runs launchCompleteDoNext on a
		// destroyed activity.
		launchHandler.removeCallbacks(launchRunnable);
		super.onDestroy();
	}

	/** 升级数据库（同步执行） */
	protected void updateDB(BaseUpdateDBService service) {
		// Blocks the calling thread until the upgrade ends; update swallows errors itself.
		if (service != null) {
			service.update();
		}
	}

	protected void init() {
	}

	protected abstract void setContentView();

	protected abstract void findViews();

	protected abstract void setListeners();

	protected abstract void handleMessage();

	/** 启动页停留结束后执行 */
	protected abstract void launchCompleteDoNext();
}
