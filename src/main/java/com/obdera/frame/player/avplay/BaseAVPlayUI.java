/*
 * Base class for an Android video player that plays either a local file or an online stream,
 * working out the online address through server IP lookups. Every load method first calls reset,
 * then starts a one-second progress timer and initMediaPlayer. It then hands a local path to
 * mediaPrepareNative, or hands an address to mediaPrepareOnline, directly or through
 * requestChainUrl; subclasses implement both. Timer ticks go to a main-looper Handler, which
 * notifies the update listener. Failed streams can retry through requestIP and playNextIP, which
 * walk a server IP list using ipIndex. release cancels the tagged requests, the dialog and the
 * timer, and drops the context, handler and listeners.
 */
package com.obdera.frame.player.avplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.IRelease;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.cwarepackage.download.CwareFileDownloader;
import com.obdera.frame.cwarepackage.download.DownloadUrlUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.listener.IShowToolbarListener;
import com.obdera.frame.player.request.GetIPRequest;
import com.obdera.frame.player.request.GetIPsRequest;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAVPlayUI implements IRelease {

	/**
	 * Also used as the Volley request tag, so release can cancel every pending IP request in one
	 * call.
	 */
	private static final String TAG = BaseAVPlayUI.class.getSimpleName();
	protected Activity context;
	// 播放地址，本地源
	protected String path;
	// 视频时长
	protected int duration = 0;
	// 获取视频宽
	protected int mWidth = 0;
	// 获取视频高
	protected int mHeight = 0;
	// 当前播放到的位置
	protected int position = 0;
	// 播放异常监听事件
	protected OnErrorListener onErrorListener;
	// 播放完成监听事件
	protected OnCompletionNextListener onCompletionNextListener;
	// 准备完成监听
	protected OnPreparedListener onPreparedListener;
	// 显示toolbar回调
	protected IShowToolbarListener showToolbarListener;
	// 更新监听
	protected OnUpdateListener updateListener;
	// 定时器，定时刷新播放进度
	protected Timer timer;
	// 加载进度条
	protected Dialog progressDialog;
	// 音量管理者
	protected AudioManager mAudioManager;
	// 手势改变播放进度效果回调
	protected PlayerSpeedListener playerSpeedListener;
	// 播放或暂停按钮
	protected View playButton;
	// surface视图
	protected SurfaceView surfaceView;
	// surface holder
	protected SurfaceHolder surfaceHolder;
	// 本地播放文件信息是否准备完成
	protected boolean isReady = false;
	// 是否切换视频
	protected boolean isSwitchVideo = false;
	// 是否在线播放
	protected boolean isOnline = false;
	// 是否播放完成
	protected boolean isComplete = false;
	// 是否播放中
	protected boolean isPlaying = false;
	// 是否进度调整中
	protected boolean isSeeking = false;
	// 是否声音调整中
	protected boolean isVolume = false;
	// 是否滑动进度条中
	protected boolean isSeekBar = false;
	// 接口返回url
	protected String fullUrl = "";
	// 优先请求的指定ip
	private String ip;
	// 当前尝试的ip索引
	protected int ipIndex = 0;
	// 手势按下时的坐标
	protected float x = 0.0f, y = 0.0f;
	// 当前声音总大小、声音大小
	protected int mMaxVolume, mVolume = -1;
	/**
	 * Non-null exactly while a progress task is scheduled; initTimeLoader checks it to avoid
	 * scheduling twice, and stopTimerLoader clears it.
	 */
	protected TimerTask loadTask;
	protected Properties property = BaseConfig.getInstance().getConfig();
	protected boolean forcePause = false;
	/**
	 * When true, vertical swipes no longer change the volume in onVolumeSlide.
	 */
	protected boolean whetherLock = false;

	public boolean isWhetherLock() {
		return whetherLock;
	}

	public void setWhetherLock(boolean whetherLock) {
		this.whetherLock = whetherLock;
	}

	public boolean isForcePause() {
		return forcePause;
	}

	public void setForcePause(boolean forcePause) {
		this.forcePause = forcePause;
	}

	public abstract void setPlaySpeed(float speed);

	public abstract void setVideoSize(int width, int height);

	public abstract void startPlayer(int diff);

	/**
	 * Every load method calls this first and returns at once if isReady is still true afterwards,
	 * so a load goes ahead only when reset leaves isReady false.
	 */
	public abstract void reset();

	public abstract void initMediaPlayer();

	/**
	 * Called by the load methods when the local path exists, and again by the handler after a
	 * re-download, with the device id as the key.
	 */
	public abstract void mediaPrepareNative(String path, String key);

	/**
	 * reStart, loadOnlinePlay, requestChainUrl, requestIP and playNextIP all end here, with either
	 * the chained URL or a copy whose host is replaced by an IP.
	 */
	public abstract void mediaPrepareOnline(String fullUrl);

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract void seek(int position);

	public abstract int getPosition();

	public int getVideoWidth() {
		return mWidth;
	}

	public int getVideoHeight() {
		return mHeight;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isSeeking() {
		return isSeeking;
	}

	public void setSeeking(boolean isSeeking) {
		this.isSeeking = isSeeking;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isReady() {
		return isReady;
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public boolean isSwitchVideo() {
		return isSwitchVideo;
	}

	public void setSwitchVideo(boolean isSwitchVideo) {
		this.isSwitchVideo = isSwitchVideo;
	}

	/**
	 * 检查本地音视频文件
	 */
	public boolean checkLocalVideoFileState(String path) {
		// The path must be a directory holding videofile.mp4; a missing directory or file reports
		// -6 and an empty path reports -1, so onErrorListener must be set beforehand.
		if (StringUtil.isNotNull(path)) {
			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				String filename = path + File.separator + "videofile.mp4";
				File videoFile = new File(filename);
				if (videoFile.exists() && videoFile.isFile()) {
					return true;
				} else {
					onErrorListener.onError(-6); // 没有文件
				}
			} else {
				onErrorListener.onError(-6); // 没有文件
			}
		} else {
			onErrorListener.onError(-1); // path为null
		}
		return false;
	}

	/**
	 * 重新开始
	 */
	public void reStart() {
		// Re-prepares only when prepared but not playing, and always through the online path from
		// fullUrl, even after a local load.
		if (isReady && !isPlaying) {
			mediaPrepareOnline(fullUrl);
		}
	}

	/**
	 * 下个视频回调
	 */
	public void setOnCompleteNextListener(OnCompletionNextListener onCompleteNextListener) {
		this.onCompletionNextListener = onCompleteNextListener;
	}

	/**
	 * 准备完成回调
	 */
	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	/**
	 * 出错回调
	 */
	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	/**
	 * 滚动条改变回调
	 */
	public void setPlayerSpeedListener(PlayerSpeedListener playerSpeedListener) {
		this.playerSpeedListener = playerSpeedListener;
	}

	/**
	 * 屏幕点击回调，显示或隐藏控制控件
	 */
	public void setShowToolbarListener(IShowToolbarListener showToolbarListener) {
		this.showToolbarListener = showToolbarListener;
	}

	public void setUpdateListener(OnUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * 本地或在线，自动处理
	 *
	 * @param sid
	 *            用户id
	 */
	public void load(String key, String sid) {
		// Unlike the four-argument overload, this uses the path and fullUrl already stored in the
		// fields.
		reset();
		if (isReady)
			return;
		isComplete = false; // 视频未完成
		initTimeLoader();
		initMediaPlayer();
		// An existing local file wins; a missing one falls back to online if fullUrl is set,
		// otherwise reports -6; an empty path goes online even if fullUrl is empty.
		if (StringUtil.isNotNull(path)) {
			File file = new File(path);
			if (file.exists()) {
				Logger.i(TAG, "从本地加载音视频");
				isOnline = false; // 加载本地文件
				mediaPrepareNative(path, key);
			} else if (StringUtil.isNotNull(fullUrl)) {
				isOnline = true; // 加载在线文件
				requestChainUrl(fullUrl, sid);
			} else
				onErrorListener.onError(-6); // 没有文件
		} else {
			isOnline = true; // 加载在线文件
			requestChainUrl(fullUrl, sid);
		}
	}

	/**
	 * 本地或在线，自动处理
	 *
	 * @param path
	 *            文件路径
	 * @param key
	 *            解密密钥
	 * @param url
	 *            课程点播地址
	 * @param sid
	 *            用户id
	 */
	public void load(String path, String key, String url, String sid) {
		this.path = path;
		this.fullUrl = url;
		reset();
		if (isReady)
			return;
		isComplete = false; // 视频未完成
		initTimeLoader();
		initMediaPlayer();
		if (StringUtil.isNotNull(this.path)) {
			File file = new File(this.path);
			if (file.exists()) {
				Logger.i(TAG, "从本地加载音视频");
				isOnline = false; // 加载本地文件
				mediaPrepareNative(this.path, key);
			} else if (StringUtil.isNotNull(fullUrl)) {
				isOnline = true; // 加载在线文件
				requestChainUrl(fullUrl, sid);
			} else
				onErrorListener.onError(-6); // 没有文件
		} else {
			isOnline = true; // 加载在线文件
			requestChainUrl(fullUrl, sid);
		}
	}

	/**
	 * 本地离线播放
	 *
	 * @param path
	 *            文件路径
	 * @param key
	 *            解密密钥
	 */
	public void loadLocal(String path, String key) {
		this.path = path;
		reset();
		if (isReady)
			return;
		isComplete = false; // 视频未完成
		initTimeLoader();
		initMediaPlayer();
		// With an empty path nothing is prepared and no error is reported, though the timer and
		// player were already initialised.
		if (StringUtil.isNotNull(this.path)) {
			File file = new File(this.path);
			if (file.exists()) {
				Logger.i(TAG, "从本地加载音视频");
				isOnline = false; // 加载本地文件
				mediaPrepareNative(this.path, key);
			} else {
				onErrorListener.onError(-6); // 没有文件
			}
		}

	}

	/**
	 * 在线播放
	 * <p>
	 * 只需要传入课程点播url
	 * </p>
	 *
	 * @param url
	 *            课程点播地址
	 * @param sid
	 *            用户id
	 */
	public void loadOnline(String url, String sid) {
		fullUrl = url;
		reset();
		if (isReady)
			return;
		isComplete = false; // 视频未完成
		initTimeLoader();
		initMediaPlayer();
		isOnline = true; // 加载在线文件
		// Goes through the IP lookup, which shows the loading dialog itself; loadOnlinePlay
		// instead shows the dialog and passes the URL straight to mediaPrepareOnline.
		requestChainUrl(fullUrl, sid);
	}

	/**
	 * 在线播放
	 */
	public void loadOnlinePlay(String url) {
		this.fullUrl = url;
		reset();
		if (isReady)
			return;
		isComplete = false; // 视频未完成
		initTimeLoader();
		initMediaPlayer();
		showProgressDialog();
		isOnline = true; // 加载在线文件
		mediaPrepareOnline(fullUrl);
	}

	/**
	 * 停止加载
	 */
	public void stopLoad() {
		// Shared teardown run by every network failure path before onError is reported.
		stop();
		stopTimerLoader();
		hideProgressDialog();
	}

	/**
	 * 滑动改变声音大小
	 */
	private void onVolumeSlide(float percent) {
		if (!isWhetherLock()) {
			// -1 means no starting volume has been captured for this gesture; it is captured on
			// the first move and set back to -1 on ACTION_UP, so each swipe is relative to the
			// volume it started from.
			if (mVolume == -1) {
				mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (mVolume < 0)
					mVolume = 0;
			}

			// 变更声音
			int index = (int) (percent * mMaxVolume) + mVolume;
			if (index > mMaxVolume) {
				index = mMaxVolume;
			} else if (index < 0) {
				index = 0;
			}
			// 变更进度条
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
		}
	}

	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The screen size turns drag distances into fractions, e.g. a 250 px drag on a 1000 px
			// wide screen becomes speedOn(0.25).
			Display disp = context.getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Setting isSeeking on touch-down stops LoadTask from posting progress updates
				// while the finger is down.
				isSeeking = true;
				x = event.getX();
				y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float cX = event.getX() - x;
				// Inverted so that an upward swipe is positive and raises the volume.
				float cY = y - event.getY();
				float absCx = Math.abs(cX);
				float absCy = Math.abs(cY);
				// The dominant axis picks the mode: horizontal seeks, vertical changes the volume.
				// Once one mode starts, isSeekBar or isVolume blocks the other until ACTION_UP. A
				// seek also needs the touch-down point in the upper two-thirds of the screen, and
				// both modes need more than 20 px of movement.
				if (absCx > absCy) {
					// 防止误触
					if (Math.abs(y) < windowHeight * 2.0 / 3.0 && !isVolume && absCx > 20) {
						// 滑动进度条
						isSeekBar = true;
						// playerSpeedListener is called without a null check here and on
						// ACTION_UP, so it must be set before touches arrive.
						playerSpeedListener.speedOn(cX / windowWidth);
					}
				} else if (absCx < absCy) {
					// 防止误触
					if (!isSeekBar && absCy > 20) {
						// 设置声音
						isVolume = true;
						onVolumeSlide(cY / windowHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// 防止误触
				if (Math.abs(x - event.getX()) < 5 && Math.abs(y - event.getY()) < 5) {
					isSeeking = false;
					if (showToolbarListener != null) {
						showToolbarListener.onShow(true);
						isSeekBar = false;
					}
				}
				// After a seek drag, isSeeking is left true, so progress updates stay paused until
				// it is cleared elsewhere through setSeeking.
				if (isSeekBar)
					playerSpeedListener.speedSuc();
				else {
					isSeeking = false;
				}
				playerSpeedListener.speedOff();
				isSeekBar = false;
				isVolume = false;
				mVolume = -1;
				break;
			}
			return true;
		}
	};

	/**
	 * 显示进度条
	 */
	protected void showProgressDialog() {
		// Created once and reused; it can't be cancelled by the user, but the back key finishes
		// the activity, and onKey returns false so the key is not consumed.
		if (progressDialog == null) {
			progressDialog = MyDialog.createLoadingDialog(context, context.getString(R.string.player_load_rtsp));
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						context.finish();
					return false;
				}
			});
		}
		// Not shown for a finishing activity or when already showing.
		if (context != null && !context.isFinishing() && !progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	protected void hideProgressDialog() {
		if (context != null && progressDialog != null)
			progressDialog.cancel();
	}

	/**
	 * Distinct codes: 4 << 10 = 4096, 4097, and 32 << 12 = 131072.
	 */
	private static final int PLAYER_UPDATE = 4 << 10;
	private static final int REDOWNLOAD_ENCRYPT_FILE = (4 << 10) + 1;
	private static final int PLAYER_HIDE_TOOLBAR = 32 << 12;
	/**
	 * Bound to the main looper, so messages posted from the Timer thread or the re-download
	 * runnable reach listeners and mediaPrepareNative on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REDOWNLOAD_ENCRYPT_FILE:
				// msg.obj carries the device id from reDownloadEncryptFile, used as the decryption
				// key.
				mediaPrepareNative(path, String.valueOf(msg.obj));
				break;
			case PLAYER_UPDATE:
				if (updateListener != null)
					updateListener.onUpdate();
				break;
			case PLAYER_HIDE_TOOLBAR:
				// 播放中，并且拉动进度条，隐藏toolbar
				if (isPlaying() && isSeeking() && showToolbarListener != null) {
					showToolbarListener.onShow(false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 准备完成监听
	 */
	public interface OnPreparedListener {
		public void onPrepared();
	}

	/**
	 * 进度刷新监听
	 */
	public interface OnUpdateListener {
		public boolean onUpdate();
	}

	/**
	 * 播放完成切换下个视频监听
	 */
	public interface OnCompletionNextListener {
		public void onCompletionNext();
	}

	/**
	 * 错误监听
	 */
	public interface OnErrorListener {
		/**
		 * The no-argument form is used for network and IP failures; the coded form receives -1 for
		 * an empty path, -4 for a failed re-download and -6 for a missing file.
		 */
		public boolean onError();

		public boolean onError(int errorCode);
	}

	/**
	 * 控制条隐藏监听
	 */
	public interface OnHideControllerbarListener {
		public boolean onHide();
	}

	/**
	 * 位置更新监听
	 */
	public interface OnPositionUpdateListener {
		public void onPositionUpdate(int position);
	}

	/**
	 * 定时器，每秒更新
	 */
	private class LoadTask extends TimerTask {
		@Override
		public void run() {
			// Runs every second after a one-second delay, and posts only while ready, playing and
			// not seeking.
			if (isReady && isPlaying && !isSeeking) {
				handler.sendEmptyMessage(PLAYER_UPDATE);
			}
		}
	}

	/**
	 * 初始化定时器
	 */
	protected void initTimeLoader() {
		// The loadTask check keeps repeated loads from scheduling a second task. stopTimerLoader
		// nulls the Timer because a cancelled Timer cannot be scheduled again, so a new one is
		// made here.
		if (loadTask == null) {
			loadTask = new LoadTask();
			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(loadTask, 1000, 1000);
		}
	}

	/**
	 * 取消定时器
	 */
	protected void stopTimerLoader() {
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}

		if (timer != null) {
			// Purge removes cancelled tasks from the queue before the timer thread is stopped.
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 请求IP并生成播放地址
	 *
	 * @param url
	 *            目标地址(带有域名）
	 */
	protected void requestChainUrl(final String url, final String sid) {
		// Without a network, loading is torn down and the code-less onError is reported.
		if (!NetUtil.detectAvailable(context)) {
			stopLoad();
			if (onErrorListener != null)
				onErrorListener.onError();
			return;
		}
		showProgressDialog();
		// Captured once so that the success and error callbacks build the URL with the same
		// timestamp.
		final String timeStamp = DateUtil.getString(new Date());
		GetIPRequest request = new GetIPRequest(new Response.Listener<String>() {
			public void onResponse(String response) {

				// The reply is split on "#": the first field is a preferred IP and the optional
				// second is a monitor IP, e.g. "host1#host2". The monitor IP goes into the chain
				// URL, and the preferred IP replaces its host.
				String[] result = response.split("#");
				int length = result.length;
				if (length > 0) {
					ip = result[0];
					String monitorIp = "";
					if (result.length > 1) {
						monitorIp = result[1];
					}
					fullUrl = DownloadUrlUtil.getOnlineMobileChainUrl(url, sid, monitorIp,
							timeStamp);
					boolean isIp = StringUtil.isNotNull(ip);
					if (isIp) {
						String ipUrl = StringUtil.getIPUrlByDomain(fullUrl, ip);
						Logger.i(TAG, "优先请求指定ip，地址=" + ipUrl);
						mediaPrepareOnline(ipUrl);
						// Cleared after use, so a later requestIP falls through to fetching the IP
						// list.
						ip = "";
					} else {
						mediaPrepareOnline(fullUrl);
					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String err = VolleyErrorHelper.getMessage(error, context);
				Logger.e(TAG, err + "获取单个IP失败");
				// On failure the chain URL is built with an empty monitor IP and played on its
				// original domain.
				fullUrl = DownloadUrlUtil.getOnlineMobileChainUrl(url, sid, "", timeStamp);
				mediaPrepareOnline(fullUrl);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * 请求备用IP列表
	 */
	public void requestIP() {
		// Tries the stored preferred IP if one is still set; otherwise it fetches the alternate
		// list, whose reply goes to playNextIP.
		boolean isIp = StringUtil.isNotNull(ip);
		if (isIp) {
			String ipUrl = StringUtil.getIPUrlByDomain(fullUrl, ip);
			Logger.i(TAG, "ip地址=" + ipUrl);
			mediaPrepareOnline(ipUrl);
			ip = "";
		} else {
			requestIPS();
		}
	}

	/**
	 * 请求IP(获取ip列表)
	 */
	private void requestIPS() {
		if (!NetUtil.detectAvailable(context)) {
			stopLoad();
			if (onErrorListener != null)
				onErrorListener.onError();
			return;
		}
		String deviceID = PhoneUtil.getDeviceUniqueID(context);
		GetIPsRequest request = new GetIPsRequest(deviceID, new Response.Listener<String>() {
			public void onResponse(String response) {
				playNextIP(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String err = VolleyErrorHelper.getMessage(error, context);
				Logger.e(TAG, err + "获取IP列表失败");
				stopLoad();
				if (onErrorListener != null)
					onErrorListener.onError();
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * 播放备用线路
	 */
	protected void playNextIP(String ips) {
		// Each call fetches the list again and tries the entry at ipIndex, then advances it. For
		// "a#b#c", successive calls try a, b and c; a fourth call stops loading and reports
		// onError.
		if (StringUtil.isNotNull(ips)) {
			Logger.i(TAG, ips);
			String[] ipAddresses = ips.split("#");
			if (ipIndex < ipAddresses.length) {
				String ip = ipAddresses[ipIndex];
				String ipUrl = StringUtil.getIPUrlByDomain(fullUrl, ip);
				ipIndex++;
				Logger.i(TAG, "第" + ipIndex + "次ip，地址=" + ipUrl);
				mediaPrepareOnline(ipUrl);
			} else {
				stopLoad();
				if (onErrorListener != null)
					onErrorListener.onError();
			}
		} else {
			stopLoad();
			if (onErrorListener != null)
				onErrorListener.onError();
		}
	}

	/**
	 * 如果文件被删除，重新下载
	 */
	protected Runnable reDownloadEncryptFile = new Runnable() {
		@Override
		public void run() {
			// Re-downloads the encrypted file for fullUrl into path, keyed by the device id. On
			// success it posts REDOWNLOAD_ENCRYPT_FILE after 500 ms so the file is prepared again;
			// a false result or an exception both report -4.
			String androidid = KeyUtil.getKeyAndroidId(context);
			CwareFileDownloader downloader = new CwareFileDownloader(fullUrl, path, androidid);
			try {
				if (downloader.reDownloadEncryptFile()) {
					Message msg = new Message();
					msg.what = REDOWNLOAD_ENCRYPT_FILE;
					msg.obj = androidid;
					handler.sendMessageDelayed(msg, 500);
				} else {
					if (onErrorListener != null)
						onErrorListener.onError(-4);
				}
			} catch (Exception e1) {
				Logger.i(TAG, String.valueOf(e1.getMessage()));
				if (onErrorListener != null)
					onErrorListener.onError(-4);
				e1.printStackTrace();
			}
		}
	};

	@Override
	public void release() {
		// In-flight IP requests are cancelled first so their callbacks don't reach a player whose
		// context and listeners are about to be nulled.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		hideProgressDialog();
		stopTimerLoader();
		context = null;
		handler = null;
		onCompletionNextListener = null;
		onErrorListener = null;
		onPreparedListener = null;
		onTouchListener = null;
	}

}
