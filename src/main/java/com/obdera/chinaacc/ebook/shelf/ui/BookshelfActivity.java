/*
 * Shows the signed-in user's bookshelf as a pull-to-refresh list and drives each book's download,
 * reading, purchase and delete actions. At start it lists free books from the local store. On
 * resume it either reloads the shelf from the database or, after login, asks the member API for
 * the user's ordered books and then for their download addresses, hands both results to worker
 * threads, and redraws once the handler gets SHELFLIST. A broadcast receiver keeps the in-memory
 * `bookList` load states and sizes in step with the downloader. An optional daily banner offers to
 * re-run wrong exam questions; its background thread fills `questions` and posts message 233 so
 * the handler can start the exam screen.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.exam.core.GetAllQuesInfo;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.db.ExamQuesTypeService;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.ui.ExamDoQuesAct;
import com.obdera.chinaacc.ebook.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.push.service.MsgService;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.shelf.adapter.BookshelfAdapter;
import com.obdera.chinaacc.ebook.shelf.dialog.AddDialog;
import com.obdera.chinaacc.ebook.shelf.dialog.BookDialog;
import com.obdera.chinaacc.ebook.shelf.download.DownloadQueueManager;
import com.obdera.chinaacc.ebook.shelf.download.DownloadService;
import com.obdera.chinaacc.ebook.shelf.download.Downloader;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.entity.BookClose;
import com.obdera.chinaacc.ebook.shelf.entity.CloseBookPopupWindow;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.task.DownLoadPathRequest;
import com.obdera.chinaacc.ebook.shopping.thread.DownLoadBookThrad;
import com.obdera.chinaacc.ebook.shopping.ui.BookDetailsActivity;
import com.obdera.chinaacc.ebook.shopping.ui.BookListActivity;
import com.obdera.chinaacc.ebook.shopping.ui.BookShopActivity;
import com.obdera.chinaacc.ebook.shopping.util.ShoppingUtil;
import com.obdera.chinaacc.ebook.view.animalistview.AnimationAdapter;
import com.obdera.chinaacc.ebook.view.animalistview.SwingRightInAnimationAdapter;
import com.obdera.chinaacc.ebook.view.dialog.Effectstype;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;
import com.obdera.chinaacc.ebook.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cwarepackage.download.model.DownloadBroadcastCMDConstants;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that owns the shelf list, its adapter, the download receiver and the exam-review
 * banner; most state is shared through fields, so handler messages, receiver callbacks and worker
 * threads all read the same `bookList`, `book` and `questions`.
 */
@SuppressLint("ValidFragment")
public class BookshelfActivity extends Fragment implements View.OnClickListener {

	private FrameLayout root;

	private BookshelfAdapter bookshelfAdapter;

	private CloseBookPopupWindow closeBookPopu;

	/**
	 * Handler message code that shows the "please go online" toast.
	 */
	private static final int ONLINE_OFF = 1;

	private Context context;

	private Downloader download;

	private BookshelfService shelfService;

	private DownloadReceiver receiver;

	private ReadDBHelper readDb;

	private DownloadService downloadService;

	private MsgService msgService;

	/** book是全局的 */
	private Book book;

	/**
	 * Current shelf contents; replaced wholesale by `fillData`/`fillData1` and mutated in place by
	 * the receiver and download methods, so the adapter and this list must stay the same objects
	 * between refreshes.
	 */
	private List<Book> bookList;

	private List<BookClose> closeList;

	private XListView bookshelfList;

	private Button backButton;

	private Button actionButton;

	private IntentFilter filter;

	private ImageView iv_loading;

	private TextView tv_loading_text;

	private ImageView pushImage;
	
	Animation addAnimation ;

	NiftyDialogBuilder dialogBuilder;

	private LinearLayout ll_progress;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment; worker threads and the receiver post here so list and dialog
	 * changes happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.SHELFLIST:
				updateShelfList();
				bookshelfList.hiddenProgressTitle();
				hideZBDialog();
				break;
			case Config.DOWNLOAD_INFO_SUCCESS:
				fillData();
				break;
			case ONLINE_OFF:
				AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
				break;
			// Posted by `startExam`/`startLastExam` once their thread has stored `questions`; the
			// field must be set before this runs, because it is read here without a lock.
			case 233:
				Intent intent = new Intent(context, ExamDoQuesAct.class);
				intent.putExtra("questions", questions);
				startActivity(intent);
				// The loading overlay stays up for two more seconds while the exam screen opens,
				// then is hidden; `onDestroy` clears this pending callback.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						hideZBDialog();
					}
				}, 2000);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Only dialog id 9 is acted on; it opens the book shop.
	 */
	AddDialog.AddBookDialogcallback addDialogcallBack = new AddDialog.AddBookDialogcallback() {

		@Override
		public void dialogdo(int dialogidss) {
			if (9 == dialogidss) {
				Intent intent = new Intent(context, BookShopActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Acts on the book last passed to `startLongClick`: id 10 opens the detail page with list
	 * number forced to "1", id 11 starts a purchase, and id 12 asks to confirm deletion.
	 */
	BookDialog.BookDialogcallback bookDialogcallBack = new BookDialog.BookDialogcallback() {

		@Override
		public void dialogdo(int bookidss) {
			if (10 == bookidss) {
				Intent intent = new Intent(context, BookDetailsActivity.class);
				book.setListNum("1");
				intent.putExtra("book", book);
				startActivity(intent);
			}

			// A book already bought only gets a toast; otherwise a login is required before the
			// book goes into the cart and the purchase screen opens.
			if (11 == bookidss) {
				if (1 == book.getIsBuy()) {
					AppUtil.showToast(context, R.drawable.tips_smile, R.string.book_shoping_success);
				} else {
					if (!PageExtra.isLogin()) {
						AppUtil.showToast(context, R.drawable.tips_smile, R.string.book_shoping_login);
						return;
					}
					ShoppingUtil
							.addBookCar(context, book.getBookId(), book.getBookName(), book.getBookPrice(),
									book.getBookInitPrice(), book.getBookUrl());
					Intent intent = new Intent(context, ReadBuyActivity.class);
					intent.putExtra("bookid", book.getBookId());
					startActivity(intent);
				}

			}

			if (12 == bookidss) {
				sureDelete();
			}

		}
	};
	View view;

	MainActivity activity;

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Public no-argument constructor so the framework can recreate the fragment;
	 * `onActivityCreated` then fills in `context` and `activity`.
	 */
	public BookshelfActivity() {

	}

	/**
	 * The given context must be a `MainActivity`, or the cast throws `ClassCastException`.
	 */
	public BookshelfActivity(Context mContext) {
		this.activity = (MainActivity) mContext;
		this.context = mContext;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d(TAG, "onActivityCreated");
		// Covers the no-argument-constructor path, where neither field was set.
		if (context == null) {
			this.context = ModelApplication.getAppContext();
		}
		if (activity == null) {
			this.activity = (MainActivity) getActivity();
		}
		// If the animation cannot load, `addAnimation` stays null and the banner is shown without
		// animating.
		try {
		addAnimation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The order matters: `init` creates the services, `findViews` needs the inflated `view`,
		// and `fillData1` needs both the service and the list view. The receiver is registered
		// last, once `download` and `bookshelfAdapter` exist.
		init();
		findViews();
		setListeners();
		fillData1();
		popupWindow();
		registerDownloadRecevier();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		view = inflater.inflate(R.layout.activity_bookshelf_main, container, false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	private void showCleanDrawbackView() {
		// Shows the banner at most once a day and only for a signed-in user: the stored last-show
		// date is compared with today's date as yyyy-MM-dd text.
		String lastDateStr = Preference.getInstance().readLastShowTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		boolean todayDraw = lastDateStr.equals(sdf.format(new Date()));
		String uid = Preference.getInstance().readUID();
		if (todayDraw || "".equals(uid)) {
			return;
		}
		all_mis_cnt = ems.getMyQuesNum(1, Preference.getInstance().readUID(), 0);
		last_mis_cnt = ems.getLastMyQuesNum(1, Preference.getInstance().readUID(), 0);
		String last_mis_time = ems.getLastMisTime(uid);
		// Keeps only the first 10 characters, the yyyy-MM-dd date, so it can be compared with the
		// `sdf` format of today.
		if (last_mis_time != null && last_mis_time.length() >= 10) {
			last_mis_time = last_mis_time.substring(0, 10);
		}
		// Skips when there are no mistakes, or when the latest mistake was made today; `&&` binds
		// tighter than `||`, so either case returns.
		if (all_mis_cnt == 0 && last_mis_cnt == 0 || sdf.format(new Date()).equals(last_mis_time)) {
			return;
		}
		// Reuses an existing banner view; `hideExamCleanDrawbackView` nulls it, so the next show
		// inflates a fresh one.
		if (tipView == null) {
			tipView = View.inflate(context, R.layout.view_exam, null);
		}
		// An empty mistake time is shown as a placeholder word instead of a date.
		if ("".equals(last_mis_time)) {
			last_mis_time = "之前";
		} else {
			last_mis_time = last_mis_time.substring(0, 10);
		}
		TextView exam_clean_info = (TextView) tipView.findViewById(R.id.exam_clean_info);
		Resources res = this.getResources();
		String tip = String.format(res.getString(R.string.view_exam_toast), last_mis_time,
				Integer.valueOf(last_mis_cnt), Integer.valueOf(all_mis_cnt));

		SpannableStringBuilder style = new SpannableStringBuilder(tip);
		// Red spans are placed between marker characters found in the formatted resource text, so
		// that string must contain them in this order for the bounds to be valid.
		style.setSpan(new ForegroundColorSpan(Color.RED), tip.indexOf("有") + 1, tip.indexOf("道"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.RED), tip.indexOf("洞") + 1, tip.lastIndexOf("道"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		exam_clean_info.setText(style);

		Button exam_clean_all = (Button) tipView.findViewById(R.id.exam_clean_all);
		Button exam_clean_last = (Button) tipView.findViewById(R.id.exam_clean_last);
		ImageView exam_clean_close = (ImageView) tipView.findViewById(R.id.exam_clean_close);
		LinearLayout exam_tip_view = (LinearLayout) tipView.findViewById(R.id.exam_tip_view);

		exam_clean_all.setOnClickListener(this);
		exam_clean_last.setOnClickListener(this);
		exam_clean_close.setOnClickListener(this);
		root.addView(tipView);
		if (addAnimation != null) {
			exam_tip_view.startAnimation(addAnimation);
		}
		// Recording today's date here is what limits the banner to once per day.
		Preference.getInstance().writeLastShowTime(new Date());
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.e("main", "onResume");
		// Reloads only when the host reports tab 1 as current, or when the host is not yet known.
		if (activity == null || activity.getCurrentTag() == 1) {
			if (activity == null) {
				this.activity = (MainActivity) getActivity();
			}
			gainBookData();
			showPushImage();
		}
	}

	/**
	 * Pull-to-refresh always goes to the network with the small header progress (`fillNet(true)`);
	 * the back button toggles the host's menu and the action button opens the book list.
	 */
	private void setListeners() {
		/** 加入刷新监听不用滚动条 */
		bookshelfList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Logger.e("main", "onRefresh");
				fillNet(true);
			}

			@Override
			public void onLoadMore() {
			}
		}, 500);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.toggle();
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BookListActivity.class);
				startActivity(intent);
			}
		});
	}

	private void findViews() {
		root = (FrameLayout) view.findViewById(R.id.root);
		backButton = (Button) view.findViewById(R.id.settingButton);
		actionButton = (Button) view.findViewById(R.id.shoppingButton);
		bookshelfList = (XListView) view.findViewById(R.id.bookshelf_list);
		pushImage = (ImageView) view.findViewById(R.id.pushimage);
		// Pull-down refresh is on and load-more is off, so `onLoadMore` is never expected to do
		// work.
		bookshelfList.setPullRefreshEnable(true);
		bookshelfList.setPullLoadEnable(false);

		ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
		iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
		tv_loading_text = (TextView) view.findViewById(R.id.tv_loading_text);

	}

	/**
	 * Creates the per-fragment services and empty lists; `Downloader` and `GetAllQuesInfo` come
	 * from `getInstance`, so their state outlives this fragment.
	 */
	private void init() {
		Logger.i("wb", Thread.currentThread().getId() + "-----------");
		downloadService = new DownloadService(context);
		shelfService = new BookshelfService(context);
		msgService = new MsgService(context);
		bookList = new ArrayList<Book>();
		closeList = new ArrayList<BookClose>();
		readDb = new ReadDBHelper();
		download = Downloader.getInstance(context, downloadService);
		ems = new ExamMyQuesService(context);
		info = GetAllQuesInfo.getInstance();
	}

	/**
	 * The user-data flag is cleared after one network fetch, so later resumes read only the local
	 * database until something sets it again.
	 */
	private void gainBookData() {
		if (PageExtra.isLogin() && PageExtra.isUserData()) {
			fillNet(false);
			PageExtra.setUserData(false);
		} else {
			fillData();
		}
	}

	/**
	 * `isHidden` chooses the indicator: true uses the list header (pull-to-refresh), false uses
	 * the full loading overlay. Without usable network, or on a WAP connection, it falls back to
	 * local data and shows a toast.
	 */
	private void fillNet(boolean isHidden) {
		Logger.e("main", "fillNet");
		if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			if (isHidden) {
				bookshelfList.showProgressTitle();
			} else {
				showZBDialog();
			}
			startUserDate();
		} else {
			fillData();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * Reloads the shelf and the close-book records for the current uid, shows the close-book popup
	 * if needed, then posts SHELFLIST so the redraw and hiding of progress happen on the handler.
	 */
	private void fillData() {
		Logger.e("main", "fillData");
		bookList = shelfService.selectBookShelf(PageExtra.getUid());
		closeList = shelfService.selectCloseBookTime(PageExtra.getUid());
		popupWindow();
		handler.sendEmptyMessage(Config.SHELFLIST);
	}

	/**
	 * Initial fill with free books only, drawn right away instead of through the handler.
	 */
	private void fillData1() {
		bookList = shelfService.selectBookShelfFree();
		updateShelfList();
	}

	/**
	 * The adapter is created once and wrapped in a swing-in animation adapter; after that, each
	 * refresh passes the new list to the same adapter.
	 */
	private void updateShelfList() {
		if (bookshelfAdapter == null) {
			bookshelfAdapter = new BookshelfAdapter(context, bookList, this);
			AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(bookshelfAdapter);
			animAdapter.setAbsListView(bookshelfList);
			bookshelfList.setAdapter(animAdapter);
		} else {
			bookshelfAdapter.notifyDataSetChanged(bookList);
		}

		// The exam banner is only considered when the shelf has at least one book.
		if (bookList != null && bookList.size() != 0)
			showCleanDrawbackView();
	}

	/**
	 * Called by the adapter on tap. Load states follow the logs below: 0 not downloaded, 1
	 * downloaded, 2 downloading, 4 paused; any other state does nothing.
	 */
	public void startClick(Book book) {

		// A non-empty list number other than "1" blocks the tap with a toast.
		if (!StringUtil.isEmpty(book.getListNum()) && !"1".equals(book.getListNum())) {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.book_shelf_click_taocan);
		} else {
			// A book whose `getBookOos` value is 1 and that has no download record cannot be
			// opened.
			if (book != null && "1".equals(String.valueOf(book.getBookOos()))) {
				if (book.getDownLoadBook() == null) {
					AppUtil.showToast(context, R.drawable.tips_smile, R.string.book_not_read);
					return;
				}
			}

			boolean isBuy = book.getIsBuy() == 1;
			// Bought books go by download state: tapping a downloading book pauses it, and tapping
			// a paused one resumes it.
			if (book.getDownLoadBook() != null && isBuy) {
				switch (book.getDownLoadBook().getLoadState()) {
				case 0:
					Logger.e("main", "没有下载");
					downloadState(book.getBookId());
					break;
				case 1:
					Logger.e("main", "图书已经下载完成 点击进入阅读界面");
					statreRead(book.getBookId(), book.getBookName(), isBuy);
					break;
				case 4:
					Logger.e("main", "继续下载");
					downloadContinue(book.getBookId());
					break;
				case 2:
					Logger.e("main", "下载中");
					downloadPause(book.getBookId());
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.bookshelf_pause);
					break;
				}
			} else if (book.getDownLoadBook() == null && isBuy) {
				Toast.makeText(context, "图书无法下载 请联系客服", Toast.LENGTH_LONG).show();
			} else {
				// Books not bought open the reader at once with `isBuy` false.
				statreRead(book.getBookId(), book.getBookName(), isBuy);
			}

		}
	}

	public void addBook() {
		Intent intent = new Intent(context, BookShopActivity.class);
		startActivity(intent);
	}

	/**
	 * Stores the pressed book in the shared `book` field, which the dialog callback, `sureDelete`
	 * and `deleteFolder` all read later.
	 */
	public void startLongClick(Book _book) {
		book = _book;
		BookDialog bookDialog = new BookDialog(context, book.getBookName(), book.getIsBuy());
		bookDialog.setDialogCallback(bookDialogcallBack);
		bookDialog.show();
	}

	/**
	 * Asks for confirmation before deleting the book held in the `book` field; button 1 just
	 * dismisses the dialog.
	 */
	protected void sureDelete() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);

		dialogBuilder.withBackGroundImage(R.drawable.dialog_bg).withTitle("删除提示").withTitleColor(Color.BLACK)
				.withMessage("删除后 书籍相关的高亮笔记等数据也会被清除 确定删除吗?").withMessageColor("#50A0B8")
				.withIcon(context.getResources().getDrawable(R.drawable.notify_dialog)).isCancelableOnTouchOutside(false)
				.withDuration(500).withEffect(Effectstype.SlideBottom).withButton2Text("确定").withButton1Text("取消")
				.setButton1Click(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NiftyDialogBuilder.getInstance(context).dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {

					// On confirm the shelf record is marked first and downloads are stopped before
					// the files go. `deleteFolder` then clears download state, reading data and
					// the folder on a background thread, and `fillData` reloads the shelf from the
					// database.
					@Override
					public void onClick(View v) {
						/** 假删除 */
						shelfService.changBookDownLoad(book.getBookId(), PageExtra.getUid());
						/** 停止下载 */
						if (book.getDownLoadBook() != null) {
							// Every active download is cancelled, not just this book's.
							download.cancelAllDownload();
							downloadPause(book.getBookId());
						}
						download.deleteDownloadFile(book.getDownLoadBook());
						/** 删除书籍映射 */
						deleteFolder();
						fillData();
						NiftyDialogBuilder.getInstance(context).dismiss();
					}
				}).show();

	}

	/**
	 * The preference value must be an integer string, since `parseInt` throws otherwise. The badge
	 * shows if there are stored push messages or a positive answer count.
	 */
	private void showPushImage() {
		int spCountI = Integer.parseInt(FaqPreference.readAnswerCountBook(context.getApplicationContext(),
				"faq_all_answer_count"));
		if ((msgService.selectPushMsgsCount() > 0) || spCountI > 0) {
			pushImage.setVisibility(View.VISIBLE);
		} else {
			pushImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates a new popup each time there are close-book records, anchored to the bottom centre of
	 * the shelf view.
	 */
	private void popupWindow() {
		if (closeList != null && closeList.size() > 0) {
			View popupview = view.findViewById(R.id.bookshelf);
			closeBookPopu = new CloseBookPopupWindow(context, closeList, PageExtra.getUid());
			closeBookPopu.showAtLocation(popupview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}

	/**
	 * First network step: asks for the user's ordered books, signing the request with an MD5 of
	 * uid + time + person key and sending the same time value so the server can check it.
	 */
	private void startUserDate() {
		if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			String ptime = DateUtil.getString(new Date());
			// The time string and uid must be exactly the ones placed in `map`, or the signature
			// will not match.
			String pkey = MD5.getMD5(PageExtra.getUid() + ptime + PathUtil.getPersonkey());

			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("uid", PageExtra.getUid());
			map.put("classIDs", Preference.getInstance().readMajorid());
			map.put("smallClassIDs", "");
			map.put("phoneType", "1");
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getUserOrderBook.shtm",
					map);

			BaseApplication.getInstance().getRequestQueue()
					.add(new BookShelfRequest(url, userBookSuccessListener, userBookErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * On a non-empty list, a `BookThread` gets the handler to post back through, and the ids of
	 * bought books are joined for the second request; an empty or null list just reloads local
	 * data.
	 */
	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {

		@Override
		public void onResponse(List<Book> books) {
			Logger.e("main", "userBookSuccessListener");
			// For example, bought books 12 and 34 give "12,34,", which `startUserUrl` trims to
			// "12,34".
			if (books != null && books.size() > 0) {
				new Thread(new BookThread(context, handler, books, PageExtra.getUid(), "BookshelfActivity")).start();
				StringBuilder bookids = new StringBuilder();
				for (Book book : books) {
					if (1 == book.getIsBuy()) {
						bookids.append(book.getBookId()).append(",");
					}
					Logger.i("BookShelfTag", "book " + book.getBookId() + " url = " + book.getBookUrl());
				}
				startUserUrl(bookids.toString());
			} else {
				fillData();
			}

		}
	};

	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.e("main", "userBookErrorListener");
			AppUtil.showToast(context, R.drawable.tips_error, R.string.book_info_error);
			fillData();
		}
	};

	/**
	 * Drops the trailing comma; an empty string, meaning nothing was bought, skips the address
	 * request and reloads local data.
	 */
	private void startUserUrl(String bookids) {
		Logger.e("main", "bookids::" + bookids);
		if (!StringUtil.isEmpty(bookids) && bookids.endsWith(",")) {
			downLoadBook(bookids.substring(0, bookids.length() - 1));
		} else {
			fillData();
		}
	}

	/**
	 * Second network step: fetches download addresses for the comma-separated ids, signing uid +
	 * ids + time + person key with `getMD5Asp`.
	 */
	private void downLoadBook(String bookids) {
		if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			String uid = PageExtra.getUid();
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5Asp(uid + bookids + ptime + PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("uid", uid);
			map.put("ebookIDs", bookids);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getdownEbookURL.shtm",
					map);

			BaseApplication.getInstance().getRequestQueue()
					.add(new DownLoadPathRequest(url, pathSuccessListener, pathErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * A non-empty address list goes to `DownLoadBookThrad` with the handler; an empty one shows a
	 * download-fault toast and reloads local data.
	 */
	Response.Listener<List<DownLoadBook>> pathSuccessListener = new Response.Listener<List<DownLoadBook>>() {

		@Override
		public void onResponse(List<DownLoadBook> downLoadBooks) {
			Logger.e("main", "pathSuccessListener");
			if (downLoadBooks != null && downLoadBooks.size() > 0) {
				new Thread(new DownLoadBookThrad(context, handler, downLoadBooks, PageExtra.getUid())).start();
			}else{
				AppUtil.showToast(context, R.drawable.tips_error, R.string.book_download_fault);
				fillData();
			}
		}
	};

	Response.ErrorListener pathErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.e("main", "pathErrorListener");
			AppUtil.showToast(context, R.drawable.tips_error, R.string.book_download_fault);
			fillData();
		}
	};

	/**
	 * Runs off the main thread and reads the shared `book` field when the thread runs, so it acts
	 * on whichever book was last selected at that moment.
	 */
	private void deleteFolder() {
		new Thread() {
			@Override
			public void run() {
				BookshelfService b = new BookshelfService(context);
				b.resetBookDownLoadState(book.getBookId());
				readDb.deleteReadInfo(PageExtra.getUid(), book.getBookId());
				AppUtil.delFolder(book);
			}
		}.start();
	}

	/**
	 * Shows the full-screen loading overlay with an icon that spins one turn per second, repeating
	 * until `hideZBDialog` clears it.
	 */
	private void showZBDialog() {
		ll_progress.setVisibility(View.VISIBLE);
		tv_loading_text.setText("正在加载中...");
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(1000);// 一秒旋转一周
		ra.setInterpolator(new LinearInterpolator());// 匀速旋转
		ra.setRepeatCount(Integer.MAX_VALUE);// 循环
		iv_loading.startAnimation(ra);
	}

	private void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	boolean isRgisterDownRecevier;

	/**
	 * Listens for downloader broadcasts; `cmd` chooses the event, and every event that changes
	 * state updates `bookList` and then posts SHELFLIST to redraw.
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing `cmd` gives -1, which matches no case and is ignored.
			final int cmd = intent.getIntExtra("cmd", -1);// 0是全部暂停
			final String bookid = intent.getStringExtra("bookid");
			final int percent = intent.getIntExtra("percent", 0);
			final int size = intent.getIntExtra("size", 0);
			final int downloadSize = intent.getIntExtra("downloadSize", 0);
			switch (cmd) {
			// Progress events update the adapter's percent and the stored sizes, without a full
			// redraw.
			case DownloadBroadcastCMDConstants.DOWNLOADING: // 下载进度更新
				bookshelfAdapter.setCruProgress(bookid, percent);
				changeBookList(bookid, 2, downloadSize, size);
				break;
			case DownloadBroadcastCMDConstants.UPZIPING:
				Logger.e("main", "DownloadBroadcastCMDConstants::解压中");
				break;
			// A finished book leaves the active-download list and is marked state 1 (downloaded).
			case DownloadBroadcastCMDConstants.COMPLETED:
				Logger.e("main", "DownloadBroadcastCMDConstants::下载完成");
				download.removeDownloadings(bookid);
				changeBookList(bookid, 1);
				handler.sendEmptyMessage(Config.SHELFLIST);
				break;
			// On failure the current queue is paused. If nothing was received yet, the book goes
			// back to state 0 and its stored state is reset; otherwise it is marked 4 so it can be
			// resumed.
			case DownloadBroadcastCMDConstants.ERROR:
				Logger.e(TAG, "DownloadBroadcastCMDConstants::下载失败");
				try {
					download.pauseDownload("", DownloadQueueManager.getCurrentQueue());
					// For example, a failure at 0 bytes restarts from scratch, while one at 5000
					// bytes keeps the partial file for `downloadContinue`.
					if (downloadSize == 0) {
						changeBookList(bookid, 0);
						new BookshelfService(context).resetBookDownLoadState(bookid);
					} else {
						changeBookList(bookid, 4);
					}
					download.removeDownloadings(bookid);
					handler.sendEmptyMessage(Config.SHELFLIST);
					AppUtil.showToast(context, R.drawable.tips_error, R.string.service_error);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A failed unzip resets the book to state 0 and deletes the downloaded file, so the
			// next tap starts a fresh download.
			case DownloadBroadcastCMDConstants.UPZIPERROR:
				Logger.e("main", "DownloadBroadcastCMDConstants::文件解压失败");
				changeBookList(bookid, 0);

				BookshelfActivity.this.download.deleteDownloadFile(deleteBook(bookid));
				new BookshelfService(context).resetBookDownLoadState(bookid);

				download.removeDownloadings(bookid);
				handler.sendEmptyMessage(Config.SHELFLIST);
				break;
			// `pauseAllDownloadOnReceiver` reads the active-download list, so it must run before
			// `clearDownlonding` empties it.
			case DownloadBroadcastCMDConstants.CANCEL:
				pauseAllDownloadOnReceiver();
				download.clearDownlonding();
				break; // 全部暂停
			}
		}
	}

	/**
	 * The receiver and filter are created once; registering again after the first time throws
	 * `IllegalArgumentException`, which is ignored, and `onDestroy` unregisters.
	 */
	private void registerDownloadRecevier() {
		if (receiver == null) {
			receiver = new DownloadReceiver();
			filter = new IntentFilter();
			filter.addAction("com.obdera.frame.downloadUpdate");
		}
		try {
			activity.registerReceiver(receiver, filter);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Sets the load state on every matching book; empty input or an empty list returns at once,
	 * and any exception, such as a book with no download record, is caught and logged.
	 */
	private void changeBookList(String bookid, int state) {
		try {
			if (StringUtil.isEmpty(bookid) || bookList == null || bookList.isEmpty()) {
				return;
			}
			for (Book book : bookList) {
				if (bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setLoadState(state);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates only the downloaded and total sizes of matching books; the load state is left as it
	 * is.
	 */
	private void changeBookList(String bookid, int state, int downloadsize, int filesize) {
		try {
			if (StringUtil.isEmpty(bookid) || bookList == null || bookList.isEmpty()) {
				return;
			}
			for (Book book : bookList) {
				if (bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setDownLoadSize(downloadsize);
					book.getDownLoadBook().setFileSize(filesize);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param bookid
	 */
	private void downloadState(String bookid) {
		// Marks the book downloading (2) before starting so the redraw shows the new state; the
		// offline toast is posted to the UI thread.
		if (NetUtil.detectAvailable(context)) {
			if (bookList == null || bookList.isEmpty()) {
				return;
			}
			for (Book book : bookList) {
				if (bookid != null && bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setLoadState(2);
					download.startDownload("", book.getDownLoadBook(), 0);
				}
			}
			handler.sendEmptyMessage(Config.SHELFLIST);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
				}
			});
		}
	}

	/**
	 * 暂停下载
	 * 
	 * @param bookid
	 */
	private void downloadPause(String bookid) {
		// Marks the matching book paused (4), stops it, and posts a redraw for each match.
		if (NetUtil.detectAvailable(context)) {
			if (bookList == null || bookList.isEmpty()) {
				return;
			}
			for (Book book : bookList) {
				if (bookid != null && bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setLoadState(4);
					download.pauseDownload("", book.getDownLoadBook());
					handler.sendEmptyMessage(Config.SHELFLIST);
				}
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
				}
			});
		}
	}

	/**
	 * 继续下载
	 * 
	 * @param bookid
	 */
	private void downloadContinue(String bookid) {
		// Same flow as `downloadState`, but resumes the existing partial download instead of
		// starting from byte 0.
		if (NetUtil.detectAvailable(context)) {
			if (bookList == null || bookList.isEmpty()) {
				return;
			}
			for (Book book : bookList) {
				if (bookid != null && bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setLoadState(2);
					download.continueDownload("", book.getDownLoadBook(), 0);
				}
			}
			handler.sendEmptyMessage(Config.SHELFLIST);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
				}
			});
		}
	}

	/**
	 * Marks every book the downloader reports as active as paused (4), then redraws once.
	 */
	private void pauseAllDownloadOnReceiver() {
		for (String id : download.getDownloadings()) {
			changeBookList(id, 4);
		}
		handler.sendEmptyMessage(Config.SHELFLIST);
	}

	/**
	 * Resets the first matching book to state 0 and returns its download record; returns null when
	 * no book matches or the id is empty.
	 */
	private DownLoadBook deleteBook(String bookid) {
		DownLoadBook downLoadBook = null;
		if (!StringUtil.isEmpty(bookid) && !bookList.isEmpty()) {
			for (Book book : bookList) {
				if (bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setLoadState(0);
					downLoadBook = book.getDownLoadBook();
					break;
				}
			}
		}
		return downLoadBook;
	}

	/**
	 * Opens the reader with id, name and purchase flag, then updates the book's time on the shelf.
	 */
	public void statreRead(String bookid, String bookname, boolean bookisBuy) {
		Intent intent = new Intent(context, ReadActivity.class);
		intent.putExtra("bookId", bookid);
		intent.putExtra("isBuy", bookisBuy);
		intent.putExtra("bookName", bookname);
		startActivity(intent);
		shelfService.updateTime(bookid);
	}

	String TAG = "BookshelfActivity";
	int all_mis_cnt;
	int last_mis_cnt;

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause");
		if (activity.getCurrentTag() != 1) {
		}
	}

	/**
	 * Every banner button hides the banner; the "last" button starts an exam only when there were
	 * recent mistakes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exam_clean_close:
			hideExamCleanDrawbackView();
			break;
		case R.id.exam_clean_all:
			startExam();
			hideExamCleanDrawbackView();
			break;
		case R.id.exam_clean_last:
			// With no recent mistakes there is nothing to review, so only the banner closes.
			if (0 != last_mis_cnt) {
				startLastExam();
			}
			hideExamCleanDrawbackView();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads recent mistakes on a worker thread and hands them to the handler through the
	 * `questions` field and message 233.
	 */
	private void startLastExam() {
		showZBDialog();
		questions = null;
		new Thread(){
			@Override
			public void run() {
				questions = getLastQues();
				handler.sendEmptyMessage(233);
			};
		}.start();
	}
	private ArrayList<QuestionBean> getLastQues() {
		ArrayList<QuestionBean> lastMisQues = ems.getLastMisQues(Preference.getInstance().readUID());
		return lastMisQues;
	}
	/**
	 * Written by exam worker threads and read by the handler; `startExam`/`startLastExam` null it
	 * before each load.
	 */
	private ArrayList<QuestionBean> questions;
	/**
	 * Loads all mistake questions, sorted, on a worker thread, then posts message 233.
	 */
	private void startExam() {
		showZBDialog();
		questions = null;
		new Thread(){
			@Override
			public void run() {
				List<QuestionBean> allQues = getAllQues();
				questions = (ArrayList<QuestionBean>) allQues;
				handler.sendEmptyMessage(233);
			}
		}.start();

	}

	/**
	 * Relies on `sortQuestions` changing the list it is given in place, since its return value is
	 * not used here.
	 */
	private List<QuestionBean> getAllQues() {
		int quesType = 1;
		List<QuestionBean> questions = new ArrayList<QuestionBean>();
		List<QuestionBean> allMisQues = new ArrayList<QuestionBean>();
		List<QuestionBean> allFavQues = new ArrayList<QuestionBean>();
		// Uses the shared cache when it says all mistakes are loaded, and otherwise pages through
		// the database.
		if (info.isMisQuesNoMore) {
			allMisQues.addAll(info.mistakeQuestions);
		} else {
			allMisQues = getAllxxxQues(1);
		}

		if (info.isFavQuesNoMore) {
			allFavQues.addAll(info.collectQuestions);
		} else {
			allFavQues = getAllxxxQues(2);
		}
		// `quesType` is fixed at 1 here, so only the mistake list reaches the result.
		if (quesType == 2) {
			questions.addAll(allFavQues);
		} else if (quesType == 1) {
			questions.addAll(allMisQues);
		} else {
			// 拼装所有题
			questions.addAll(allMisQues);
			questions.addAll(allFavQues);
		}
		// For an empty list `sortQuestions` returns early and `questions` stays empty.
		sortQuestions(questions);
		return questions;
	}

	/**
	 * Splits the chosen ids into plain questions and children of compound questions. It rebuilds
	 * `questions` in place with the plain ones, builds the children separately, then sorts and
	 * numbers them all through `sortList`.
	 */
	private List<QuestionBean> sortQuestions(List<QuestionBean> questions) {
		if (questions == null || questions.size() == 0)
			return new ArrayList<QuestionBean>();
		ArrayList<String> questionIds = new ArrayList<String>();
		for (QuestionBean bean : questions) {
			questionIds.add(bean.questionId);
		}
		// 通过父id查相应的父子题，均放到最后
		ExamService es = new ExamService(context);
		// Finds parents of the chosen children, then all their children, kept only if they were
		// chosen; parents and those children are removed from the plain list.
		List<String> parentIds = es.getMemberParentIdsByChildIds(questionIds);
		List<String> childIds = es.getChildIdsByParentIds_member(parentIds);
		childIds.retainAll(questionIds); // 在选中部分再次选择
		questionIds.removeAll(parentIds);
		questionIds.removeAll(childIds);
		// questionIds中为非复合题
		int i, len = questionIds.size();
		ExamQuesTypeService eqts = new ExamQuesTypeService();
		questions.clear();
		String uid = Preference.getInstance().readUID();
		// Ids with no stored question are skipped; the loop index still goes up, so bean indexes
		// can have gaps.
		for (i = 0; i < len; i++) {
			Question q = es.getMemberQuestion(questionIds.get(i));
			if (q == null) {
				continue;
			}
			QuesType quesType = eqts.query(String.valueOf(q.getQuesTypeID()), q.getQuesViewType());
			QuestionBean bean = new QuestionBean(q, es, uid, i, quesType.getPaperTypeName(),true);
			questions.add(bean);
		}

		// 里面为复合题的子题，放到末尾
		ArrayList<QuestionBean> childQuestions = new ArrayList<QuestionBean>();
		QuestionBean bean;
		Question q;
		// Child bean indexes continue after the plain ones: with 3 plain and 2 children, the
		// children get 3 and 4.
		int len1 = childIds.size();
		for (i = len; i < len + len1; i++) {
			q = es.getMemberQuestion(childIds.get(i - len));
			if (q == null) {
				continue;
			}
			bean = new QuestionBean(q, es, uid, i, "阅读理解",true);
			childQuestions.add(bean);
		}
		// Numbers question-type groups in sorted order: types A, A, B give `quesTypeIndex` 1, 1,
		// 2; a type that comes back after another type gets a new number.
		int index = 0;
		String preIndex = "";
		List<QuestionBean> sortList = sortList(questions, childQuestions, es);
		for (QuestionBean questionBean : sortList) {
			if (!preIndex.equals(questionBean.questionType)) {
				index++;
				preIndex = questionBean.questionType;
			}
			questionBean.quesTypeIndex = index;
		}

		return sortList;
	}

	/**
	 * Sorts plain questions by ascending `getQuesType`, with the "综合题" label after others within
	 * type 4. It then gives sort positions and appends children grouped by parent, returning the
	 * same `questions` list.
	 */
	private static List<QuestionBean> sortList(List<QuestionBean> questions, List<QuestionBean> childQuestions,
			ExamService es) {
		// Equal types compare as 0, and `Collections.sort` is stable, so their existing order is
		// kept.
		Collections.sort(questions, new Comparator<QuestionBean>() {
			@Override
			public int compare(QuestionBean lhs, QuestionBean rhs) {
				int r = -1;
				if (lhs.getQuesType() == rhs.getQuesType()) {
					if (lhs.getQuesType() == 4) { // 当为复合题，综合题时放到最后
						boolean lIsRead = lhs.questionType.equals("综合题");
						boolean rIsRead = rhs.questionType.equals("综合题");
						if (lIsRead && !rIsRead) {
							r = 1;
						} else if (!lIsRead && rIsRead) {
							r = -1;
						} else {
							r = 0;
						}
					} else {
						r = 0;
					}
				} else if (lhs.getQuesType() >= rhs.getQuesType()) {
					r = 1;
				}
				return r;
			}
		});
		// Position is (i+1)*1000 + i: for example i=0 gives 1000 and i=2 gives 3002.
		int len = questions.size();
		for (int i = 0; i < len; i++) {
			questions.get(i).position = (i + 1) * 1000 + i;
		}
		String lastParentId = "";
		int mainIndex = len - 1;
		int subIndex = 1;
		int len1 = childQuestions.size();
		String currParentId;
		// Each new parent id moves `mainIndex` on and resets `subIndex`. With 3 plain questions,
		// the first child (i=3) gets 4000+3+0.01 = 4003.01 and a sibling at i=4 gets 5000+3+0.02 =
		// 5003.02.
		for (int i = len; i != len + len1; i++) {
			QuestionBean childQuestion = childQuestions.get(i - len);
			currParentId = es.getMemberParentIdByChildId(childQuestion.questionId);
			if (!lastParentId.equals(currParentId)) {
				mainIndex++;
				subIndex = 1;
				lastParentId = currParentId;
			} else {
				subIndex += 1;
			}
			childQuestion.position = (i + 1) * 1000 + mainIndex + subIndex * 0.01;
		}

		questions.addAll(childQuestions);
		return questions;
	}

	/**
	 * Reads pages of 20 (start 0 to end 19, then 20 to 39, and so on) until a page comes back null
	 * or empty.
	 */
	private List<QuestionBean> getAllxxxQues(int quesType) {
		int startIndex = 0;
		int endIndex = 19;
		boolean isNoMore = false;
		List<QuestionBean> questions = new ArrayList<QuestionBean>();
		List<QuestionBean> tempQuestions = new ArrayList<QuestionBean>();
		while (!isNoMore) {
			tempQuestions = ems.getMyQuestionsFromDB(Preference.getInstance().readUID(), startIndex, endIndex,
					quesType, 0);
			if (!isCollectionEmpty(tempQuestions)) {
				questions.addAll(tempQuestions);
				startIndex += 20;
				endIndex += 20;
			} else {
				isNoMore = true;
			}
		}
		return questions;
	}

	private boolean isCollectionEmpty(@SuppressWarnings("rawtypes") Collection c) {
		return c == null || c.isEmpty();
	}

	private ExamMyQuesService ems;
	private View tipView;
	private GetAllQuesInfo info;

	/**
	 * Returns true only when a banner was actually removed, and clears the reference so it can be
	 * inflated again.
	 */
	public boolean hideExamCleanDrawbackView() {
		boolean isRemove = false;
		if (tipView != null) {
			root.removeView(tipView);
			tipView = null;
			isRemove = true;
		}
		return isRemove;
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop");
	}

	/**
	 * Unregisters the download receiver and drops pending handler messages and callbacks, such as
	 * SHELFLIST or the delayed overlay hide, so they do not touch views after destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		AppUtil.unregisterReceiverSafe(context, receiver);
		handler.removeCallbacksAndMessages(null);
	}

	public Downloader getDownloader() {
		return download;
	}

}
