/*
 * Runs the shared setup for full-screen player activities. onCreate reads the launch extras, then
 * registers headset and connectivity receivers whose events reach the abstract plugInPhone,
 * plugOutPhone, netConnected and netDisconnected hooks that subclasses implement. init also sends
 * call-state events from the telephony service through the same plug-in and plug-out callbacks,
 * and findViews binds the common control views. A screen-bright wake lock is held only between
 * onResume and onPause. onDestroy undoes every registration and releases the optional play, paper
 * and timelist components.
 */
package com.obdera.frame.player;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.avplay.BaseAVPlayUI;
import com.obdera.frame.player.listener.ConnectNetReceiver;
import com.obdera.frame.player.listener.HeadPhonePlugReceiver;
import com.obdera.frame.player.listener.INetStateListener;
import com.obdera.frame.player.listener.IPlugInListener;
import com.obdera.frame.player.listener.IPlugOutListener;
import com.obdera.frame.player.listener.PhoneCallListener;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.paper.Timelist;

import java.util.ArrayList;

public abstract class BasePlayer extends BaseActivity {
	protected boolean mHasNet = true;
	protected boolean mIsShowingTool = true;
	protected boolean mIsBuy = false;
	protected boolean mIsVideo = false;
	protected boolean mIsSeeking = false;
	protected boolean mIsVolume = false;
	protected int mMaxVolume;
	protected boolean misSupportPlugin = true;
	protected boolean misVideoView = true;
	protected boolean misSupportTimelist = true;
	protected boolean misSupportPaper = true;
	
	protected int mVolume = -1;
	protected int mSeekBar = -1;
	protected float mBrightness = -1f;
	protected int speed = 1;
	protected ArrayList videos;
	/**
	 * The initial 1 is always overwritten in getBundle, and Bundle.getInt yields 0 when the
	 * "index" extra is absent.
	 */
	protected int videoIndex = 1;

	protected String url = "";
	protected String cwID;
	protected String cwareID;
	protected String cwareUrl;
	protected String cwareName;

	protected HeadPhonePlugReceiver mPhoneReceiver;
	protected ConnectNetReceiver mConnectNetReceiver;
	protected Timelist timelist;
	protected KeyguardLock keyManager;
	protected WakeLock wakeLock;
	protected TelephonyManager telManager;
	private PhoneCallListener phoneCall;

	protected ViewGroup paperView;
	protected PaperUI paperUI;

	protected BaseAVPlayUI avplayUI;
	
	protected View showToolButton;
	protected View previousButton;
	protected View playButton;
	protected View nextButton;
	protected View backButton;
	protected View speedButton;
	protected TextView progressTextView;
	protected SeekBar trackSeekbar;
	protected TextView titleTextView;

	public boolean isMisSupportPlugin() {
		return misSupportPlugin;
	}

	public void setMisSupportPlugin(boolean misSupportPlugin) {
		this.misSupportPlugin = misSupportPlugin;
	}

	public boolean isMisSupportPaper() {
		return misSupportPaper;
	}

	public void setMisSupportPaper(boolean misSupportPaper) {
		this.misSupportPaper = misSupportPaper;
	}

	/**
	 * misSupportTimelist is read only inside init, so changing it after init has run neither
	 * creates nor drops the timelist.
	 */
	public boolean isMisSupportTimelist() {
		return misSupportTimelist;
	}

	public void setMisSupportTimelist(boolean misSupportTimelist) {
		this.misSupportTimelist = misSupportTimelist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The launch fields are filled before any receiver is registered, so hooks triggered by
		// receiver events already see them.
		getBundle();
		registerPhoneReceiver();
		registerNetStateReceiver();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.i(TAG, newConfig.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume builds and acquires a fresh lock, which must be paired with the release in
		// onPause, so the screen is kept on only while the player is in the foreground.
		acquireWakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void registerPhoneReceiver() {
		mPhoneReceiver = new HeadPhonePlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(mPhoneReceiver, intentFilter);
		// The listeners are attached through the anonymous fields below, which forward headset
		// events to plugInPhone and plugOutPhone.
		mPhoneReceiver.setPlugInListenr(this.plugInListener);
		mPhoneReceiver.setPlugOutListenr(this.plugOutListener);
	}

	protected void registerNetStateReceiver() {
		mConnectNetReceiver = new ConnectNetReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectNetReceiver, intentFilter);
		mConnectNetReceiver.setNetStateListener(this.netStateListener);
	}

	private void unregisterNetStateReceiver() {
		unregisterReceiver(this.mConnectNetReceiver);
	}

	private void unregisterPhoneReceiver() {
		unregisterReceiver(this.mPhoneReceiver);
		// Clearing the listeners stops the receiver object from holding references back into this
		// activity.
		mPhoneReceiver.setPlugInListenr(null);
		mPhoneReceiver.setPlugOutListenr(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These undo the registrations made in onCreate; releaseWakeLock does nothing here if
		// onPause has already released the lock.
		unregisterPhoneReceiver();
		unregisterNetStateReceiver();
		releaseWakeLock();
		telManager = null;
		keyManager = null;
		mPhoneReceiver = null;
		// phoneCall exists only after init has run, and its listeners are cleared so it can no
		// longer call into this activity.
		if (this.phoneCall != null) {
			this.phoneCall.setPlugInListenr(null);
			this.phoneCall.setPlugOutListenr(null);
			this.phoneCall = null;
		}
		if (avplayUI != null) {
			avplayUI.release();
		}
		if (paperUI != null) {
			paperUI.release();
		}
		if (timelist != null) {
			timelist.release();
		}
		// Drops any network requests still queued under this activity's TAG.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		Logger.i(TAG, "onDestroy");
	}

	@SuppressWarnings("deprecation")
	private void acquireWakeLock() {
		Logger.i("", "屏幕唤醒打开");
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and ON_AFTER_RELEASE
		// lets it stay on briefly after release; the activity's local class name serves as the
		// lock tag.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getLocalClassName());
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		Logger.i("", "屏幕唤醒关闭");
		// The null check means a second call, from onDestroy after onPause, does nothing.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * These listener objects are shared by the headset receiver and the phone-call listener, so
	 * both sources end in the same two subclass hooks.
	 */
	private IPlugInListener plugInListener = new IPlugInListener() {
		@Override
		public void plugIn() {
			plugInPhone();
		}
	};
	private IPlugOutListener plugOutListener = new IPlugOutListener() {
		@Override
		public void plugOut() {
			plugOutPhone();
		}
	};
	/**
	 * Maps connectivity changes reported by ConnectNetReceiver onto netConnected and
	 * netDisconnected.
	 */
	private INetStateListener netStateListener = new INetStateListener() {

		@Override
		public void connected() {
			netConnected();
		}

		@Override
		public void disconnected() {
			netDisconnected();
		}
	};

	@Override
	protected void init() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard lock is only created and stored here, tagged with the class name, for
		// subclasses to use.
		keyManager = km.newKeyguardLock(getLocalClassName());
		this.telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		this.phoneCall = new PhoneCallListener();
		this.phoneCall.setPlugInListenr(this.plugInListener);
		this.phoneCall.setPlugOutListenr(this.plugOutListener);
		// Only call-state changes are requested; PhoneCallListener reports them through the same
		// plug-in and plug-out listener objects used for headset events.
		this.telManager.listen(this.phoneCall, PhoneStateListener.LISTEN_CALL_STATE);
		// timelist stays null when misSupportTimelist is false, which is why onDestroy checks it
		// before releasing.
		if (this.misSupportTimelist)
			timelist = Timelist.getInstance(mContext);
	}

	@Override
	protected void findViews() {
		// Views are found by fixed ids, so a subclass layout lacking one of them leaves that field
		// null.
		backButton = findViewById(R.id.backButton);
		titleTextView = (TextView) findViewById(R.id.titleTextView);

		trackSeekbar = (SeekBar) findViewById(R.id.trackSeekbar);
		progressTextView = (TextView) findViewById(R.id.progressTextView);
		previousButton = findViewById(R.id.previousButton);
		playButton = findViewById(R.id.playButton);
		nextButton = findViewById(R.id.nextButton);
		showToolButton = findViewById(R.id.showToolButton);
		speedButton = findViewById(R.id.speedButton);
	}

	protected void getBundle() {
		Bundle bundle = getIntent().getExtras();
		this.cwID = bundle.getString("cwID");
		this.cwareID = bundle.getString("cwareID");
		this.cwareUrl = bundle.getString("cwareUrl");
		this.cwareName = bundle.getString("cwareName");
		this.videoIndex = bundle.getInt("index");
		// getSerializable returns null when the "videos" extra is missing; otherwise the list is
		// kept as a raw ArrayList.
		this.videos = (ArrayList) bundle.getSerializable("videos");
		this.url = bundle.getString("url");
		Logger.i(TAG, "cwID=" + cwID + " cwareID=" + cwareID + " cwareUrl=" + cwareUrl + " videoIndex=" + videoIndex + " url=" + url);
	}

	/**
	 * Called for headset plug-in and, through PhoneCallListener, for call-state changes.
	 */
	protected abstract void plugInPhone();

	protected abstract void plugOutPhone();

	/**
	 * Called from the connectivity receiver's connected callback.
	 */
	protected abstract void netConnected();

	protected abstract void netDisconnected();

}
