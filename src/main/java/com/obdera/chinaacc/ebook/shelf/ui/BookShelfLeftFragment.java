/*
 * Drives the side panel of the bookshelf screen. It shows the login state, the user's head photo
 * and unread-count badges, routes menu taps to MainActivity tabs or to the login screen, and fills
 * three recommended-app slots. It also runs the head-photo change chain: a dialog leads to the
 * camera or the gallery, then to a square crop, then to a file upload, then to a signed Volley
 * request that records the new URL. The chain passes state through mTempBitmap, mDisplayBitmap,
 * mImageUrl and tempFile. Lifecycle order matters: onCreate builds the services, onCreateView
 * inflates mView, onActivityCreated binds the views, and onResume refreshes what the user sees.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.AppRecommandInstaller;
import com.obdera.chinaacc.ebook.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.MoreAppService;
import com.obdera.chinaacc.ebook.app.ui.LoginActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.ui.SettingMoreAppActivity;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.BitmapManager;
import com.obdera.chinaacc.ebook.app.util.PhotoDialog;
import com.obdera.chinaacc.ebook.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.push.service.MsgService;
import com.obdera.chinaacc.ebook.shelf.task.UploadRequest;
import com.obdera.chinaacc.ebook.shelf.task.UploadTask;
import com.obdera.chinaacc.ebook.shopping.util.LoadImageAsyncTask;
import com.obdera.chinaacc.ebook.view.circle.CircleImageView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 书架左侧导航页
 */
@SuppressLint("ValidFragment")
public class BookShelfLeftFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Leaves context and mainActivity null; onCreate and onActivityCreated then fill them from
	 * getActivity().
	 */
	public BookShelfLeftFragment() {

	}

	/**
	 * The cast requires the given context to be a MainActivity, otherwise a ClassCastException is
	 * thrown here.
	 */
	public BookShelfLeftFragment(Context context, ModelApplication model) {
		this.context = context;
		this.model = model;
		mainActivity = (MainActivity) context;
	}

	/**
	 * Set in onCreateView and read by initView, so it is null until the view is inflated.
	 */
	private View mView;

	private Context context;

	/** 拍照输出的临时文件 */
	File tempFile = null;

	/** 相机请求码 */
	public static final int CAMERA = 0;
	/** 图库请求码 */
	public static final int LOCAL = 1;
	/** 裁剪请求码 */
	private static final int PHOTO_REQUEST_CUT = 8;

	LinearLayout rootView;

	/**
	 * Shows mDisplayBitmap, or the freshly cropped mTempBitmap while an upload is pending.
	 */
	private CircleImageView userHeadPhoto;
	private TextView userInfo;

	// 设置按钮、未登录标识
	private ImageView setting, notLogin;
	private TextView my_exam_rl;
	private TextView my_bookshelf_rl;
	private RelativeLayout my_faq_rl;
	private TextView my_book_rl;
	/**
	 * Set only by the two-argument constructor.
	 */
	private ModelApplication model;
	/**
	 * Used to switch tabs through startDiffTag and to reach resources.
	 */
	private MainActivity mainActivity;

	// 更多应用
	private MoreAppService appService;
	private TextView more_app;
	private TextView recommand_app_1, recommand_app_2, recommand_app_3;
	/**
	 * Built in onCreate; appClickListener hands it the MoreAppInfo tagged on the tapped slot.
	 */
	private AppRecommandInstaller installer;

	// 问题
	private TextView faq_answer_number;

	/**
	 * Badge that is visible only while the stored pushed-message count is above zero.
	 */
	private ImageView hasMsg;

	/**
	 * Created in onActivityCreated, before the first onResume calls showMsgCount.
	 */
	private MsgService msgService;

	@Override
	public void onClick(View v) {
		// Bookshelf (1) opens without login. Exam (102), FAQ (3) and book (4) open only when
		// logged in; otherwise the same number goes to the login screen as its target. The cancel,
		// take_photo and take_img ids come from the PhotoDialog buttons, which modifyHeadPhoto
		// wires to this same listener.
		switch (v.getId()) {
		// 点击设置按钮 跳转到设置界面
		case R.id.setting_set:
			startActivity(new Intent(context, NewSettingAct.class));
			break;
		case R.id.user_photo:
		case R.id.setting_user_info:
			// The break inside the branch keeps a logged-in tap from also reaching the login
			// screen.
			if (PageExtra.isLogin()) {
				modifyHeadPhoto();
				break;
			}
			// A logged-out tap on the photo or the name sends target 1 to the login screen.
			loginAct(1, "BookShelfLeftFragment");
			break;
		case R.id.setting_my_bookshelf_rl:
			mainActivity.startDiffTag(1);
			break;
		case R.id.setting_my_exam_rl:
			if (PageExtra.isLogin())
				mainActivity.startDiffTag(102);
			else
				loginAct(102, "BookShelfLeftFragment");

			break;
		case R.id.setting_my_faq_rl:
			if (PageExtra.isLogin())
				mainActivity.startDiffTag(3);
			else
				loginAct(3, "BookShelfLeftFragment");
			break;
		case R.id.setting_my_book_rl:
			if (PageExtra.isLogin())
				mainActivity.startDiffTag(4);
			else
				loginAct(4, "BookShelfLeftFragment");
			break;

		case R.id.recommand_app_1:
			appClickListener(recommand_app_1);
			break;
		case R.id.recommand_app_2:
			appClickListener(recommand_app_2);
			break;
		case R.id.recommand_app_3:
			appClickListener(recommand_app_3);
			break;
		case R.id.setting_more:
			MoreAppsAct();
			break;

		case R.id.cancel:
			hidePhotoDialog();
			break;
		case R.id.take_photo:
			camera();
			break;
		case R.id.take_img:
			local();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the tag that initAppmore set, either a stored recommendation or one of the built-in
	 * entries.
	 */
	public void appClickListener(TextView app) {
		MoreAppInfo item = (MoreAppInfo) app.getTag();
		installer.setItem(item);
		installer.installerApp();
	}

	/**
	 * The context cast to Activity is needed to apply the slide transition.
	 */
	private void MoreAppsAct() {
		Intent intent = new Intent(context, SettingMoreAppActivity.class);
		startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
		// Context is null when the fragment was made with the no-argument constructor.
		if (context == null) {
			context = getActivity();
		}
		// Built here so that initAppmore, run from onActivityCreated, can query appService.
		appService = new MoreAppService(context);
		installer = new AppRecommandInstaller(context);
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 初始化控件
		Logger.d(TAG, "onActivityCreated");
		if (context == null) {
			context = getActivity();
		}
		if (mainActivity == null) {
			mainActivity = (MainActivity) getActivity();
		}
		// initView must run before initValidata, setOnClickListener and initAppmore, because all
		// three use the view fields it fills.
		msgService = new MsgService(context);
		initView();
		initValidata();
		setOnClickListener();
		initAppmore();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.new_setting_layout, container, false);

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// 判断是否登录 如果登录显示用户名
		if (PageExtra.isLogin()) {
			// Runs on every resume, so the name and photo reflect a login that just finished in
			// LoginActivity.
			Logged(PageExtra.getUserName());
			updateView();
		} else {
			notLogin();
		}
		// Badges are refreshed on each resume, so counts that changed while the panel was away
		// show up here.
		showImageFaq();
		showMsgCount();
	}

	/**
	 * 登陆成功后显示
	 */
	public void Logged(String userName) {
		// Sets only the name; the head photo is handled by updateView.
		userInfo.setText(userName);
	}

	/**
	 * 未登录显示
	 */
	public void notLogin() {
		// Resets the photo to the bundled not-logged-in image.
		userHeadPhoto.setImageResource(R.drawable.photo_notlogin);
		userInfo.setText("点击登录");
	}

	public void setOnClickListener() {
		// 个人信息用户名实例
		userInfo.setOnClickListener(this);
		// 用户头像
		userHeadPhoto.setOnClickListener(this);
		// 设置实例
		setting.setOnClickListener(this);

		// 我的课程实例
		my_book_rl.setOnClickListener(this);
		// 我的书架实例
		my_bookshelf_rl.setOnClickListener(this);
		// 我的考试
		my_exam_rl.setOnClickListener(this);
		// 我的提问
		my_faq_rl.setOnClickListener(this);

		// The app slots share this listener, which dispatches on the view id.
		recommand_app_1.setOnClickListener(this);
		recommand_app_2.setOnClickListener(this);
		recommand_app_3.setOnClickListener(this);

		more_app.setOnClickListener(this);

	}

	private void initValidata() {
		// Delegates to updateView so the photo is loaded once on creation, before the first
		// resume.
		updateView();
	}

	/**
	 * 得到控件实例
	 */
	private void initView() {
		// Each cast must match the view type declared in new_setting_layout.
		rootView = (LinearLayout) mView.findViewById(R.id.root_view);
		// 用户信息
		userInfo = (TextView) mView.findViewById(R.id.setting_user_info);
		// 头像
		userHeadPhoto = (CircleImageView) mView.findViewById(R.id.user_photo);
		notLogin = (ImageView) mView.findViewById(R.id.notlogin);
		// 设置
		setting = (ImageView) mView.findViewById(R.id.setting_set);
		// 有没有消息
		hasMsg = (ImageView) mView.findViewById(R.id.setting_has_msg);
		// 我的书架
		my_bookshelf_rl = (TextView) mView
				.findViewById(R.id.setting_my_bookshelf_rl);
		// 我的考试
		my_exam_rl = (TextView) mView.findViewById(R.id.setting_my_exam_rl);
		// 我的问题
		my_faq_rl = (RelativeLayout) mView.findViewById(R.id.setting_my_faq_rl);
		// 我的课程
		my_book_rl = (TextView) mView.findViewById(R.id.setting_my_book_rl);
		// 推荐应用
		recommand_app_1 = (TextView) mView.findViewById(R.id.recommand_app_1);
		recommand_app_2 = (TextView) mView.findViewById(R.id.recommand_app_2);
		recommand_app_3 = (TextView) mView.findViewById(R.id.recommand_app_3);
		// 更多应用
		more_app = (TextView) mView.findViewById(R.id.setting_more);

		// 显示答疑回复数
		faq_answer_number = (TextView) mView.findViewById(R.id.faq_answer_count);

		// 初始化头像
		mDefaultBitmap = BitmapFactory.decodeResource(
				mainActivity.getResources(), R.drawable.photo_notlogin);
		// The default bitmap stays as the fallback until a cached, downloaded or confirmed upload
		// replaces it.
		mDisplayBitmap = mDefaultBitmap;
	}

	private void initAppmore() {
		// Guarded because setTextViewDrawableTop calls getResources(), which needs the fragment to
		// be attached.
		if (isAdded()) {

			// Slots are filled by index from selectThree. A null entry hides its slot, and slots
			// past the list size are left as they were. For example, a list of two fills slots 1
			// and 2 and leaves slot 3 untouched.
			if (appService.hasApp()) {
				List<MoreAppInfo> list = appService.selectThree();
				if (list != null && list.size() > 0) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						switch (i) {
						case 0:
							if (list.get(0) != null) {
								recommand_app_1.setVisibility(View.VISIBLE);
								recommand_app_1.setTag(list.get(0));
								// putImage shows the bundled icon at once and swaps in the
								// downloaded one if it arrives.
								putImage((list.get(0)).getAppUrl(),
										recommand_app_1);

								// 名字
								if (StringUtil.isEmpty(list.get(0)
										.getAppNameRecommend())
										|| "null".equals(list.get(0)
												.getAppNameRecommend())) {
									// Falls back to the plain app name when the recommended name
									// is empty or is the literal text "null".
									recommand_app_1.setText(list
											.get(0).getAppName()
											.trim());
								} else {
									recommand_app_1.setText(list
											.get(0)
											.getAppNameRecommend().trim());
								}

							} else {
								recommand_app_1.setVisibility(View.GONE);
							}
							break;
						case 1:
							if (list.get(1) != null) {
								recommand_app_2.setVisibility(View.VISIBLE);
								recommand_app_2.setTag(list.get(1));
								putImage((list.get(1)).getAppUrl(),
										recommand_app_2);

								if (StringUtil.isEmpty(list.get(1)
										.getAppNameRecommend())
										|| "null".equals(list.get(1)
												.getAppNameRecommend())) {
									recommand_app_2.setText(list
											.get(1).getAppName()
											.trim());
								} else {
									recommand_app_2.setText(list.get(1)
											.getAppNameRecommend().trim());
								}
							} else {
								recommand_app_2.setVisibility(View.GONE);
							}
							break;
						case 2:
							if (list.get(2) != null) {
								recommand_app_3.setVisibility(View.VISIBLE);
								recommand_app_3.setTag(list.get(2));
								putImage((list.get(2)).getAppUrl(),
										recommand_app_3);

								if (StringUtil.isEmpty(list.get(2)
										.getAppNameRecommend())
										|| "null".equals(list.get(2)
												.getAppNameRecommend())) {
									recommand_app_3.setText(list
											.get(2).getAppName()
											.trim());
								} else {
									recommand_app_3.setText(list.get(2)
											.getAppNameRecommend().trim());
								}
							} else {
								recommand_app_3.setVisibility(View.GONE);
							}
							break;
						}
					}
				}
			} else {
				// With no stored apps, three fixed entries use bundled icons and string-resource
				// names; each tag carries the download link and package name the installer needs.
				MoreAppInfo itme1 = new MoreAppInfo();
				itme1.setDownloadlink("http://www.ebook-vendor.example/android/app.apk");
				itme1.setPackageName("com.obdera.chinaacc.phone");
				recommand_app_1.setText(R.string.app_name1);
				setTextViewDrawableTop(recommand_app_1,
						mainActivity.getResources().getDrawable(
								R.drawable.recommend_app1));
				recommand_app_1.setTag(itme1);
				recommand_app_1.setVisibility(View.VISIBLE);

				MoreAppInfo itme2 = new MoreAppInfo();
				itme2.setDownloadlink("http://www.ebook-vendor.example/android/mobileClass-phone.apk");
				itme2.setPackageName("com.obdera.chinaacc.mobileClass.phone");
				recommand_app_2.setText(R.string.app_name2);
				setTextViewDrawableTop(recommand_app_2,
						mainActivity.getResources().getDrawable(
								R.drawable.recommend_app2));
				recommand_app_2.setTag(itme2);
				recommand_app_2.setVisibility(View.VISIBLE);

				MoreAppInfo itme3 = new MoreAppInfo();
				itme3.setDownloadlink("http://www.ebook-vendor.example/android/jijiao.apk");
				itme3.setPackageName("com.obdera.chinaacc.jijiao.bj.phone");
				recommand_app_3.setText(R.string.app_name3);
				setTextViewDrawableTop(recommand_app_3,
						mainActivity.getResources().getDrawable(
								R.drawable.recommend_app3));
				recommand_app_3.setTag(itme3);
				recommand_app_3.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * beforeImageLoad sets the placeholder that matches the slot id. onImageLoaded replaces it
	 * only with a non-null bitmap, so a failed download keeps the placeholder.
	 */
	private void putImage(String url, final TextView textView) {
		new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageAsynTaskCallBack() {

			@SuppressWarnings("deprecation")
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(
							mainActivity.getResources(), bitmap);
					setTextViewDrawableTop(textView, bd);
				}
			}

			@Override
			public void beforeImageLoad() {
				switch (textView.getId()) {
				case R.id.recommand_app_1:
					setTextViewDrawableTop(textView, mainActivity
							.getResources()
							.getDrawable(R.drawable.recommend_app1));
					break;
				case R.id.recommand_app_2:
					setTextViewDrawableTop(textView, mainActivity
							.getResources()
							.getDrawable(R.drawable.recommend_app2));
					break;
				case R.id.recommand_app_3:
					setTextViewDrawableTop(textView, mainActivity
							.getResources()
							.getDrawable(R.drawable.recommend_app3));
					break;
				default:
					break;
				}
			}
		}).execute(url);
	}

	/**
	 * Bounds must be set because setCompoundDrawables draws with the drawable's own bounds, here a
	 * square of more_app_width on each side.
	 */
	public void setTextViewDrawableTop(TextView textView, Drawable drawable) {

		drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.more_app_width), (int) getResources()
				.getDimension(R.dimen.more_app_width));
		textView.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * activityTag names the caller and target_name carries the tab number for the login screen.
	 */
	private void loginAct(int target, String tag) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("activityTag", tag);
		intent.putExtra("target_name", target);
		startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
	}

	PhotoDialog photoDialog;

	/**
	 * 修改头像 选择打开相册或者相机 新建对话框
	 */
	private void modifyHeadPhoto() {
		// The dialog is created once and reused; its three buttons are rewired to this fragment on
		// every show.
		if (photoDialog == null)
			photoDialog = new PhotoDialog(context, R.style.takePhotoDialog);
		photoDialog.show();
		photoDialog.takePhoto.setOnClickListener(this);
		photoDialog.takeFromPic.setOnClickListener(this);
		photoDialog.cancel.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		{
			// resultCode is never checked. A cancelled step is detected instead by a missing temp
			// file or null data, and that ends the chain.
			switch (requestCode) {
			case CAMERA:
				// The file exists only if the camera wrote it, because camera() deletes any
				// earlier copy before starting.
				if (tempFile != null && tempFile.exists()) {
					// Requests a 160 by 160 crop of the captured file.
					startPhotoZoom(Uri.fromFile(tempFile), 160);
				} else {
					return;
				}
				break;

			case LOCAL:
				if (data != null)
					// 得到图片的全路径
					startPhotoZoom(data.getData(), 160);
				break;

			case PHOTO_REQUEST_CUT:
				if (tempFile != null && tempFile.exists()) {
					// The temp file is deleted as soon as any crop result arrives, whether or not
					// a bitmap came back.
					AppUtil.deleteFile(tempFile.getAbsolutePath());
				}
				// data is null when the crop is cancelled, so the photo stays as it was.
				if (data != null)
					setPicToView(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decoded once in initView from the not-logged-in drawable.
	 */
	private Bitmap mDefaultBitmap;

	/**
	 * The confirmed photo, shown again whenever a load or upload step fails.
	 */
	private Bitmap mDisplayBitmap;

	/**
	 * Holds the cropped candidate until the server confirms it.
	 */
	private Bitmap mTempBitmap;

	/**
	 * Tries the local cache keyed by the saved URL first. On a miss with network available, it
	 * queues a Volley request with no size limit in RGB_565, whose listeners set the photo. With
	 * no URL or no network it shows the default. When logged out it only shows the not-logged-in
	 * marker.
	 */
	private void updateView() {
		if (PageExtra.isLogin()) {
			notLogin.setVisibility(View.GONE);
			String uid = PageExtra.getUid();
			// Resetting first makes a failed lookup show the default rather than an earlier user's
			// photo.
			mDisplayBitmap = mDefaultBitmap;
			// Read per uid; upload overwrites the same field and preference.
			mImageUrl = Preference.getInstance().readImageUrl(uid);
			if (!TextUtils.isEmpty(mImageUrl)) {
				Bitmap bitmap = BitmapManager.getInstance().decodeFile(
						mImageUrl, context);
				if (bitmap != null) {
					mDisplayBitmap = bitmap;
					userHeadPhoto.setImageBitmap(mDisplayBitmap);
				} else {
					if (NetUtil.detectAvailable(context)) {
						try {
							BaseApplication
									.getInstance()
									.addToRequestQueue(
											new ImageRequest(mImageUrl,
													imageListener, 0, 0,
													Bitmap.Config.RGB_565, imageErr));
						} catch (Exception e) {
							// A failure while queueing falls back to the current display bitmap.
							e.printStackTrace();
							userHeadPhoto.setImageBitmap(mDisplayBitmap);
						}
					} else {
						userHeadPhoto.setImageBitmap(mDisplayBitmap);
					}

				}
			} else {
				userHeadPhoto.setImageBitmap(mDisplayBitmap);
			}
		} else {
			notLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rounds the downloaded bitmap and caches it under mImageUrl, so the next updateView finds it
	 * locally. A null response leaves the previous display bitmap on screen.
	 */
	private com.android.volley.Response.Listener<Bitmap> imageListener = new com.android.volley.Response.Listener<Bitmap>() {

		@Override
		public void onResponse(Bitmap response) {
			if (response != null) {
				mDisplayBitmap = BitmapManager.getInstance().toRoundBitmap(
						response);
				BitmapManager.getInstance().cache(mImageUrl, mDisplayBitmap,
						context);
			}
			userHeadPhoto.setImageBitmap(mDisplayBitmap);
		}
	};

	/**
	 * Logs the message when one exists and shows the last good bitmap.
	 */
	private com.android.volley.Response.ErrorListener imageErr = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error != null && error.getMessage() != null) {
				Logger.d(TAG, error.getMessage());
			}
			userHeadPhoto.setImageBitmap(mDisplayBitmap);
		}
	};

	/**
	 * Empty until updateView reads it; it serves as the cache key and as the signed imgurl
	 * parameter.
	 */
	private String mImageUrl = "";

	/**
	 * Because the crop is started with return-data, the cropped bitmap arrives under the "data"
	 * extra. It is cached under the uid so upload can find its file through getCacheFile(uid), and
	 * mDisplayBitmap is left unchanged until the server accepts it.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			mTempBitmap = (Bitmap) bundle.get("data");
			userHeadPhoto.setImageBitmap(mTempBitmap);
			BitmapManager.getInstance().cache(PageExtra.getUid(), mTempBitmap,
					context);
			upload();
		} else {
			userHeadPhoto.setImageBitmap(mDisplayBitmap);
		}
	}

	/** 打开照相机 */
	private void camera() {
		// Any earlier capture is removed so that onActivityResult sees a file only if this capture
		// wrote it.
		if (tempFile != null && tempFile.exists()) {
			AppUtil.deleteFile(tempFile.getAbsolutePath());
		}
		tempFile = new File(Environment.getExternalStorageDirectory(),
				"default.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the image to tempFile instead of returning it, which
		// is why the CAMERA branch checks the file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, CAMERA);
		hidePhotoDialog();
	}

	/** 打开本地图片 */
	private void local() {
		// ACTION_PICK over external images returns the chosen URI in the result data.
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, LOCAL);
		hidePhotoDialog();
	}

	/** 隐藏dialog */
	private void hidePhotoDialog() {
		if (photoDialog != null && photoDialog.isShowing())
			photoDialog.dismiss();
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 *            被裁剪的图片的全路径
	 * @param height
	 *            保存文件的高
	 */
	private void startPhotoZoom(Uri uri, int height) {
		// The crop asks for a 1:1 aspect at height by height pixels, 160 by 160 here. return-data
		// makes the bitmap come back in the extras that setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", height);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@SuppressWarnings("unused")
	private void startShow(Uri uri, int height) {
		BitmapManager.getInstance().resize(height, height);
		mTempBitmap = BitmapManager.getInstance().scaleAndCache(PageExtra.getUid(),
				uri, context);
		if (mTempBitmap != null) {
			userHeadPhoto.setImageBitmap(mTempBitmap);
			upload();
		} else {
			userHeadPhoto.setImageBitmap(mDisplayBitmap);
		}

	}

	// 上传头像
	private void upload() {
		// Works in two stages: UploadTask sends the cached file and reports a URL, then a Volley
		// UploadRequest tells the member API to use that URL. mUploadListener handles that reply.
		if (NetUtil.detectAvailable(context)) {
			String imagePath = BitmapManager.getInstance()
					.getCacheFile(PageExtra.getUid(), context).toString();
			new UploadTask(new UploadTask.UploadCallBack() {

				@Override
				public void onSucess(String url) {
					// Must be set before getRequestUrl runs, since both the signature and the
					// imgurl parameter read mImageUrl.
					mImageUrl = url;
					Preference.getInstance().writeImageUrl(
							PageExtra.getUid(), mImageUrl);
					BaseApplication.getInstance().getRequestQueue()
							.add(new UploadRequest(getRequestUrl(),
									mUploadListener, mUploadErr));
				}

				@Override
				public void onFail() {
					// On upload failure the view goes back to the last confirmed bitmap.
					MyToast.show(context, "上传头像失败");
					userHeadPhoto.setImageBitmap(mDisplayBitmap);
				}
			}).execute(imagePath);
		} else {
			MyToast.show(context, "当前网络不可用 请检查您的网络连接");
		}
	}

	public String getRequestUrl() {

		// Signs the request: pkey is the MD5 of uid, image URL, time and personal_key joined in
		// that order. For example, uid 42, URL u, time t and key k hash the text "42utk". The
		// personal key itself is never sent.
		Properties p = BaseConfig.getInstance().getConfig();
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		@SuppressWarnings("unused")
		String platForm = p.getProperty("platformsource");
		String uid = PageExtra.getUid();
		String personkey = p.getProperty("personal_key");
		String key = MD5.getMD5(uid + mImageUrl + time + personkey);

		params.put("pkey", key);
		params.put("time", time);
		params.put("uid", uid);
		params.put("imgurl", mImageUrl);

		// The member API base comes from the config properties; the fixed path is appended to it.
		String api = p.getProperty("memberapi")
				+ "/mobile/member/updteUserInfo.shtm";
		return getRequestUrl(api, params);
	}

	/**
	 * Appends each entry as an encoded query parameter. HashMap order leaves the parameter order
	 * unspecified. A null url or params returns url unchanged.
	 */
	public String getRequestUrl(String url, Map<String, String> params) {
		if (url != null && params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> item : params.entrySet()) {
				builder.appendQueryParameter(item.getKey(), item.getValue());
			}
			url = builder.toString();
		}
		return url;
	}

	/**
	 * Only the exact reply "1" counts as success. On success the candidate becomes the display
	 * bitmap and is cached under the new URL, so updateView later finds it.
	 */
	private com.android.volley.Response.Listener<String> mUploadListener = new com.android.volley.Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			if ("1".equals(response)) {
				// 保存到本地
				mDisplayBitmap = mTempBitmap;
				userHeadPhoto.setImageBitmap(mDisplayBitmap);
				Preference.getInstance().writeImageUrl(PageExtra.getUid(),
						mImageUrl);
				BitmapManager.getInstance().cache(mImageUrl, mDisplayBitmap,
						context);
				Logger.d(TAG, "个人头像修改成功");
				MyToast.show(context, "个人头像修改成功");
			} else {
				MyToast.show(context, "个人头像修改失败 请重试");
				Logger.d(TAG, "个人头像修改失败 请重试");
			}
		}
	};
	/**
	 * Log tag used by this fragment's debug messages.
	 */
	String TAG = "BookShelfLeftFragment";

	private com.android.volley.Response.ErrorListener mUploadErr = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Logs the Volley message when there is one, then reports the failure to the user.
			if (error != null && error.getMessage() != null) {
				Logger.d("BookShelfLeftFragment", error.getMessage());
			}
			MyToast.show(context, "个人头像修改失败 请重试");
			Logger.d(TAG, "个人头像修改失败 请重试 onerror");
		}
	};
	boolean isNotLogin = false;

	/**
	 * 显示未读答疑消息总数目
	 */
	public void showImageFaq() {
		// 未登录时隐藏
		if (!PageExtra.isLogin()) {
			faq_answer_number.setVisibility(View.GONE);
		} else {
			// The count is stored as text and parsed. Above 99 it shows "99+"; for example, 120
			// shows "99+" and 7 shows "7", while zero or less hides the badge.
			String spCount = FaqPreference.readAnswerCountBook(context
					.getApplicationContext(), "faq_all_answer_count");
			int spCountI = Integer.parseInt(spCount);
			if (spCountI > 0) {
				if (spCountI > 99) {
					faq_answer_number.setText(String
							.valueOf("99+"));
				} else {
					faq_answer_number.setText(String.valueOf(spCountI));
				}
				faq_answer_number.setVisibility(View.VISIBLE);
			} else {
				faq_answer_number.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示未读消息的条目，如果没有则不显示
	 */
	private void showMsgCount() {
		// The count comes from the message store each time the panel resumes.
		int pushNum = msgService.selectPushMsgsCount();
		if (pushNum > 0) {
			hasMsg.setVisibility(View.VISIBLE);
		} else {
			hasMsg.setVisibility(View.GONE);
		}
	}

	/**
	 * The pause, stop and destroy overrides only log the lifecycle step.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
	}
}
