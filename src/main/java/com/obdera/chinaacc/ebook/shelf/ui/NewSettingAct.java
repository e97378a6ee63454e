/*
 * Shows the settings screen and acts on its taps: opening the message, feedback and about screens,
 * checking for updates, toggling automatic collection of wrong questions, and logging in,
 * registering or out. findViews assigns the views and the message and FAQ services, init builds
 * the selected-items service, and setListeners routes every tappable view to onClick. Each
 * onResume calls initData and showMsgCount, so the login button, register link, toggle and unread
 * badge reflect state changed on other screens. Logging out goes through a confirmation dialog to
 * loginOut, which clears session, download, FAQ, reading and bookshelf data before restarting at
 * LeadMajorActivity.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AboutActivity;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.FeedbackActivity;
import com.obdera.chinaacc.ebook.app.ui.LeadMajorActivity;
import com.obdera.chinaacc.ebook.app.ui.LoginActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.ui.RegisterActivity;
import com.obdera.chinaacc.ebook.app.util.BitmapManager;
import com.obdera.chinaacc.ebook.exam.ui.ExamAllBookActivity;
import com.obdera.chinaacc.ebook.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.jpush.MsgActivity;
import com.obdera.chinaacc.ebook.jpush.util.AppUtils;
import com.obdera.chinaacc.ebook.push.service.MsgService;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.shelf.download.DownloadService;
import com.obdera.chinaacc.ebook.shelf.download.Downloader;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.view.dialog.Effectstype;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.frame.download.IErrorListener;
import com.obdera.frame.download.ISuccessListener;
import com.obdera.frame.update.Updater;
import com.obdera.lib.utils.NetUtil;

/**
 * 新设置界面
 */

public class NewSettingAct extends AppBaseActivity {

    private TextView titleText;
    private Button leftBtn;
    private RelativeLayout msg_rl;
    private TextView msgCount;
    private TextView feedback_rl;
    private TextView about_app_rl;
    private TextView check_update_rl;
    private TextView registerAccount;

    /**
     * Built in findViews and used by showMsgCount to count stored push messages.
     */
    private MsgService msgService;
    /**
     * Built in init; loginOut uses it to delete the selected items.
     */
    private HasSelectedService hasselectService;
    /**
     * Built in findViews; loginOut uses it to delete all stored FAQ entries.
     */
    private FaqService faqService;

    /**
     * Its label, background and click action follow PageExtra.isLogin(): when logged in it asks to
     * log out, otherwise it opens LoginActivity.
     */
    private Button loginState;
    // 是否是自动收集错题。

    private ImageView isAutoCollMisQIV;
    /**
     * Both this row and the image inside it toggle the same setting in onClick.
     */
    private RelativeLayout isAutoCollMisQIV_rl;

    View titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both refresh here rather than in onCreate, so a login done on LoginActivity or messages
        // read elsewhere show up when the user returns to this screen.
        initData();
        showMsgCount();
    }

    @Override
    protected void init() {
        super.init();
        // Created here because loginOut needs it; the other services are created in findViews.
        hasselectService = new HasSelectedService(mContext);
    }

    /**
     * 初始化数据
     */

    private void initData() {

        // Logged in: the button becomes a log-out button and the register link is hidden. Logged
        // out: a blue login button and a visible register link.
        if (PageExtra.isLogin()) {
            loginState.setText("退出登录");
            loginState.setBackgroundResource(R.drawable.setting_login_out);
            registerAccount.setVisibility(View.GONE);
        } else {
            loginState.setText("登录");
            loginState.setBackgroundResource(R.drawable.public_btn_blue_orange_selector);
            registerAccount.setVisibility(View.VISIBLE);
        }

        // The stored flag is mirrored into the image's tag as a Boolean. onClick reads that tag
        // rather than the preference, so this must run before the toggle can be tapped.
        boolean isAutoCollectMisQ = Preference.getInstance().readIsAutoCollectMistake();
        if (isAutoCollectMisQ) {
            isAutoCollMisQIV.setImageResource(R.drawable.btn_on);
            isAutoCollMisQIV.setTag(true);
        } else {
            isAutoCollMisQIV.setImageResource(R.drawable.btn_off);
            isAutoCollMisQIV.setTag(false);
        }

    }

    @Override
    protected void setContentView() {
        super.setContentView();
        setContentView(R.layout.new_setting_content);
    }

    @Override
    protected void findViews() {
        super.findViews();
        faqService = new FaqService(mContext);
        msgService = new MsgService(mContext);
        // The title bar is looked up first because the back button and title are found inside it,
        // not in the whole layout.
        titleView = findViewById(R.id.titlebarTextView);
        leftBtn = (Button) titleView.findViewById(R.id.head_left);
        titleText = (TextView) titleView.findViewById(R.id.head_title);

        isAutoCollMisQIV = (ImageView) findViewById(R.id.is_auto_collect_misq);
        isAutoCollMisQIV_rl = (RelativeLayout) findViewById(R.id.is_auto_collect_misq_rl);

        msg_rl = (RelativeLayout) findViewById(R.id.msg_rl);
        msgCount = (TextView) findViewById(R.id.msg_count);

        feedback_rl = (TextView) findViewById(R.id.feedback_rl);
        about_app_rl = (TextView) findViewById(R.id.about_app_rl);
        check_update_rl = (TextView) findViewById(R.id.check_update_rl);
        loginState = (Button) findViewById(R.id.login_state);
        registerAccount = (TextView) findViewById(R.id.register_account);
        titleText.setText("设置");
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        leftBtn.setOnClickListener(this);
        msg_rl.setOnClickListener(this);
        feedback_rl.setOnClickListener(this);
        about_app_rl.setOnClickListener(this);
        check_update_rl.setOnClickListener(this);

        isAutoCollMisQIV.setOnClickListener(this);
        isAutoCollMisQIV_rl.setOnClickListener(this);

        loginState.setOnClickListener(this);
        registerAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on the id of the tapped view; ids not listed here get only the base class
        // handling.
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.msg_rl:
                PushmesageAct();
                break;
            // The row and the image share one case, so tapping either one flips the setting.
            case R.id.is_auto_collect_misq_rl:
            case R.id.is_auto_collect_misq:
                // The tag holds the current state. Each branch updates the image, the tag and the
                // stored preference together so the three stay in step; for example, a tag of true
                // becomes btn_off, a tag of false and a stored false.
                boolean on_off = (Boolean) isAutoCollMisQIV.getTag();
                if (on_off) {
                    isAutoCollMisQIV.setImageResource(R.drawable.btn_off);
                    isAutoCollMisQIV.setTag(false);
                    Preference.getInstance().writeIsAutoCollectMistake(false);
                } else {
                    isAutoCollMisQIV.setImageResource(R.drawable.btn_on);
                    isAutoCollMisQIV.setTag(true);
                    Preference.getInstance().writeIsAutoCollectMistake(true);
                }

                break;
            case R.id.feedback_rl:
                feedBackAct();
                break;
            case R.id.about_app_rl:
                aboutAct();
                break;
            case R.id.check_update_rl:
                updateCheck();
                break;
            case R.id.login_state:
                // A logged-in user gets the confirmation dialog in cancelLogin instead of an
                // immediate log-out.
                if (PageExtra.isLogin()) {
                    cancelLogin();
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.register_account:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
        }
    }

    @Override
    protected void handleMessage() {
        super.handleMessage();

    }

    /**
     * 点击事件跳转
     */
    private void PushmesageAct() {
        // The three navigation helpers differ only in the target activity; each applies the same
        // slide animation right after startActivity.
        Intent intent = new Intent(mContext, MsgActivity.class);
        startActivity(intent);
        mContext.overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
    }

    private void feedBackAct() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        startActivity(intent);
        mContext.overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
    }

    private void aboutAct() {
        Intent intent = new Intent(mContext, AboutActivity.class);
        startActivity(intent);
        mContext.overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
    }

    private void updateCheck() {
        // Without a network connection only a toast is shown and no Updater is created.
        if (!NetUtil.detectAvailable(mContext)) {
            Toast.makeText(mContext, "请联网后再试!", Toast.LENGTH_SHORT).show();
        } else {
            Updater updater = new Updater(mContext, false);
            updater.setOnSucess(new ISuccessListener() {
                @Override
                public void onSucess(String... msg) {
                }
            });
            updater.setOnError(new IErrorListener() {
                @Override
                public void onError(String msg) {
                }
            });
            // Called after both listeners are attached, so the check's outcome is delivered to
            // them.
            updater.checkUpdate();
        }
    }

    /**
     * Asks BookshelfService to update the shelf for the current user id, so it must be called
     * while PageExtra still holds that id.
     */
    public void cancelShelf() {
        BookshelfService service = new BookshelfService(mContext);
        // 根据用户id调用bookshelf服务的updateBookShelfCancel()方法
        service.updateBookShelfCancel(PageExtra.getUid());
    }

    protected void cancelLogin() {
        // The dialog cannot be dismissed by touching outside it, so the user must pick a button.
        // Button 2 confirms and runs loginOut; button 1 only closes the dialog.
        NiftyDialogBuilder
                .getInstance(this)
                .withBackGroundImage(R.drawable.dialog_bg)
                .withTitle("退出提示")
                .withTitleColor(Color.BLACK)
                .withMessage("退出后将会清除已下载书籍，是否确定退出？")
                .withMessageColor("#50A0B8")
                .withIcon(getResources().getDrawable(R.drawable.notify_dialog))
                .isCancelableOnTouchOutside(false).withDuration(500)
                .withEffect(Effectstype.SlideBottom)
                .withButton2Text("确定")
                .withButton1Text("取消")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NiftyDialogBuilder.getInstance(mContext).dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // loginOut finishes this activity and starts LeadMajorActivity before the
                        // dialog is dismissed.
                        loginOut();
                        NiftyDialogBuilder.getInstance(mContext).dismiss();

                    }
                }).show();
    }


    private void showMsgCount() {
        // A positive count is shown as text on the badge, e.g. 3 shows "3"; zero or less hides the
        // badge.
        int pushNum = msgService.selectPushMsgsCount();
        if (pushNum > 0) {
            msgCount.setVisibility(View.VISIBLE);
            msgCount.setText(String.valueOf(pushNum));
        } else {
            msgCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loginOut() {
        // Downloads are cancelled first so nothing keeps writing files for the user whose data is
        // about to be removed.
        Downloader downloader = Downloader.getInstance(mContext, new DownloadService(mContext));
        downloader.cancelAllDownload();
        // 清除缓存的的图片
        String mImageUrl = Preference.getInstance().readImageUrl(PageExtra.getUid());
        if (!TextUtils.isEmpty(mImageUrl)) {
            BitmapManager.getInstance().deleteCache(mImageUrl, mContext);
        }
        // 通知服务停止下载
        android.content.Intent serviceIntent = new android.content.Intent();
        // Broadcast with the action cleanFileDownloader, for any receiver that stops download
        // work.
        serviceIntent.setAction("cleanFileDownloader");
        sendBroadcast(serviceIntent);
        // Session fields are cleared before the stores below are wiped. Anything reading PageExtra
        // afterwards sees a logged-out user with an empty id and name.
        PageExtra.setLogin(false);
        PageExtra.setSid("");
        PageExtra.setUid("");
        PageExtra.setUserName("");
        // 清除问答相关数据
        FaqPreference.clearFaqPre(mContext.getApplicationContext());
        faqService.deleteAllFaq();
        // 清除阅读相关数据
        ReadDBHelper readDBHelper = new ReadDBHelper();
        readDBHelper.DeleteFaqAll();
        readDBHelper.deleteReadActionAllData();
        BookshelfService bookshelfService = new BookshelfService(mContext);
        // Removes the bookshelf and download records, which are the downloaded books the
        // confirmation dialog warns about.
        bookshelfService.deleteBookShelfAndBookDownload();
        Preference.getInstance().writeExamEbookID("");
        // The exam book id is emptied and ExamAllBookActivity.shouldShowBack is set to true,
        // resetting exam state kept outside this screen.
        ExamAllBookActivity.shouldShowBack = true;

        hasselectService.deleteHasSelect();

        // Sends the logged-out state (false) through AppUtils so other components can react.
        AppUtils.sendLoginOrLoginOutBro(mContext,false);

        ModelApplication model = (ModelApplication) getApplication();
        // Every activity tracked by the application's activity manager is popped, then
        // LeadMajorActivity is started and this one finished, so the user lands on a fresh start
        // screen.
        model.getActivityManager().popAllActivity();

        android.content.Intent intent = new android.content.Intent();
        intent.setClass(mContext, LeadMajorActivity.class);
        startActivity(intent);
        finish();
    }
}
