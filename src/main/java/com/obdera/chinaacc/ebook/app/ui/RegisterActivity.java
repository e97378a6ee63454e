/*
 * Runs the user registration screen: it checks four input fields, sends a register request through
 * the shared Volley queue, and updates the screen from the listener callbacks. When registration
 * returns code "0", it uploads a registration event and sends a session-key request with the
 * returned sid. It then either closes, if PageExtra already reports a login, or logs in with the
 * same credentials, storing the session in PageExtra, Preference and the local user table. While a
 * request runs, an in-layout spinner replaces the form. When the name field loses focus, a
 * name-taken check runs, and the isToast flag decides whether that check may still show its toast.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.IBinder;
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.UserService;
import com.obdera.chinaacc.ebook.app.task.SetMobileKeyRequest;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.jpush.util.AppUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AUserRegister;
import com.obdera.frame.app.CheckUserNameRequset;
import com.obdera.frame.app.LoginRequest;
import com.obdera.frame.app.RegisterRequest;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册
 */
public class RegisterActivity extends AppBaseActivity implements
		View.OnFocusChangeListener {

	public static final int SUCCESS_REGISTER = 1;
	public static final int ERROR_REGISTER = 8;
	/**
	 * Code meaning the name is taken; both the register response listener and the name-check
	 * listener compare against it.
	 */
	public static final String USERNAME_ISEXIST = "-2";

	/**
	 * The back button closes the screen with the same slide animation as the hardware back key.
	 * The register button validates and submits, then hides the keyboard. super.onClick runs for
	 * every click, whichever branch was taken.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;

		case R.id.register_btn:
			userRegister();
			hideSoftInput(v.getWindowToken());
			break;
		}

		super.onClick(v);
	}

	/**
	 * Stores the trimmed inputs in fields that onlineLogin and insertUser read later. Checks run
	 * in order and only the first failure reports: it focuses that field and shows a toast. The
	 * real name is never validated. The phone is optional: empty passes, but any non-empty value
	 * must pass checkPhoneNumber.
	 */
	private void userRegister() {
		userName = userNameEditText.getText().toString().trim();
		userPsw = userPswEditText.getText().toString().trim();
		realname = userTrueNameEditText.getText().toString().trim();
		callPhone = userPhoneEditText.getText().toString().trim();

		if (!StringUtil.isNotNull(userName)) {
			userNameEditText.requestFocus();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.please_input_username);
		} else if (!StringUtil.checkName(userName)) {
			userNameEditText.requestFocus();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.username_not_pattern);
		} else if (!StringUtil.isNotNull(userPsw)) {
			userPswEditText.requestFocus();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.please_input_psw);
		} else if (userPsw.length() < 6 || userPsw.length() > 15) {
			userPswEditText.requestFocus();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.passward_not_pattern);
		} else if (StringUtil.isNotNull(callPhone)
				&& !PhoneUtil.checkPhoneNumber(callPhone)) {
			userPhoneEditText.requestFocus();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.input_error_phone);
		} else {
			onlineRegister();
		}
	}

	/**
	 * The spinner is shown before the network check, so the offline branch must hide it again at
	 * once. A network that is available but detected as WAP counts as offline. The result arrives
	 * only through the two listeners.
	 */
	private void onlineRegister() {
		showZBDialog(getString(R.string.being_register));
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			BaseApplication.getInstance().getRequestQueue().add(new RegisterRequest(mContext,
					userName, userPsw, realname, callPhone,
					registerErrorListener, registerSuccessListener));
		}
		else
		{
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * Transport or HTTP failure: brings the form back and shows a generic error; isToast is left
	 * as it was.
	 */
	Response.ErrorListener registerErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.register_error);
		}
	};

	public void setupView() {
		head_title.setText(R.string.register);
	}

	Response.Listener<ContentValues> registerSuccessListener = new Response.Listener<ContentValues>() {

		@Override
		public void onResponse(ContentValues response) {
			// Set before the code is read; only the "-1" and "-2" branches clear it. After a
			// success or an unlisted code it stays true, so a later name-check result shows no
			// duplicate-name toast.
			isToast = true;
			hideZBDialog();
			ContentValues cv = response;
			String code = (String) cv.get("code");
			if ("0".equals(code)) {
				AppUtil.showToast(context, R.drawable.tips_smile, R.string.register_success);
				new AUserRegister(mContext).upload((String) cv.get("uid"),
						userName);
				// Runs before the login decision. If the network has dropped, it hides the spinner
				// and shows the offline toast, and onlineLogin below will do the same.
				registerSuccess((String) cv.get("sid"));
				// Already logged in: just close. Otherwise log in with the userName and userPsw
				// captured by userRegister.
				if (PageExtra.isLogin()) {
					finish();
				} else {
					onlineLogin();
				}
			} else if ("-1".equals(code)) {
				AppUtil.showToast(context, R.drawable.tips_error, R.string.login_error_auth);
				isToast = false;
			} else if (USERNAME_ISEXIST.equals(code)) {
				AppUtil.showToast(context, R.drawable.tips_error, R.string.register_error_word);
				isToast = false;
			}
		}
	};
	/**
	 * Shared between the register listener, which sets it, and the name-check listener, which
	 * reads it.
	 */
	boolean isToast = false;
	/**
	 * A failed name check is silently ignored; registration itself reports a taken name again
	 * through code "-2".
	 */
	Response.ErrorListener checkUserNameErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	Response.Listener<String> checkUserNameSuccessListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {

			// The check returns a bare string rather than ContentValues; only "-2" triggers
			// anything.
			String code = response;

			if (USERNAME_ISEXIST.equals(code)) {
				if (isToast == false)
					Toast.makeText(RegisterActivity.this, "用户名已被占用，请更换用户名", Toast.LENGTH_LONG)
							.show();
			}
		}
	};

	/**
	 * Uses the same network gate and spinner handling as onlineRegister.
	 */
	private void onlineLogin() {
		showZBDialog(getString(R.string.being_login));
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			BaseApplication.getInstance().getRequestQueue().add(new LoginRequest(mContext,
					userName, userPsw, loginErrorListener, loginSuccessListener));
		}
		else
		{
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.login_error);
		}
	};

	/**
	 * Codes "-4" and "-1" show the same message. Any code not listed only hides the spinner and
	 * leaves the screen open.
	 */
	Response.Listener<ContentValues> loginSuccessListener = new Response.Listener<ContentValues>() {

		@Override
		public void onResponse(ContentValues response) {
			hideZBDialog();
			ContentValues cv = response;
			String code = (String) cv.get("code");
			if ("0".equals(code)) {
				// PageExtra must be filled before insertUser, which reads the uid back from it.
				PageExtra.setUserName(userName);
				PageExtra.setUid((String) cv.get("uid"));
				PageExtra.setSid((String) cv.get("sid"));
				PageExtra.setLogin(true);

				Preference.getInstance().writeLastUID(PageExtra.getUid());
				Preference.getInstance().writeImageUrl(
						(String) cv.get("uid"), (String) cv.get("imgurl"));
				AppUtils.sendLoginOrLoginOutBro(mContext, true);
				insertUser();
				startMain();
			} else if ("-4".equals(code)) {
				AppUtil.showToast(context, R.drawable.tips_error, R.string.login_error_auth);
			} else if ("-1".equals(code)) {
				// 账号或密码错误
				AppUtil.showToast(context, R.drawable.tips_error, R.string.login_error_auth);
			} else if ("-5".equals(code)) {
				// 账号不存在
				AppUtil.showToast(context, R.drawable.tips_error, R.string.login_error_nouser);
			} else if ("-12".equals(code)) {
				// 第三方设备同步登陆错误
				AppUtil.showToast(context, R.drawable.tips_error, R.string.login_error_third_device);
			}
		}
	};

	/**
	 * The password is AES-encrypted with Constants.ANDROID_ID as the key. If encryption throws,
	 * encryptPsw stays "" and an empty value is stored. An existing uid gets its password updated,
	 * otherwise a new row is added; the last-login time is written in both cases.
	 */
	private void insertUser() {
		boolean flag = userService.hasUser(PageExtra.getUid());
		String encryptPsw = "";
		if (StringUtil.isNotNull(userPsw)) {
			try {
				encryptPsw = AES.encrypt(Constants.ANDROID_ID, userPsw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (flag) {// 库中存在
			userService.updateUser(PageExtra.getUid(), encryptPsw);
		} else if (!flag) {
			userService.insertUser(PageExtra.getUid(), userName, encryptPsw);
		}
		userService.updateUserLastLoginTime(PageExtra.getUid(),
				DateUtil.getString(new Date()));
	}

	/**
	 * Only closes the screen; nothing else is started.
	 */
	private void startMain() {
		finish();
	}

	/**
	 * The back key is consumed (returns true) and leaves with the same animation as head_left;
	 * other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/*
	 * 关闭软键盘输入的方法
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.setting_register_layout);
	}

	@Override
	protected void init() {
		// context is this activity; setListeners registers it as the click and focus listener, so
		// it must be set first.
		context = this;

		// The cast throws ClassCastException if the application object is not a ModelApplication.
		model = (ModelApplication) getApplicationContext();
		userService = new UserService(context);
	}

	@Override
	protected void findViews() {
		head_left = (Button) findViewById(R.id.head_left);
		head_title = (TextView) findViewById(R.id.head_title);
		userNameEditText = (EditText) findViewById(R.id.userRegisterNameEditText);
		userPswEditText = (EditText) findViewById(R.id.userRegisterPswEditText);
		userTrueNameEditText = (EditText) findViewById(R.id.userTrueNameEditText);
		userPhoneEditText = (EditText) findViewById(R.id.userPhoneEditText);
		register_btn = (Button) findViewById(R.id.register_btn);
		nameIcon = (ImageView) findViewById(R.id.nameicon);
		paswdIcon = (ImageView) findViewById(R.id.passwordicon);
		trueIcon = (ImageView) findViewById(R.id.truenameicon);
		phoneIcon = (ImageView) findViewById(R.id.phoneicon);
		registe_progress = (LinearLayout) findViewById(R.id.registe_progress);
		registe_layout = (ScrollView) findViewById(R.id.registe_layout);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
	}

	@Override
	protected void setListeners() {
		// Clicks and focus changes from these views go to onClick and onFocusChange of this
		// activity.
		register_btn.setOnClickListener(context);
		head_left.setOnClickListener(context);
		userNameEditText.setOnFocusChangeListener(context);
		userPswEditText.setOnFocusChangeListener(context);
		userTrueNameEditText.setOnFocusChangeListener(context);
		userPhoneEditText.setOnFocusChangeListener(context);
		nameIcon = (ImageView) findViewById(R.id.nameicon);
		paswdIcon = (ImageView) findViewById(R.id.passwordicon);
		trueIcon = (ImageView) findViewById(R.id.truenameicon);
		phoneIcon = (ImageView) findViewById(R.id.phoneicon);
		// 输入框添加内容改变监听器
		userNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 文本改变后，触发监听器
			@Override
			public void afterTextChanged(Editable s) {
				// Each clear icon is visible only while its field has text. isShown is also false
				// while an ancestor is hidden, for example while showZBDialog has hidden the form;
				// setting VISIBLE then has no visible effect.
				if (s.length() == 0) {
					if (nameIcon.isShown()) {
						nameIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!nameIcon.isShown()) {
						nameIcon.setVisibility(View.VISIBLE);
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
					if (paswdIcon.isShown()) {
						paswdIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!paswdIcon.isShown()) {
						paswdIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		userTrueNameEditText.addTextChangedListener(new TextWatcher() {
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
					if (trueIcon.isShown()) {
						trueIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!trueIcon.isShown()) {
						trueIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		userPhoneEditText.addTextChangedListener(new TextWatcher() {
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
					if (phoneIcon.isShown()) {
						phoneIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!phoneIcon.isShown()) {
						phoneIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// cancel按钮
		nameIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nameIcon.isShown()) {
					nameIcon.setVisibility(View.INVISIBLE);
					userNameEditText.setText("");
				}
			}
		});

		paswdIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paswdIcon.isShown()) {
					paswdIcon.setVisibility(View.INVISIBLE);
					userPswEditText.setText("");
				}
			}
		});

		trueIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (trueIcon.isShown()) {
					trueIcon.setVisibility(View.INVISIBLE);
					userTrueNameEditText.setText("");
				}
			}
		});

		phoneIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneIcon.isShown()) {
					phoneIcon.setVisibility(View.INVISIBLE);
					userPhoneEditText.setText("");
				}
			}
		});

	}

	@Override
	protected void handleMessage() {
		// Fills the header title once the framework calls this hook.
		setupView();
	}

	/** 注册成功后，向服务器发送请求 */
	private void registerSuccess(String sid) {
		// Nothing is sent without a sid. With sid "S" and time T, pkey is the MD5 of "S"+T+person
		// key, and the request carries time, pkey and sid as query parameters. Both its response
		// and its error are discarded, so its result never changes the flow.
		if (!StringUtil.isEmpty(sid)) {
			if (NetUtil.detectAvailable(context)
					&& !com.obdera.chinaacc.ebook.app.util.NetUtil
							.detectWap(context)) {
				String ptime = DateUtil.getString(new Date());
				String pkey = MD5.getMD5Asp(sid + ptime + PathUtil.getPersonkey());
				Map<String, String> map = new HashMap<String, String>();
				map.put("time", ptime);
				map.put("pkey", pkey);
				map.put("sid", sid);
				String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
						+ "/mobile/member/loginDisposApi.shtm", map);
				BaseApplication.getInstance().getRequestQueue().add(new SetMobileKeyRequest(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						}));
			}
			else
			{
				hideZBDialog();
				AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
			}
		}
	}

	/**
	 * Shown when the spinner is hidden, and hidden (GONE) while a request runs.
	 */
	private ScrollView registe_layout;// 注册布局
	private LinearLayout registe_progress;// 进度条布局
	private TextView tv_loading_text;// 提示文字
	private ImageView iv_loading;// 滚轮图标

	/** 显示带滚轮的dialog */
	private void showZBDialog(String tvText) {
		registe_progress.setVisibility(View.VISIBLE);
		registe_layout.setVisibility(View.GONE);
		tv_loading_text.setText(tvText);
		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);// 设置循环动画
		iv_loading.startAnimation(ra);
	}

	/** 隐藏dialog */
	private void hideZBDialog() {
		registe_layout.setVisibility(View.VISIBLE);
		registe_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	/**
	 * Trimmed values from the last userRegister call; login and insertUser read them after the
	 * network round-trip.
	 */
	private String userName;
	private String userPsw;
	private String realname;
	private String callPhone;

	private Button head_left, register_btn;

	private TextView head_title;

	private EditText userNameEditText;

	private EditText userPswEditText;

	private EditText userTrueNameEditText;
	private EditText userPhoneEditText;

	private RegisterActivity context;

	private ModelApplication model;

	private UserService userService;

	/**
	 * Not referenced in this class; progress is shown by showZBDialog instead.
	 */
	private ProgressDialog progressDialog;

	private ImageView nameIcon;
	private ImageView paswdIcon;
	private ImageView trueIcon;
	private ImageView phoneIcon;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String str = "";
		switch (v.getId()) {
		case R.id.userRegisterNameEditText:
			if (hasFocus) {
				str = userNameEditText.getText().toString();
				if (str != null && str.length() > 0) {
					if (!nameIcon.isShown()) {
						nameIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (nameIcon.isShown()) {
						nameIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				str = userNameEditText.getText().toString();
				if (nameIcon.isShown()) {
					nameIcon.setVisibility(View.INVISIBLE);
				}
				if (str != null && str.length() > 0) {
					checkUserNameIsExist(str);
				}

			}
			break;
		case R.id.userRegisterPswEditText:
			if (hasFocus) {
				str = userPswEditText.getText().toString();
				if (str != null && str.length() > 0) {
					if (!paswdIcon.isShown()) {
						paswdIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (paswdIcon.isShown()) {
						paswdIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (paswdIcon.isShown()) {
					paswdIcon.setVisibility(View.INVISIBLE);
				}
			}

			break;
		case R.id.userTrueNameEditText:
			if (hasFocus) {
				str = userTrueNameEditText.getText().toString();
				if (str != null && str.length() > 0) {
					if (!trueIcon.isShown()) {
						trueIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (trueIcon.isShown()) {
						trueIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (trueIcon.isShown()) {
					trueIcon.setVisibility(View.INVISIBLE);
				}
			}

			break;
		case R.id.userPhoneEditText:
			if (hasFocus) {
				str = userPhoneEditText.getText().toString();
				if (str != null && str.length() > 0) {
					if (!phoneIcon.isShown()) {
						phoneIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (phoneIcon.isShown()) {
						phoneIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (phoneIcon.isShown()) {
					phoneIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The parameter hides the userName field. The request only queues here; the result reaches
	 * checkUserNameSuccessListener, which shows a toast for "-2" only while isToast is false.
	 */
	public void checkUserNameIsExist(String userName) {
		BaseApplication.getInstance().getRequestQueue().add(new CheckUserNameRequset(
				userName, checkUserNameErrorListener,
				checkUserNameSuccessListener));
	}
}
