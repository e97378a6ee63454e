/*
 * Hosts the registration web page and turns its completion callback into an automatic login.
 * getUrl builds a signed register address, and the page's script later calls registerFinished
 * through the bridge named "JavaScriptInterface" with a JSON result. On code "0", the bridge
 * decodes the credentials into the userName and password fields, sets the statistics user and
 * sends a session request, then posts login to the UI thread. loginListener stores the returned
 * uid and sid and saves the login record with an encrypted password, then finishes. Bridge calls
 * arrive on a WebView background thread, which is why currentPageUrl is volatile and login is
 * posted with runOnUiThread.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.ApiConstants;
import com.obdera.chinaacc.ebook.app.config.AppPreference;
import com.obdera.chinaacc.ebook.app.config.CipherKeys;
import com.obdera.chinaacc.ebook.app.db.LoginRecordStore;
import com.obdera.chinaacc.ebook.app.request.SessionRequest;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.DateUtil;
import com.obdera.chinaacc.ebook.app.util.EventStatistics;
import com.obdera.chinaacc.ebook.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.app.util.ServerUtil;
import com.obdera.chinaacc.ebook.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.jpush.helper.PushUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.analysis.StatisticsAgent;
import com.obdera.frame.core.ConfigManager;
import com.obdera.frame.core.LoginRequest;
import com.obdera.frame.crypto.CipherUtil;
import com.obdera.frame.crypto.DecodeUtil;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.TextUtil;
import com.obdera.frame.widget.AppToast;
import com.obdera.sdk.UserTracker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterWebActivity extends BaseWebActivity {
    private String userName;
    private String password;
    private LoadingDialog loadingDialog;
    private LoginRecordStore loginRecord;

    /**
     * loginRecord is created here; saveLoginInfo depends on it after a successful login.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void initWebView() {
        setTitleText("注册");
        RegisterJsInterface registerJs = new RegisterJsInterface();
        webView.addJavascriptInterface(registerJs, "JavaScriptInterface");
        loginRecord = new LoginRecordStore(context);
    }

    /**
     * Empty until getUrl runs; while it is empty, isRegisterHost returns false and the bridge
     * ignores every call.
     */
    String registerUrl = "";
    private volatile String currentPageUrl;

    @Override
    public String getUrl() {
        // The address is rebuilt on every call, and currentPageUrl is seeded with it so the bridge
        // accepts calls from the first page before onPageLoaded runs.
        buildRegisterUrl();
        currentPageUrl = registerUrl;
        return registerUrl;
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        // Records the loaded address so the host check follows navigation. The title falls back to
        // the protocol string unless the address equals the PRIVACY_POLICY property.
        currentPageUrl = url;
        setTitle(R.string.user_use_protocol);
        if (!TextUtils.isEmpty(url) && url.equals(ConfigManager.getInstance().getProperties().getProperty("PRIVACY_POLICY"))) {
            setTitleText(getString(R.string.user_privacy_policy));
        }
        view.loadUrl(url);
    }

    @Override
    protected void initTitle() {
        setTitleText("注册");
    }

    private void buildRegisterUrl() {
        String memberlevel = PhoneUtil.getLevel(context);
        String version = PhoneUtil.getAppKey(context);
        String mid = PhoneUtil.getDeviceId(context);
        // The signature hashes the same mid, level and appKey values that are sent as parameters
        // below, so they must come from these locals. The final key part depends on
        // ModelApplication.domain.
        String pkey = HashUtil.md5("11android" + mid + "YOUR_MEMBER_KEY"
                + memberlevel + version
                + (ModelApplication.domain == "@site.example" ? "YOUR_PERSONAL_KEY" : properties
                .getProperty("personal_key")));
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("pkey", pkey);
        // The local memberlevel value goes out as "level"; the "memberlevel" parameter carries the
        // fixed text "android".
        ps.put("memberlevel", "android");
        ps.put("memberkey", "YOUR_MEMBER_KEY");
        ps.put("level", memberlevel);
        ps.put("appKey", version);
        ps.put("platformSource", "1");
        ps.put("mobileFlag", "3");
        ps.put("flag", "1");
        ps.put("mid", mid);
        // Address is the courseapi base plus the USER_REGISTER path, with ps added as query
        // parameters by TextUtil.buildUrl.
        registerUrl = TextUtil.buildUrl(properties.getProperty("courseapi")
                + properties.getProperty("USER_REGISTER"), ps);
    }

    /**
     * Accepts a page only when its host equals the register address's host, ignoring letter case;
     * hosts differing only in case match. An empty address on either side, or a register address
     * with no host, gives false.
     */
    private boolean isRegisterHost(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(registerUrl)) {
            return false;
        }
        String host = Uri.parse(registerUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    public class RegisterJsInterface {
        @JavascriptInterface
        public void registerFinished(String UserStr) {
            Logger.info("request", "registerFinished");
            // Bridge calls from a page on any other host are dropped without feedback.
            if (!isRegisterHost(currentPageUrl)) {
                return;
            }
            if (TextUtil.isEmpty(UserStr)) {
                AppToast.showMessage(context, "自动登录失败，没有返回值类型！");
            } else {
                // The success event is counted for any non-empty payload, before the code field is
                // checked.
                EventStatistics.onEventZC_Success(context);
                JSONObject json;
                try {
                    json = new JSONObject(UserStr);
                    String code = json.optString("code");
                    // Only code "0" logs in; any other code shows register_error. Malformed JSON
                    // just prints a stack trace and shows nothing.
                    if (code.equals("0")) {
                        userName = json.optString("userName");
                        // The decoded password stays in the field, where both login and
                        // saveLoginInfo read it.
                        password = DecodeUtil.decode(json.optString("pwd"));// 解码密码
                        String ssoUid = json.optString("ssouid");// 统计uid
                        String sid = json.optString("sid");
                        // 注册成功后直接登录
                        String mobile = DecodeUtil.decode(json.optString("mobile"));
                        StatisticsAgent studyStatistic = new StatisticsAgent(context);
                        studyStatistic.setUserInfo(ssoUid, userName);// 设置统计唯一标示
                        // Returns at once for an empty sid. Otherwise its request runs
                        // asynchronously and does not gate the login below.
                        requestSessionInfo(sid);

                        UserTracker.onRegister(ssoUid, mobile, userName);
                        // Login runs only after the statistics user and the session request are
                        // set up, on the UI thread, since it shows the loading dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                login();
                            }
                        });
                    } else {
                        ToastUtil.showToast(context, R.drawable.tips_error,
                                R.string.register_error);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads code, uid, sid and imgurl from the result. "-4" and "-1" show the same authorization
     * message. A code not listed only hides the loading dialog and keeps the page open.
     */
    Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {// 登录结果处理
        @Override
        public void onResponse(ContentValues cv) {
            hideLoading();
            String resultCode = (String) cv.get("code");
            if ("0".equals(resultCode)) {
                // PageExtra must hold the uid before saveLoginInfo runs, because that method keys
                // every record on PageExtra.getUid().
                PageExtra.setUserName(userName);
                PageExtra.setUid((String) cv.get("uid"));
                PageExtra.setSid((String) cv.get("sid"));
                PageExtra.setLogin(true);// 标志已经登录过
                AppPreference.getInstance().saveUid(PageExtra.getUid());
                AppPreference.getInstance().saveHeadImage((String) cv.get("uid"),
                        (String) cv.get("imgurl"));
                // 与登录成功的账号进行绑定
                PushUtil.bindAccount(context, true);
                UserTracker.onLogin((String) cv.get("uid"),
                        userName);
                saveLoginInfo();// 保存用户登录信息
                // 登录成功 关闭当前页面
                closePage();
            } else if ("-4".equals(resultCode)) { // 登录失败
                ToastUtil.showToast(context, R.drawable.tips_error,
                        R.string.login_error_auth);
            } else if ("-1".equals(resultCode)) {
                ToastUtil.showToast(context, R.drawable.tips_error,
                        R.string.login_error_auth);
            } else if ("-5".equals(resultCode)) {
                ToastUtil.showToast(context, R.drawable.tips_error,
                        R.string.login_error_nouser);
            } else if ("-12".equals(resultCode)) {
                UserTracker.onLoginRejected((String) cv.get("uid"),
                        userName);
                ToastUtil.showToast(context, R.drawable.tips_error,
                        R.string.login_error_third_device);
            }
        }
    };

    /**
     * The dialog is built once with the first text, and later calls reuse it, so their text is
     * ignored. It is never shown once the activity is finishing.
     */
    public void showLoading(String text) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(context, text,
                    android.R.style.Theme_Translucent_NoTitleBar);

        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

    }

    /**
     * Offline, it hides the dialog it just showed and warns. Otherwise the request goes on the
     * application-wide queue, and the outcome arrives in loginListener or errorListener.
     */
    private void login() {
        showLoading(getString(R.string.being_login));
        if (NetUtil.isNetConnected(context)) {
            LoginRequest request = new LoginRequest(context,
                    userName, password, errorListener, loginListener);
            BaseApplication.getInstance().getRequestQueue().add(
                    request);
        } else {
            hideLoading();
            ToastUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);

        }
    }

    /**
     * Any transport or server error from the login request ends here with a generic login error.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            hideLoading();
            ToastUtil.showToast(context, R.drawable.tips_error, R.string.login_error);
        }
    };

    private void closePage() {
        finish();
    }

    /**
     * 保存登陆信息 最后一次登陆时间
     */
    private void saveLoginInfo() {
        // A known uid gets its password updated, and a new uid gets a full record; both paths then
        // stamp the login time. If encryption fails or the password is empty, an empty string is
        // stored as the password.
        boolean isLogin = loginRecord.hasUser(PageExtra.getUid());
        // 对密码进行加密
        String key = CipherKeys.KEY;
        String encryptPassword = "";
        if (TextUtil.isNotEmpty(password)) {
            try {
                encryptPassword = CipherUtil.encrypt(key, password);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (isLogin) {
            // 如果已登录过，更新密码字段
            loginRecord.updatePassword(PageExtra.getUid(), encryptPassword);
        } else if (!isLogin) {
            // 第一次登陆保存用户信息
            loginRecord.insertUser(PageExtra.getUid(),
                    userName, encryptPassword);
        }
        loginRecord.updateLoginTime(PageExtra.getUid(),
                DateUtil.format(new Date()));
    }

    @Override
    protected void inject() {
        ((BaseApplication) getApplication()).getInjector().inject(this);
    }

    /**
     * 获取sessionid
     */
    private void requestSessionInfo(final String sid) {
        if (TextUtil.isEmpty(sid)) {
            return;
        }
        if (NetUtil.isNetConnected(context)) {
            // Computed once so the hashed time and the "time" parameter are the same string. The
            // pkey is the hash of sid + time + ServerUtil.getKey().
            final String time = DateUtil.format(new Date());
            final String pkey = HashUtil.hash(sid + time + ServerUtil.getKey());
            Map<String, String> ps = new HashMap<>();
            ps.put("time", time);
            ps.put("pkey", pkey);
            ps.put("sid", sid);

            String url = TextUtil.buildUrl(ServerUtil.getBaseUrl()
                    + ApiConstants.SESSION_INFO, ps);
            SessionRequest session = new SessionRequest(
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String content) {
                    handleSessionResponse(content);

                }

                private void handleSessionResponse(String content) {


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            });
            BaseApplication.getInstance().getRequestQueue().add(
                    session);

        } else {
            // Without a network, it also hides the loading dialog and shows the offline warning.
            hideLoading();
            ToastUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }
}
