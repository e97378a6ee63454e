/*
 * Runs the splash screen that, once the base launch step finishes, restores the last saved
 * account, fetches the class-type (major) list and then opens the guide, main or lead-major
 * screen. Each step is driven by the handler built in updateUI. startUserLogin posts one of three
 * codes. The network branch logs in through Volley, the local branch sets login state from the
 * saved uid, and the no-user branch skips login. All three branches reach startMajorDate, which
 * either fetches majors or goes straight to startDateSelect, the single exit that starts the next
 * activity and finishes this one. The fields user and handler, plus the static PageExtra state,
 * carry data between these steps.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.entity.User;
import com.obdera.chinaacc.ebook.app.service.MajorService;
import com.obdera.chinaacc.ebook.app.service.MajorThread;
import com.obdera.chinaacc.ebook.app.service.MoreAppThread;
import com.obdera.chinaacc.ebook.app.service.UpdateService;
import com.obdera.chinaacc.ebook.app.service.UserService;
import com.obdera.chinaacc.ebook.app.task.LeadMajorRequest;
import com.obdera.chinaacc.ebook.app.task.LoginRequest;
import com.obdera.chinaacc.ebook.app.task.MoreAppRequest;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.entity.FaqAnswer;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.faq.task.FaqAnswerCountRequest;
import com.obdera.chinaacc.ebook.jpush.util.AppUtils;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.analysis.AUseTime;
import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppBaseSplashActivity {

	/**
	 * Codes that startUserLogin posts to the handler: a saved user with a usable network, a saved
	 * user while offline or on WAP, and no usable saved user.
	 */
	public static final int NET_DELAY_TIME = 110;
	public static final int LOCAL_DELAY_TIME = 111;
	public static final int NOUSER_DELAY_TIME = 112;
	private SplashActivity context;
	private MajorService majorService;
	private UserService userService;
	private BookshelfService bookShelfService;
	/**
	 * The application object cast in init; scanMedia passes it to the folder scan.
	 */
	private ModelApplication model;
	/**
	 * Saved account loaded by checkLastUser, with its password replaced by the decrypted text;
	 * startLoginTask and the LOCAL_DELAY_TIME branch read it, and they are only reached after
	 * checkLastUser returned true.
	 */
	private User user;
	private FaqService faqService;
	/**
	 * Created in updateUI during init, so it exists before launchCompleteDoNext posts the first
	 * message.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The field is static, so it is set before super.onCreate for the base class to see 500
		// when it starts.
		BaseSplashActivity.DELAY_TIME = 500;
		super.onCreate(savedInstanceState);
	}

	/** 判断当前是哪个用户的登录，如果有，就是哪个用户的课程表 */
	private void startUserLogin() {
		// A null or empty last uid falls through to NOUSER_DELAY_TIME.
		String uid = PageExtra.getLastUid();
		if (StringUtil.isNotNull(uid)) {
			boolean isOk = checkLastUser(uid);
			if (isOk) {
				// A network counts as usable only when one is available and it is not WAP; the
				// same test guards every request in this class.
				if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
					handler.sendEmptyMessage(NET_DELAY_TIME);
				} else {
					handler.sendEmptyMessage(LOCAL_DELAY_TIME);
				}
				// Returning here keeps the no-user message from being posted as well.
				return;
			}
		}
		handler.sendEmptyMessage(NOUSER_DELAY_TIME);
	}

	/**
	 * 开始获取 学历信息
	 */
	private void startMajorDate() {

		// When ApiCache reports that the class-type path is due for an update, majors and the app
		// recommendation list are both fetched; otherwise majors are fetched only if none are
		// stored, and with stored majors the app routes at once.
		if (ApiCache.isUpdateCache(7, "/mobile/bookshop/getClassType.shtm")) {
			startDateTask();
			moreAppTask();
		} else if (!majorService.HasMajor()) {
			startDateTask();
		} else {
			// 如果Api正常查询到了数据直接跳转界面就好了，不必重新查询
			startDateSelect();
		}
	}

	private boolean checkLastUser(String uid) {
		boolean isOk = false;
		// readUser can return null, which leaves isOk false and sends the caller to the no-user
		// path.
		user = userService.readUser(uid);
		if (user != null) {
			try {
				// The stored password is AES-encrypted with Constants.ANDROID_ID as key; if
				// decryption throws, isOk stays false and the account is treated as missing.
				String psw = AES.decrypt(Constants.ANDROID_ID, user.getPsw());
				user.setPsw(psw);
				isOk = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * Final step of every path. Example: stored version 3 and installed versionCode 4 writes 4 and
	 * opens GuideActivity; on the next start the versions match, so MainActivity opens when
	 * isNollBookShelf is true and LeadMajorActivity opens otherwise. If the package lookup throws,
	 * version stays 1.
	 */
	private void startDateSelect() {
		// 获取屏幕分辨率

		displayMetrics();
		// 获取并保存版本号
		int version = 1;
		try {
			version = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断是否是第一次启动新版本
		Intent intent = new Intent();
		if (Preference.getInstance().readVersion() != version) {
			Preference.getInstance().writeVersion(version);
			intent.setClass(this, GuideActivity.class);
		} else if (isNollBookShelf()) {
			intent.setClass(this, MainActivity.class);
		} else {
			intent.setClass(this, LeadMajorActivity.class);
		}
		startActivity(intent);
		// Finishing keeps Back from returning to the splash; the slide animation is set right
		// after startActivity and finish so it applies to this switch.
		finish();
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	private boolean isNollBookShelf() {
		// Reads PageExtra.getUid(), so the answer depends on whether a login branch set the uid
		// before routing.
		return bookShelfService.isNollBookShelf(PageExtra.getUid());
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean result = false;
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			context.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			result = true;
		} else {
			result = super.onKeyDown(keyCoder, event);
		}
		return result;
	}

	/**
	 * Only prints width, height and density; nothing is stored.
	 */
	private void displayMetrics() {
		// 获得手机的像素
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		String strPM = dm.widthPixels + "* " + dm.heightPixels;
		float density = dm.density;
		System.out.println("手机屏幕分辨率为::" + strPM);
		System.out.println("屏幕密度：：" + density);
	}

	/** 获取，解析 学历数据 */
	private void startDateTask() {
		if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {

			// The server checks pkey as the MD5 of the time string followed by the person key, so
			// the same ptime must be sent as "time".
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(ptime + PathUtil.getPersonkey());
			// 访问Api构造的字符串
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getClassType.shtm", map);
			// Asynchronous; the outcome arrives in majorSuccessListener or majorErrorListener.
			BaseApplication.getInstance().getRequestQueue()
					.add(new LeadMajorRequest(url, majorSuccessListener, majorErrorListener));

		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			// Without a usable network, routing goes ahead with whatever majors are already
			// stored.
			startDateSelect();
		}

	}

	com.android.volley.Response.Listener<List<LeadMajor>> majorSuccessListener =new com.android.volley.Response.Listener<List<LeadMajor>>() {
		@Override
		public void onResponse(List<LeadMajor> majors) {
			// A non-empty list is saved on a new thread that is given the handler. Routing waits
			// for Config.MAJOR_SAVE_SUCCESS. The cache flag for the path is set as soon as the
			// thread starts.
			if (majors != null && !majors.isEmpty()) {
				new Thread(new MajorThread(context, handler, majors)).start();
				ApiCache.setNowCacheFlag("/mobile/bookshop/getClassType.shtm");
			} else {
				// A null or empty list counts as failure: a toast is shown and routing goes ahead
				// anyway.
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.booklead_no_major);
				startDateSelect();
			}
		}
	};

	com.android.volley.Response.ErrorListener majorErrorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.booklead_no_major);
			startDateSelect();
		}
	};

	private void startLoginTask() {
		if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			// 通过username登录
			String userName = user.getName();
			String userPsw = user.getPsw();
			String memberlevel = PathUtil.getMemberlever();
			// pkey is the MD5 of name, domain, decrypted password, member level and login key
			// joined in that order.
			String pkey = MD5.getMD5(userName + PathUtil.getDoMain()
					+ userPsw + memberlevel + PathUtil.getLoginKey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("mid", PhoneUtil.getDeviceID(context));
			map.put("username", userName);
			map.put("passwd", userPsw);
			map.put("pkey", pkey);
			map.put("domain", PathUtil.getDoMain());
			map.put("memberlevel", memberlevel);
			map.put("memberkey", PathUtil.getMemberkey());
			BaseApplication.getInstance().getRequestQueue()
					.add(new LoginRequest(PathUtil.getUserApi() + "/interface/login.php", map,
							loginSuccessListener, loginErrorListener));

		} else {
			// Reached only if the network dropped after startUserLogin checked it; no further step
			// is started from here.
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	com.android.volley.Response.Listener<ContentValues> loginSuccessListener =new com.android.volley.Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues cv) {
			// Code "0" marks a successful login and stores name, uid and sid, then broadcasts the
			// login. Any non-null response, success or not, goes on to the majors step and the FAQ
			// count; a null response starts nothing further.
			if (cv != null) {
				String code = (String) cv.get("code");
				if ("0".equals(code)) {
					PageExtra.setUserName(user.getName());
					PageExtra.setUid((String) cv.get("uid"));
					PageExtra.setSid((String) cv.get("sid"));
					PageExtra.setLogin(true);
					AppUtils.sendLoginOrLoginOutBro(mContext, true);
				}
				startMajorDate();
				uploadAndQuery();
			}
		}
	};

	com.android.volley.Response.ErrorListener loginErrorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// On error the app continues without login state, and the FAQ count is not queried.
			volleyError.printStackTrace();
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.login_error);
			startMajorDate();
		}
	};

	/** 上传软件使用时间统计信息 */
	private void startService() {
		if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			// 上传软件使用时间统计信息
			long totaltime = Preference.getInstance().readAppUseTime();
			new AUseTime(context).upload(String.valueOf(totaltime));
		}
	}

	@Override
	protected void launchCompleteDoNext() {
		startUserLogin();
		// 媒体更新
		scanMedia();
		DownloadPreference.getInstance().writeDownLoadCheck(false);
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_splash);
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void handleMessage() {
	}

	@Override
	protected void init() {
		this.context = this;
		// The cast requires the application class to be ModelApplication, or a ClassCastException
		// is thrown here.
		this.model = (ModelApplication) getApplicationContext();

		majorService = new MajorService(context);
		userService = new UserService(context);
		bookShelfService = new BookshelfService(context);
		faqService = new FaqService(context);
		PageExtra.setUserData(true);
		// Builds the handler before super.init and updateDB run, so it is ready before any message
		// is posted.
		updateUI();
		super.init();
		updateDB(new UpdateService(mContext));
	}

	/** 更新当前activity内的UI */
	private void updateUI() {
		BookshelfService bookshelfService = new BookshelfService(mContext);
		bookshelfService.queryAndUpdateDownloading();

		// A Handler built without a Looper binds to the thread that runs updateUI, so every step
		// below runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NET_DELAY_TIME:
					startLoginTask();
					break;
				case LOCAL_DELAY_TIME:
					// Restores login state from the saved uid without asking the server; no sid is
					// set on this path.
					PageExtra.setLogin(true);
					PageExtra.setUid(PageExtra.getLastUid());
					PageExtra.setUserName(user.getName());
					AppUtils.sendLoginOrLoginOutBro(mContext, true);
					startMajorDate();
					// 采取线程查询答疑的数据
					uploadAndQuery();

					break;
				case NOUSER_DELAY_TIME:
					startMajorDate();
					break;
				// Handled after the majors saved by MajorThread are written; only then does
				// routing happen.
				case Config.MAJOR_SAVE_SUCCESS:
					Logger.i("main", "数据保存成功。");
					startDateSelect();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/** 获取，解析应用推荐数据 */
	com.android.volley.Response.Listener<List<MoreAppInfo>> appSuccessListener =new com.android.volley.Response.Listener<List<MoreAppInfo>>() {
		@Override
		public void onResponse(List<MoreAppInfo> appinfo) {
			Logger.e("main", "应用推荐获取成功");
			// Only a non-empty list is saved, on a new thread; a null or empty list changes
			// nothing.
			if(null != appinfo&&appinfo.size()>0){
				new Thread(new MoreAppThread(context, appinfo)).start();
			}
		}
	};

	com.android.volley.Response.ErrorListener appErrorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			Logger.e("main", "应用推荐获取失败");
		}
	};
	/** 获取，解析应用推荐数据 */

	private void moreAppTask() {
		if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {

			String appKey = PhoneUtil.getAppKey(context);
			String preTime = Preference.getInstance().readMoreAppTime();
			String ptime = DateUtil.getString(new Date());
			// pkey is the MD5 of time, app key and login key; preTime is sent as read from
			// Preference.
			String pkey = MD5.getMD5(ptime + appKey + PathUtil.getLoginKey());
			String murl = com.obdera.frame.config.BaseConfig.getInstance().getConfig().getProperty("moreappapi") + "/analysisApi/getReccommendList.shtm";
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("appKey", appKey);
			map.put("preTime", preTime);
			String url = StringUtil.getRequestUrl(murl, map);
			BaseApplication.getInstance().getRequestQueue()
			.add(new MoreAppRequest(url, appSuccessListener, appErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}

	}

	private void readHight() {
		// The visible display frame is filled in but not used afterwards.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	}

	@Override
	protected void onPause() {
		readHight();
		super.onPause();
	}

	/** 检测媒体文件并更新 */
	private void scanMedia() {
		if (SDCardUtil.detectAvailable()) {
			String sdcardDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String downloadpath = PathUtil.getPathBook();
			// The folder scan runs only below API 16; on every version a low-space toast follows
			// when detectAvailableEXTSD(20, sdcardDir) returns false.
			if (Build.VERSION.SDK_INT < 16) {
				FileUtil.scanFolder(model, sdcardDir + File.separator
						+ downloadpath);
			}
			if (!SDCardUtil.detectAvailableEXTSD(20, sdcardDir)) {
				MyToast.show(mContext, "SD卡空间不足！");
			}
		}
	}

	/** uploadReadState 上传已读未读的答疑疑问 */
	private void uploadReadState() {
		if (PageExtra.isLogin()) {
			/**
			 * 实现思路：查出所有已读faq，将faqId用逗号拼接后提交Api
			 * */
			List<Faq> faqList;
			try {
				faqList = faqService.queryAllFaqsOfHasRead();
				if (null == faqList) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// 封装要被更新的答疑状态
			StringBuilder sb = new StringBuilder();
			int listSize = faqList.size();
			if (listSize == 0) {

				return;
			}
			for (int i = 0; i < listSize; i++) {
				Faq faq = faqList.get(i);
				sb.append(faq.getFaqId());
				if (i != listSize - 1) {
					sb.append(",");
				}
			}
			// 提交已读状态到Api
			if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
				String ptime = DateUtil.getString(new Date());
				String pkey = MD5.getMD5(sb.toString() + ptime
						+ PathUtil.getPersonkey());

				String url = PathUtil.getMemberApi()
						+ "/mobile/bookshop/faq/updateReadStaus.shtm";
				StringRequestWithBody request = new StringRequestWithBody(Request.Method.POST,url,new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						parseValidateResult(faqList,s);
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				});
					try {
						Map<String,String> map = request.getParams();
						map.put("pkey",pkey);
						map.put("time",ptime);
						map.put("faqIDs",sb.toString());
					} catch (AuthFailureError authFailureError) {
						authFailureError.printStackTrace();
					}
				BaseApplication.getInstance().getRequestQueue().add(request);
			}
		}
	}

	private void parseValidateResult(List<Faq> list,String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String msg = jsonObject.optString("msg");
			String code = jsonObject.optString("code");
			if ("1".equals(code)) {
				// 上传成功后更新本地已读状态
				for (Faq faq : list) {
					faqService.updateFaqReadState(faq.getFaqId());
				}
			} else {
				Logger.i(TAG, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	com.android.volley.Response.Listener<List<FaqAnswer>>  FaqAnswerSuccessListener =new com.android.volley.Response.Listener<List<FaqAnswer>>() {
		@Override
		public void onResponse(List<FaqAnswer> result) {
			// A null list only logs. An empty list clears the FAQ preferences. Otherwise each
			// book's count is stored and summed: counts "2" and "3" store each one and write "5"
			// under the key faq_all_answer_count. A count that is not numeric makes parseInt throw
			// before the total is written.
			if (null == result) {
				Logger.i(TAG, "参数错误");
				return;
			}
			if (result.size() == 0) {
				FaqPreference.clearFaqPre(getApplicationContext()
						.getApplicationContext());
				return;
			}
			int totalCount = 0;
			// 记录每本书有多少疑问
			for (FaqAnswer faqAnswer : result) {
				FaqPreference.writeAnswerFaqCountByBookId(
						getApplicationContext(),
						faqAnswer.getBookId(), faqAnswer.getFaqCnt());
				totalCount += Integer.parseInt(faqAnswer.getFaqCnt());
			}
			// 把所有答疑的疑问数存到一本书下
			FaqPreference.writeAnswerFaqCountByBookId(getApplicationContext(),
					"faq_all_answer_count", String.valueOf(totalCount));
			Logger.e("FaqAnswerSuccessListener", "SplashActivity FaqAnswerSuccessListener : " + totalCount);

		}
	};

	private void queryFaqAnserCount() {
		// Runs only with a usable network and a logged-in user; pkey is the MD5 of uid, time and
		// person key.
		if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			if (PageExtra.isLogin()) {
				Logger.e("main", "TimeTask");
				String ptime = DateUtil.getString(new Date());
				String pkey = MD5.getMD5(PageExtra.getUid() + ptime+ PathUtil.getPersonkey());
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", PageExtra.getUid());
				map.put("pkey", pkey);
				map.put("time", ptime);
				String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
						+ "/mobile/bookshop/faq/getFaqCnt.shtm", map);
				// The method only builds and queues the request; the reply comes back through
				// FaqAnswerSuccessListener, and an error is only logged.
				BaseApplication.getInstance().getRequestQueue().add(new FaqAnswerCountRequest(url,FaqAnswerSuccessListener, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Logger.e("main", "error");
					}
				}));
			}
		}

	}

	/**
	 * Called after a successful or failed server login response and after the local login; it
	 * queues the FAQ count query from a new thread.
	 */
	private void uploadAndQuery() {
		new Thread() {
			@Override
			public void run() {
				queryFaqAnserCount();
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages keeps a late MAJOR_SAVE_SUCCESS from starting an activity
		// after the splash is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
