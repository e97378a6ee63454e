/*
 * Lets the user pick a major from a list loaded on a background thread. It then stores the chosen
 * major id in preferences and asks the member API for the user's ordered books. A non-empty book
 * list goes to BookThread together with the shared handler, while an empty list or a request error
 * opens the bookshelf screen directly. The handler is the single place where background results
 * reach the UI: it receives the major-list-loaded message and the book save outcomes. The
 * progressDialog field is shared, so every hide, cancel or dismiss acts on whichever dialog was
 * shown last.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.adapter.LeadMajorAdapter;
import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.LeadMajorList;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.service.MajorService;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeadMajorActivity extends AppBaseActivity {

    private MajorService majorService;
    private LeadMajorAdapter majorAdapter;
    private ProgressDialog progressDialog;
    /**
     * Written by the loader thread in fillData and read on the main thread after
     * MAJOR_DATE_SUCCESS arrives; null or empty means the list must be loaded.
     */
    private List<LeadMajorList> majorLists;
    private LeadMajorActivity context;
    private ListView majorList;
    private TextView loginButton, registerButton;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_lead_major);
    }

    @Override
    protected void init() {
        context = this;
        majorService = new MajorService(context);
    }

    @Override
    protected void findViews() {
        majorList = (ListView) findViewById(R.id.lead_major_list);
        View MajorHead = View.inflate(context, R.layout.activity_lead_major_head, null);
        loginButton = (TextView) findViewById(R.id.login_tv);
        registerButton = (TextView) findViewById(R.id.register_tv);
        // 设置headView是否可点击
        MajorHead.setEnabled(false);
        // The header is added here, before updateMajorList sets any adapter, which older ListView
        // versions require.
        majorList.addHeaderView(MajorHead);
    }

    @Override
    protected void setListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PageExtra.isLogin()) {
                    Toast.makeText(context, "您已登录，请选择辅导科目", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("activityTag", "LeadMajorActivity");
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }

        });
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
                context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

        });
    }

    @Override
    protected void handleMessage() {
        // Starts the initial major load; fillData skips the thread if a list is already held.
        fillData();
    }

    /**
     * Saves majorid as the current major, clearing any previous value first, then starts the sync,
     * which reads the id back from preferences for classIDs.
     */
    public void startMain(String majorid) {
        if (StringUtil.isNotNull(Preference.getInstance().readMajorid())) {
            Preference.getInstance().writeMajorid("");
        }
        Preference.getInstance().writeMajorid(majorid);
        startOnlineDate();
    }

    /**
     * 开始在线同步获取数据，同时显示loadingDialog
     */
    private void startOnlineDate() {
        showLoadingDialog("正在为您获取图书信息");
        // The request needs an available connection that is not WAP; otherwise no request is made
        // and the dialog is hidden with a warning toast.
        if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
            String ptime = DateUtil.getString(new Date());
            // The key is the MD5 of uid, formatted time and person key joined in that order; the
            // same ptime string is sent as time, so both come from one timestamp.
            String pkey = MD5.getMD5(PageExtra.getUid() + ptime + PathUtil.getPersonkey());
            Map<String, String> map = new HashMap<String, String>();
            map.put("pkey", pkey);
            map.put("time", ptime);
            map.put("uid", PageExtra.getUid());
            map.put("classIDs", Preference.getInstance().readMajorid());
            map.put("smallClassIDs", "");
            map.put("phoneType", "1");

            final String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
                    + "/mobile/bookshop/getUserOrderBook.shtm", map);
            // Goes onto the application's shared Volley queue; the outcome arrives only through
            // the two listeners below.
            BaseApplication.getInstance().getRequestQueue()
                    .add(new BookShelfRequest(url, userBookSuccessListener, userBookErrorListener));
        } else {
            hideLoadingDialog();
            AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from LoginActivity after a login updates the label;
        // the click handler still checks login state itself.
        if (PageExtra.isLogin()) {
            loginButton.setText("已登录");
        }
        super.onResume();
    }

    private void fillData() {
        if (majorLists == null || majorLists.isEmpty()) {
            showLoadingDialog("正在获取数据，请稍候...");
            // selectMajor runs off the main thread; the message then moves adapter work back onto
            // the handler's thread.
            new Thread() {
                @Override
                public void run() {
                    majorLists = majorService.selectMajor();
                    handler.sendEmptyMessage(Config.MAJOR_DATE_SUCCESS);
                }
            }.start();
        } else {
            hideLoadingDialog();
        }
    }

    private void updateMajorList() {
        // Creates the adapter only when the list has none yet; a null or empty result shows a
        // no-major toast and leaves only the header visible.
        majorAdapter = (LeadMajorAdapter) majorList.getAdapter();
        if (majorAdapter == null) {
            if (majorLists != null && majorLists.size() > 0) {
                majorAdapter = new LeadMajorAdapter(majorLists, context);
                majorList.setAdapter(majorAdapter);
            } else {
                AppUtil.showToast(context, R.drawable.tips_error, R.string.booklead_no_major);
            }
        }
    }

    private void showLoadingDialog(String msg) {
        // Builds a new dialog on each call and keeps just the latest in progressDialog.
        progressDialog = MyDialog.createLoadingDialog(context, msg);
        progressDialog.show();
    }

    private void hideLoadingDialog() {
        if (progressDialog != null) {
            // The field keeps its reference after cancel; onDestroy dismisses it and clears it.
            progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Drops pending messages so a late load or save result cannot touch views or start
        // activities after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * For a non-empty list, the loading dialog stays up until the handler receives a save message
     * from the book thread's work.
     */
    Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {
        @Override
        public void onResponse(List<Book> books) {
            // Null and empty lists are handled the same as a request error: the user still reaches
            // the bookshelf, with a data-fault toast.
            if (books != null && books.size() > 0) {
                new Thread(new BookThread(context, handler, books, PageExtra.getUid(), "LeadMajorActivity")).start();
            } else {
                hideLoadingDialog();
                intentBookshelf();
                AppUtil.showToast(context, R.drawable.tips_error, R.string.please_date_fault);
            }
        }
    };

    Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoadingDialog();
            intentBookshelf();
            AppUtil.showToast(context, R.drawable.tips_error, R.string.please_date_fault);
        }
    };

    private void intentBookshelf() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        // Finishing after the start keeps this screen out of the back stack, so back from the
        // bookshelf does not return here.
        finish();
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Created on the main thread as an activity field, so every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.MAJOR_DATE_SUCCESS:
                    hideLoadingDialog();
                    updateMajorList();
                    break;
                case Config.BOOK_SAVE_SUCCESS:
                    hideLoadingDialog();
                    // 在线同步图书成功后，跳转至bookshelf页面
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                    context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                // On failure the dialog closes but the screen stays, so the user can pick a major
                // again.
                case Config.BOOK_SAVE_FAULT:
                    hideLoadingDialog();
                    Logger.i("leadTopic", "数据保存失败");
                    break;
            }
        }

    };

    @Override
    public void onBackPressed() {
        // Back closes the whole app instead of just leaving this screen.
        onQuitBtnClick();
    }

    protected void onQuitBtnClick() {
        com.obdera.frame.app.AppUtil.closeApp(mContext);
    }

}
