/*
 * Shows a login form, fills in the last user's name from the local user store, and logs in online
 * through a Volley LoginRequest when the network is up, or offline by matching stored users whose
 * passwords are AES-decrypted with Constants.ANDROID_ID. After an online login succeeds, the
 * session is written into PageExtra, the user row is saved, and the user's purchased books are
 * requested. A non-empty book list is saved on a BookThread that reports back through handler, and
 * BookShelfAct then picks the next screen from the intent extras read in init. showZBDialog and
 * hideZBDialog swap the form for a spinning progress view while network work runs, so every
 * failure path must call hideZBDialog to bring the form back.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.entity.User;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.service.UserService;
import com.obdera.chinaacc.ebook.app.task.SetMobileKeyRequest;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.jpush.util.AppUtils;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.shopping.ui.OrderActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.LoginRequest;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 登录类
 */
public class LoginActivity extends AppBaseActivity implements
		View.OnFocusChangeListener {

	/** 上下文对象 */
	private LoginActivity context;
	private Button head_left;
	private Button login_btn;
	private EditText userNameEditText;
	private EditText userPswEditText;
	private TextView head_title;
	private TextView head_right;
	private ImageView usernameIcon;
	private ImageView passwdIcon;
	/** 获取的用户名 */
	private String userName;
	/** 获取的密码 */
	private String userPsw;
	/** 用户服务 */
	private UserService userService;
	private LinearLayout login_progress;
	private ScrollView login_layout;

	/** 待购买的图书Id */
	private String readerBookId = null;
	/** Activity标识 */
	private String activityTag = null;
	/** 跳转界面Classs */
	private Class clazz;
	/** 跳转目标 */
	private int targetUI;
	/** 书架服务 */
	private BookshelfService bookShelfService;
	private TextView tv_loading_text;
	private ImageView iv_loading;

	/**
	 * Sets the title and, when the store has a record for the id from selectUserId, puts that
	 * user's name into the name field and focuses it. The decrypted password is only stored back
	 * into the User object and is never written to the password field.
	 */
	public void setupView() {
		head_title.setText(R.string.login);
		String userId = userService.selectUserId();
		User user = userService.readUser(userId);
		if (user != null) {
			// 密码解密
			String key = Constants.ANDROID_ID;
			// If decryption throws, setPsw is skipped and the object keeps the stored value; the
			// name is shown either way.
			String psw = "";
			try {
				psw = AES.decrypt(key, user.getPsw());
				user.setPsw(psw);
			} catch (Exception e) {
				e.printStackTrace();
			}
			userNameEditText.setText(user.getName());
			userNameEditText.requestFocus();
		}
	}

	protected void setContentView() {
		setContentView(R.layout.setting_login_layout);
	}

	@Override
	protected void init() {
		context = this;
		userService = new UserService(context);
		bookShelfService = new BookshelfService(context);
		// A null selectBooks or activityTag makes the matching branches in BookShelfAct fail, and
		// a missing target_name defaults to 0, which BookShelfAct treats as no fixed target.
		readerBookId = this.getIntent().getStringExtra("selectBooks");
		activityTag = this.getIntent().getStringExtra("activityTag");
		clazz = (Class) this.getIntent().getSerializableExtra("classStr");
		targetUI = this.getIntent().getIntExtra("target_name", 0);
		PageExtra.setUserData(true);
	}

	@Override
	protected void findViews() {
		login_btn = (Button) findViewById(R.id.login_btn);
		userNameEditText = (EditText) findViewById(R.id.userNameEditText);
		userPswEditText = (EditText) findViewById(R.id.userPswEditText);
		head_left = (Button) findViewById(R.id.head_left);
		head_title = (TextView) findViewById(R.id.head_title);
		head_right = (TextView) findViewById(R.id.head_right);
		usernameIcon = (ImageView) findViewById(R.id.usernameicon);
		passwdIcon = (ImageView) findViewById(R.id.passwdicon);
		login_progress = (LinearLayout) findViewById(R.id.login_progress);
		login_layout = (ScrollView) findViewById(R.id.login_layout);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
	}

	@Override
	protected void setListeners() {
		// The activity is itself the click and focus listener; onClick and onFocusChange dispatch
		// on the view id.
		login_btn.setOnClickListener(context);
		head_left.setOnClickListener(context);
		head_right.setOnClickListener(context);
		userNameEditText.setOnFocusChangeListener(context);
		userPswEditText.setOnFocusChangeListener(context);
		userNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear icon shown only while the field holds text, so typing the first
				// character shows it and deleting the last one hides it.
				if (s.length() == 0) {
					if (usernameIcon.isShown()) {
						usernameIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!usernameIcon.isShown()) {
						usernameIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		userPswEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					if (passwdIcon.isShown()) {
						passwdIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!passwdIcon.isShown()) {
						passwdIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Tapping the icon empties the field; setText("") fires afterTextChanged again, which
		// leaves the icon hidden.
		usernameIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usernameIcon.isShown()) {
					usernameIcon.setVisibility(View.INVISIBLE);
					userNameEditText.setText("");
				}
			}
		});
		passwdIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwdIcon.isShown()) {
					passwdIcon.setVisibility(View.INVISIBLE);
					userPswEditText.setText("");
				}
			}
		});
	}

	@Override
	protected void handleMessage() {
		setupView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes with the same transition that onKeyDown uses for the hardware back key.
		case R.id.head_left:
			finish();
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;
		case R.id.login_btn:
			// The login runs first; the window token of the tapped button is then used to hide the
			// keyboard.
			userLogin();
			hideSoftInput(v.getWindowToken());
			break;
		case R.id.head_right:
			// Opens registration and finishes this screen, so going back from registration does
			// not return to the login form.
			Intent intent = new Intent(context, RegisterActivity.class);
			startActivity(intent);
			context.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			finish();
			break;
		}
		super.onClick(v);
	}

	// 登录
	private void userLogin() {
		// Checks the name first and then the password, showing a toast only for the first empty
		// one. For example, an empty name with any password shows only please_input_username. When
		// both are filled, an available network picks onlineLogin and otherwise nativeLogin.
		userName = userNameEditText.getText().toString();
		userPsw = userPswEditText.getText().toString();
		if (!StringUtil.isNotNull(userName)) {
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.please_input_username);
		} else if (!StringUtil.isNotNull(userPsw)) {
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.please_input_psw);
		} else {
			if (NetUtil.detectAvailable(context)) {
				onlineLogin();
			} else {
				nativeLogin();
			}

		}
	}

	// 离线登录
	private void nativeLogin() {
		// Walks the stored users and stops at the first one whose name equals the typed name and
		// whose decrypted password equals the typed password.
		List<User> userList = userService.readUsers();
		boolean haveAccount = false;
		// A null list means there are no local accounts, so an online login is required; an empty
		// list instead falls through to login_error.
		if (userList != null) {
			User user = null;
			// 密码解密
			String key = Constants.ANDROID_ID;
			String psw = "";
			for (Iterator<User> iterator = userList.iterator(); iterator
					.hasNext();) {
				user = iterator.next();
				try {
					psw = AES.decrypt(key, user.getPsw());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (user.getName().equals(userName) && psw.equals(userPsw)) {
					haveAccount = true;
					break;
				}
			}
			// A match sets the same session fields as the online path but no sid, and the screen
			// simply finishes through startMain without syncing books.
			if (haveAccount) {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.login_success);
				PageExtra.setUid(user.getUid());
				PageExtra.setUserName(userName);
				PageExtra.setLogin(true);
				AppUtils.sendLoginOrLoginOutBro(mContext, true);
				startMain();
			} else {
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.login_error);
			}
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}

	}

	Response.Listener<ContentValues> loginSuccessListener = new Response.Listener<ContentValues>() {

		@Override
		public void onResponse(ContentValues cv) {
			// The response carries code as a string; only "0" counts as success.
			String code = (String) cv.get("code");
			if ("0".equals(code)) {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.login_success);
				// 登录成功数据操作
				PageExtra.setUid((String) cv.get("uid"));
				PageExtra.setUserName(userName);
				PageExtra.setSid((String) cv.get("sid"));
				PageExtra.setLogin(true);
				// The last uid is saved so a later start can look up this user.
				Preference.getInstance().writeLastUID(PageExtra.getUid());
				// 保存用户头像
				Preference.getInstance().writeImageUrl(
						(String) cv.get("uid"),
						(String) cv.get("imgurl"));

				// 发送登录广播
				AppUtils.sendLoginOrLoginOutBro(mContext, true);

				// The local record with the encrypted password is written before the book fetch,
				// so a later offline login can find it. The progress view stays up until handler
				// or an error path hides it.
				insertUser();
				startUserDate();
			} else if ("-4".equals(code)) {
				hideZBDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.login_error_auth);
			} else if ("-1".equals(code)) {
				hideZBDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.login_error_auth);
			} else if ("-5".equals(code)) {
				hideZBDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.login_error_nouser);
			} else if ("-12".equals(code)) {
				hideZBDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.login_error_third_device);
			} else {
				hideZBDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.login_error);
			}

		}
	};

	/**
	 * Covers network and parse failures, restoring the form so the user can retry.
	 */
	Response.ErrorListener loginErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.login_error);
		}
	};

	/**
	 * Saves the logged-in uid: an existing row gets the new encrypted password through updateUser,
	 * and a new row also stores the typed name; the last login time is stamped in both cases. If
	 * encryption throws, encodePsw stays "" and that empty string is what gets stored.
	 */
	private void insertUser() {

		boolean isExist = userService.hasUser(PageExtra.getUid());

		// 密码加密
		String key = Constants.ANDROID_ID;
		String encodePsw = "";
		if (StringUtil.isNotNull(userPsw)) {
			try {
				encodePsw = AES.encrypt(key, userPsw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isExist) {
			userService.updateUser(PageExtra.getUid(), encodePsw);
		} else {
			userService.insertUser(PageExtra.getUid(), userName, encodePsw);
		}

		userService.updateUserLastLoginTime(PageExtra.getUid(),
				DateUtil.getString(new Date()));
	}

	/**
	 * Only finishes, returning to whichever screen opened the login.
	 */
	private void startMain() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean re = false;
		// The back key is consumed, and returning true stops the default back handling from also
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			re = true;
		} else {
			re = super.onKeyDown(keyCode, event);
		}
		return re;
	}

	/** 隐藏虚拟键盘 */
	private void hideSoftInput(IBinder token) {
		// A null token, as from a view not attached to a window, skips the call.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 跳转界面
	 */
	private void BookShelfAct() {
		// Starts at most one next screen and then always finishes. An entry from LeadMajorActivity
		// with an empty shelf opens MainActivity. An entry from BookShelfLeftFragment with a
		// non-zero target opens MainActivity with that target. A selectBooks id for which
		// selectBookShop returns false opens OrderActivity. For example, tag BookShelfLeftFragment
		// with targetUI 0 skips the second branch and is tested by the third.
		if (activityTag != null && "LeadMajorActivity".equals(activityTag)
				&& bookShelfService.isNollBookShelf(PageExtra.getUid())) {
			// 书架为空
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
		} else if (activityTag != null && targetUI != 0
				&& "BookShelfLeftFragment".equals(activityTag)) {
			// 跳转固定界面
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("target_name", targetUI);
			startActivity(intent);
		} else if (StringUtil.isNotNull(readerBookId)
				&& !bookShelfService.selectBookShop(PageExtra.getUid(),
						readerBookId)) {
			// 跳转到购物界面
			Intent intent = new Intent(context, OrderActivity.class);
			intent.putExtra("selectBooks", readerBookId);
			context.startActivity(intent);
		}
		finish();
	}

	// 登录网络请求
	private void onlineLogin() {
		// The progress view is shown before the network check, so the else branch has to hide it
		// again.
		showZBDialog();
		// Also refuses WAP connections, using the app's own NetUtil rather than the library
		// NetUtil.
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			BaseApplication.getInstance().getRequestQueue().add(
					new LoginRequest(mContext, userName, userPsw,
							loginErrorListener, loginSuccessListener));
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * A non-empty list is saved off the UI thread by BookThread, which is given handler, whose
	 * handleMessage reacts to BOOK_SAVE_SUCCESS and BOOK_SAVE_FAULT. A null or empty list goes
	 * straight to BookShelfAct.
	 */
	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {

		@Override
		public void onResponse(List<Book> books) {
			// 插入书架相关信息
			if (books != null && books.size() > 0)
				new Thread(new BookThread(context, handler, books, PageExtra
						.getUid(), "LoginActivity")).start();
			else
				BookShelfAct();

		}
	};

	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			// A failed book fetch does not undo the login; the user still moves on to the next
			// screen.
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_info_error);
			BookShelfAct();
		}
	};

	// 获取用户已购图书
	private void startUserDate() {
		// Signs the request with pkey, the MD5 of uid + ptime + the person key. The same ptime
		// string goes into the hash and into the time parameter.
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(PageExtra.getUid() + ptime
					+ PathUtil.getPersonkey());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", ptime);
			params.put("uid", PageExtra.getUid());
			// classIDs comes from the stored major id; smallClassIDs is sent empty and phoneType
			// is sent as "1".
			params.put("classIDs", Preference.getInstance().readMajorid());
			params.put("smallClassIDs", "");
			params.put("phoneType", "1");
			String url = StringUtil.getRequestUrl(
					PathUtil.getMemberApi()
							+ "/mobile/bookshop/getUserOrderBook.shtm", params);
			BaseApplication.getInstance().getRequestQueue()
					.add(
							new BookShelfRequest(url, userBookSuccessListener,
									userBookErrorListener));
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * 上报设备标识的统计接口
	 */
	@SuppressWarnings("unused")
	private void startKeyTask() {
		// Sends the uid, the device id from KeyUtil and Constants.ANDROID_ID, signed with
		// getMD5Asp of the login key + ptime. Both callbacks ignore the outcome.
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5
					.getMD5Asp(PathUtil.getLoginKey() + ptime);
			Map<String, String> params = new HashMap<String, String>();
			params.put("ptime", ptime);
			params.put("pkey", pkey);
			params.put("uid", PageExtra.getUid());
			params.put("deviceid", KeyUtil.getKeyDeviceId(context));
			params.put("android_id", Constants.ANDROID_ID);
			String url = StringUtil.getRequestUrl(
					PathUtil.getCwareapi() + "/statistics/setMobileKey",
					params);
			BaseApplication.getInstance().getRequestQueue().add(
					new SetMobileKeyRequest(url,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {

								}
							}));
		} else {
			// Without a usable network, only a toast is shown and no request is made.
			MyToast.show(context, R.string.please_check_network);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows a clear icon only while its field is focused and non-empty, and losing focus
		// always hides it. The TextWatchers apply the same show-or-hide rule to each edit.
		switch (v.getId()) {
		case R.id.userNameEditText:
			if (hasFocus) {
				String str = userNameEditText.getText().toString();
				if (str != null && str.length() > 0) {
					if (!usernameIcon.isShown()) {
						usernameIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (usernameIcon.isShown()) {
						usernameIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (usernameIcon.isShown()) {
					usernameIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.userPswEditText:
			if (hasFocus) {
				String str = userPswEditText.getText().toString();
				if (str != null && str.length() > 0) {
					if (!passwdIcon.isShown()) {
						passwdIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (passwdIcon.isShown()) {
						passwdIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (passwdIcon.isShown()) {
					passwdIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the form and shows the progress view, spinning iv_loading about its centre once per
	 * second with an effectively endless repeat count.
	 */
	private void showZBDialog() {
		login_progress.setVisibility(View.VISIBLE);
		login_layout.setVisibility(View.GONE);
		tv_loading_text.setText("正在登录，请稍候...");
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	/**
	 * Brings back the form and stops the spin; clearAnimation is needed because the animation
	 * would otherwise keep repeating.
	 */
	private void hideZBDialog() {
		login_layout.setVisibility(View.VISIBLE);
		login_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	/**
	 * Created with the activity on the main thread, so BookThread results are handled there. The
	 * progress view is always hidden first; success moves on through BookShelfAct, failure shows a
	 * toast and finishes, and any other code only hides the progress view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideZBDialog();
			switch (msg.what) {
			case Config.BOOK_SAVE_SUCCESS:
				BookShelfAct();
				break;
			case Config.BOOK_SAVE_FAULT:
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.book_keep_error);
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued BookThread messages so they cannot run BookShelfAct or finish on a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

}
