/*
 * Sends user feedback to a configured analysis endpoint as a signed form request through the
 * application's Volley queue, with a loading dialog shown meanwhile. upload takes the feedback
 * text and an optional email. On success it shows a toast, hides the dialog and finishes the host
 * activity; on error it logs and hides the dialog. release cancels requests queued under this
 * class's TAG and drops the activity, after which upload returns without sending.
 */
package com.obdera.frame.analysis;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.widget.MyDialog;
import com.obdera.lib.widget.MyToast;

import java.util.Date;
import java.util.Map;

public class AFeedback implements IAnalysis {
    private static final String TAG = "AFeedback";
    private final String API = "/uploadFeedback.shtm";
    private Activity context;
    /**
     * Set only when a dialog is actually shown; hideLoadingDialog checks it for null, so hiding
     * before any upload does nothing.
     */
    private ProgressDialog progressDialog;

    public AFeedback(Activity context) {
        this.context = context;
    }

    /**
     * 隐藏旋转进度条
     */
    public void hideLoadingDialog() {
        if (context != null && progressDialog != null) {
            progressDialog.cancel();
        }

    }

    private void showLoadingDialog(String msg) {

        if (context != null) {
            // A finishing activity gets no dialog, and progressDialog then keeps whatever it held
            // before.
            if (context instanceof Activity && !context.isFinishing()) {
                progressDialog = MyDialog.createLoadingDialog(context, msg);
                progressDialog.show();
            }
        }
    }

    @Override
    public void upload(String... strings) {
        // Null or empty input sends nothing; strings[0] is the feedback content and strings[1],
        // when present, the email.
        if (strings != null && strings.length != 0) {
            try {
                if (context == null) {
                    return;
                }
                if (NetUtil.detectAvailable(context)) {
                    StringRequestWithBody mStringRequest = new StringRequestWithBody(
                            com.obdera.frame.config.BaseConfig.getInstance().getConfig().getProperty("feedbackapi") + "/analysisApi" + API,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String arg0) {
                                    MyToast.show(
                                            context.getApplicationContext(),
                                            context.getString(R.string.feedback_success));
                                    hideLoadingDialog();
                                    if (context instanceof Activity) {
                                        context.finish();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    String content = VolleyErrorHelper
                                            .getMessage(arg0, context);
                                    Logger.e(TAG, content);
                                    hideLoadingDialog();
                                }
                            });
                    Map<String, String> map = mStringRequest.getParams();
                    String currentTime = DateUtil.getDateString(new Date());
                    map.put("time", currentTime);
                    // The signature is the MD5 of the same time string sent as time plus a fixed
                    // suffix, so both values must come from this one currentTime.
                    String pkey = MD5.getMD5(currentTime + "YOUR_PKEY_SALT");

                    String deviceid = PhoneUtil.getDeviceUniqueID(context);
                    String appkey = PhoneUtil.getAppKey(context);
                    String version = PhoneUtil.getVerName(context);
                    map.put("pkey", pkey);
                    map.put("deviceid", deviceid);
                    map.put("appkey", appkey);
                    map.put("version", version);
                    map.put("content", strings[0]);
                    if (strings.length > 1) {
                        map.put("email", strings[1]);
                    }

                    // The dialog is shown before the request is queued, so a quick response cannot
                    // arrive before the dialog exists.
                    showLoadingDialog(context.getString(R.string.global_uploading));
                    BaseApplication.getInstance().addToRequestQueue(
                            mStringRequest, TAG);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void release() {
        // Cancelling by TAG covers every request this class queued, so no callback should run
        // against the context cleared below.
        BaseApplication.getInstance().cancelPendingRequests(TAG);
        hideLoadingDialog();
        context = null;

    }

}
