/*
 * Hosts the book reader: it works out which book and position to open from the launching intent,
 * makes sure the book's catalog file exists (fetching it from the server when absent), then
 * positions ReadView and answers its callbacks. Bought and trial books live under different roots,
 * and getRoot picks one by isBuy. When the purchase state changes, the catalog is reloaded from
 * the other root. A missing section file is fetched by a background task that reports back through
 * the handler, while the two neighbouring sections are prefetched. All overlays sit on one
 * FrameLayout, and Back closes them one at a time before leaving.
 */
package com.obdera.chinaacc.ebook.read.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.faq.util.FaqUpDownLoadUtil;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.Note;
import com.obdera.chinaacc.ebook.read.entity.PageBitmap;
import com.obdera.chinaacc.ebook.read.entity.PageRead;
import com.obdera.chinaacc.ebook.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.read.entity.ReadAction;
import com.obdera.chinaacc.ebook.read.entity.ReadActionCruHTML;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Settings;
import com.obdera.chinaacc.ebook.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.read.task.GetHtmlContentBackTask;
import com.obdera.chinaacc.ebook.read.task.GetHtmlContentTask;
import com.obdera.chinaacc.ebook.read.util.ReadUtil;
import com.obdera.chinaacc.ebook.read.view.ActionListView;
import com.obdera.chinaacc.ebook.read.view.BottomBarView;
import com.obdera.chinaacc.ebook.read.view.NoteEditView;
import com.obdera.chinaacc.ebook.read.view.ReadSettingView;
import com.obdera.chinaacc.ebook.read.view.ReadView;
import com.obdera.chinaacc.ebook.read.view.TitleBarView;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.shopping.task.DirectoryRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读页面：书架、书城、答疑和搜索页面启动。
 * 页面由ReadView绘制，标题栏、底部栏、笔记框、标注列表和设置框浮在其上。
 */
public class ReadActivity extends AppBaseActivity implements
		ReadView.ReadViewActionListener, TitleBarView.OnTitleBarClick,
		BottomBarView.OnStopTrackingTouchListener,
		ReadSettingView.OnSettingChangedListener,
		NoteEditView.OnNoteEvenListener {

	/** 当前阅读的书 */
	public static String cruBookId;
	/**
	 * Title used when a question is saved; when null, sendAsk falls back to the catalog's name.
	 * Search launches, and answer launches without a bookName extra, leave it unchanged.
	 */
	public static String cruBookName;
	/** 是否已购买：已购买读path下的加密文件，否则读freePath下的试读文件 */
	public static boolean isBuy;
	/** 已购书的根目录（末尾无"/"） */
	public static String path;
	/** 试读书的根目录（末尾无"/"） */
	public static String freePath;
	/** 语音笔记 */
	public static boolean voiceEnabled = false;

	/** 波浪线图案 */
	public static Bitmap wave;
	/** 页面背景 */
	public static Bitmap backgroundBitmap;
	/** 笔记、答疑标识 */
	public static Bitmap noteLogoBitmap;
	public static Bitmap faqLogoBitmap;

	/** 各主题的页面背景色：默认、黑色、黄色、蓝色、书本、白色 */
	private static final String[] THEME_BACKGROUNDS = { "#F5F0E6", "#1E1E1E",
			"#F3E6B5", "#D7E8F5", "#E8D8B8", "#FFFFFF" };
	/**
	 * Used instead of any theme colour while night mode is on.
	 */
	private static final String NIGHT_BACKGROUND = "#121212";

	/**
	 * One request code shared by the search, purchase and shopping screens, so onActivityResult
	 * handles all their results in one place and ignores any other code.
	 */
	private static final int REQUEST_CODE = 1987;

	/**
	 * Single full-screen container; ReadView is added first, so every overlay added later draws on
	 * top of it.
	 */
	private FrameLayout rootView;
	private ReadView readView;
	private TitleBarView titleBarView;
	private BottomBarView bottomBarView;
	private NoteEditView noteEditView;
	private ActionListView actionListView;
	private ReadSettingView readSettingView;
	/**
	 * Question box; it is non-null only while shown, which onKeyDown relies on to close it on
	 * Back.
	 */
	private LinearLayout askView;

	private ReadDBHelper readDB;
	/**
	 * Starts false to match the INVISIBLE state the bars get in findViews; onclick and hideBars
	 * keep it in step.
	 */
	private boolean barsShowing = false;
	/** 页面当前显示的购买状态 */
	private boolean shownIsBuy;
	/** 跳转前的位置，供“返回”使用 */
	private int beforeHtml = -1;
	/**
	 * Paired with beforeHtml; rememberPosition sets both together, and openBook resets both to -1
	 * for a new book.
	 */
	private int beforePage = -1;
	/** 正在获取内容的节 */
	private Section loadingSection;

	/**
	 * Receives the result of GetHtmlContentTask on the main thread: 430 carries the fetched
	 * section text as a String, 431 means failure. Both clear loadingSection so refreshHtmlIndex
	 * may start another fetch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 430:
				// Uses the section that was requested rather than the current one, and clears the
				// guard before building its labels and page info.
				Section section = loadingSection;
				loadingSection = null;
				if (section != null && msg.obj instanceof String) {
					section.makeCruLabels(ReadActivity.this, (String) msg.obj);
					section.getHtmlInfo(ReadActivity.this, (String) msg.obj);
					// Reapplies the current page index now that the section's pages exist, and
					// refreshes the bookmark button for that page.
					readView.setPageIndex(ReadView.getPageIndex());
					titleBarView.setMarkBtnState(readView.hasBookMark());
					readView.invalidate();
				}
				break;
			case 431:
				loadingSection = null;
				Toast.makeText(ReadActivity.this, "获取内容失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void setContentView() {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootView = new FrameLayout(this);
		setContentView(rootView);
	}

	@Override
	protected void init() {
		readDB = new ReadDBHelper();
		// Screen metrics go into Settings before makeBitmaps runs, because the wave pattern is
		// sized from Settings.density.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Settings.deviceWidth = dm.widthPixels;
		Settings.deviceHeigh = dm.heightPixels;
		Settings.density = dm.density;
		// Both roots are rebuilt from external storage on every creation; every book file path is
		// formed as root + "/" + bookId + ....
		path = Environment.getExternalStorageDirectory() + "/"
				+ PathUtil.getPathBook();
		freePath = Environment.getExternalStorageDirectory() + "/"
				+ PathUtil.getPathTryBook();
		makeBitmaps();
	}

	@Override
	protected void findViews() {
		readView = new ReadView(this);
		rootView.addView(readView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		titleBarView = new TitleBarView(this);
		rootView.addView(titleBarView.getTitleBarView(),
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		bottomBarView = new BottomBarView(this);
		rootView.addView(bottomBarView.getBottomBarView(),
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// Bars start hidden; the first tap on the page shows them through onclick.
		titleBarView.getTitleBarView().setVisibility(View.INVISIBLE);
		bottomBarView.getBottomBarView().setVisibility(View.INVISIBLE);

		noteEditView = new NoteEditView(this);
		noteEditView.addNoteView(rootView);
		actionListView = new ActionListView(this, this);
		actionListView.addActionListView(rootView);
		// The settings view is not added to rootView here; onSettingBtnClick shows it with
		// showAtLocation.
		readSettingView = new ReadSettingView(this);
	}

	@Override
	protected void setListeners() {
		readView.setReadViewActionListener(this);
		titleBarView.setOnTitleBarClick(this);
		bottomBarView.setOnStopTrackingTouch(this);
		noteEditView.setOnNoteEvenListener(this);
		readSettingView.setOnSettingChangedListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// openBook uses titleBarView and readView, so it must run after they have been created.
		openBook(getIntent());
		ReadUtil.setScreenBrightness(this, Preference.getInstance()
				.readReadBrightness());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the book now shown.
		setIntent(intent);
		openBook(intent);
	}

	/**
	 * 按启动参数打开书并定位
	 */
	private void openBook(Intent intent) {
		// There are three launch modes. "faq" locates the passage a question was asked on.
		// "search" keeps the current book and moves to a hit. Anything else opens the book named
		// in the extras.
		String from = intent.getStringExtra("from");
		int html = 0;
		String pid = null;
		int offset = 0;
		// A page of -1 means goTo locates the spot by (pid, offset). A page of -2 or less encodes
		// a label index. A page of 0 or more is a page number.
		int page = -1;
		if ("faq".equals(from)) {// 从答疑定位到原文
			ReadAction action = readDB.selectReadActionByOid(PageExtra.getUid(),
					intent.getStringExtra("oid"));
			// In this mode the stored action is the only source of book and position, so without
			// it the activity closes.
			if (action == null) {
				Toast.makeText(this, "原文位置不存在", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			cruBookId = action.book_id;
			// The purchase state comes from the shelf database, not from the intent.
			isBuy = new BookshelfService(this).selectBookShop(
					PageExtra.getUid(), cruBookId);
			if (intent.getStringExtra("bookName") != null) {
				cruBookName = intent.getStringExtra("bookName");
			}
			html = action.htmlIndex;
			pid = action.startLabel;
			offset = action.startOffSet;
		} else if ("search".equals(from)) {// 搜索结果，书不变
			// cruBookId and isBuy keep their values from the earlier launch.
			html = intent.getIntExtra("pageIndex", 0);
			pid = intent.getStringExtra("pid");
			offset = intent.getIntExtra("offset", 0);
		} else {
			cruBookId = intent.getStringExtra("bookId");
			isBuy = intent.getBooleanExtra("isBuy", false);
			cruBookName = intent.getStringExtra("bookName");
			if (intent.hasExtra("pageIndex")) {
				html = intent.getIntExtra("pageIndex", 0);
				page = intent.getIntExtra("position", 0);
			} else {// 上次阅读的位置
				// The last saved reading position; its pid column holds a label index as text,
				// which is encoded into page as -2 - index. For example, pid "5" gives page -7,
				// which goTo turns back into label 5.
				Map<String, Object> record = readDB.selectPositionRecord(
						PageExtra.getUid(), cruBookId);
				page = 0;
				if (record != null && record.get("html_index") != null) {
					html = (Integer) record.get("html_index");
					try {
						page = -2 - Integer.parseInt((String) record.get("pid"));
					} catch (Exception e) {
						page = 0;
					}
				}
			}
		}
		// shownIsBuy records the state the pages were built for, so checkBuy can detect a later
		// change.
		shownIsBuy = isBuy;
		titleBarView.setShoppingBtnVisible(isBuy);
		refreshFaqCount();
		// Forgets any Back target left from the previous book.
		beforeHtml = -1;
		beforePage = -1;
		// 换书或重新进入时，三页的缓存全部重画
		PageBitmap.recyleAll();
		PageWordRect.clearAllData();
		loadCatalog(html, page, pid, offset);
	}

	private String getRoot() {
		// Every book file is resolved under this root, so flipping isBuy switches all paths to the
		// other copy of the book.
		return isBuy ? path : freePath;
	}

	/**
	 * 载入目录后定位；目录文件不存在时先从服务器获取
	 */
	private void loadCatalog(final int html, final int page, final String pid,
			final int offset) {
		String xml = getRoot() + "/" + cruBookId + "/" + PathUtil.getbookDirectory();
		// Whether the catalog file exists decides between loading it locally and fetching it from
		// the server.
		if (new File(xml).exists()) {
			BookCatalog.getInstance().setData(xml, cruBookId);
			goTo(html, page, pid, offset);
			return;
		}
		String time = DateUtil.getString(new Date());
		Map<String, String> map = new HashMap<String, String>();
		// The request is signed: pkey is the MD5 of book id + current time string + person key,
		// and the same time string is sent alongside it.
		map.put("pkey", MD5.getMD5(cruBookId + time + PathUtil.getPersonkey()));
		map.put("time", time);
		map.put("ebookid", cruBookId);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/mobile/bookshop/getEbookDirectory.shtm", map);
		BaseApplication.getInstance().getRequestQueue().add(
				new DirectoryRequest(cruBookId, PageExtra.isLogin(), isBuy, url,
						new Response.Listener<Boolean>() {
							@Override
							public void onResponse(Boolean response) {
								String xml = getRoot() + "/" + cruBookId + "/"
										+ PathUtil.getbookDirectory();
								// Positioning happens only when the response is true and the file
								// is now present; otherwise the page stays as it was and a toast
								// is shown.
								if (response && new File(xml).exists()) {
									BookCatalog.getInstance().setData(xml, cruBookId);
									goTo(html, page, pid, offset);
								} else {
									Toast.makeText(ReadActivity.this, "获取目录失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(ReadActivity.this, "获取目录失败",
										Toast.LENGTH_SHORT).show();
							}
						}));
	}

	/**
	 * 定位：page>=0为节内页码；page<=-2表示定位到包含第(-2-page)个标签的页；
	 * 否则按(pid, offset)定位到其所在的页
	 */
	private void goTo(int html, int page, String pid, int offset) {
		List<Section> sections = BookCatalog.getInstance().getAllSection();
		// With no catalog sections there is nothing to position.
		if (sections == null || sections.size() == 0) {
			return;
		}
		// An out-of-range section falls back to the first page of the first section. Because page
		// becomes 0, any pid or label target is dropped.
		if (html < 0 || html >= sections.size()) {
			html = 0;
			page = 0;
		}
		List<PageRead> pageReads = sections.get(html).getPageReads(this);
		// For a label target, the last page whose first label index is not past the target is
		// chosen. For pages starting at labels 0, 4 and 9, label 5 picks page 1.
		if (page <= -2) {
			int labelIndex = -2 - page;
			page = 0;
			for (int i = 0; pageReads != null && i < pageReads.size(); i++) {
				if (pageReads.get(i).BasicLabelsIndex <= labelIndex) {
					page = i;
				}
			}
		} else if (page < 0) {
			page = findPage(sections.get(html), pid, offset);
		}
		// Clamps to the last page; an empty page list gives 0.
		if (pageReads != null && page >= pageReads.size()) {
			page = pageReads.size() > 0 ? pageReads.size() - 1 : 0;
		}
		// Clears the cached bookmark ids of the previous position before the new section and page
		// are set.
		readView.cruPageBookMarkPids = "";
		readView.cruHtmlBookMarkPids = null;
		readView.setHtmlIndex(html);
		readView.setPageIndex(page);
		// Updates the bookmark button and starts fetching or prefetching section files as needed.
		refreshHtmlIndex(false);
		readView.invalidate();
	}

	/**
	 * 找出(pid, offset)所在的页：起点不在其后的最后一页
	 */
	private int findPage(Section section, String pid, int offset) {
		List<PageRead> pageReads = section.getPageReads(this);
		List<BasicLabel> labels = section.getCruLabels(this);
		int page = 0;
		if (pid == null || pageReads == null || labels == null) {
			return page;
		}
		// Each page starts at (label at BasicLabelsIndex, textIndex). A page qualifies when that
		// label comes before pid, or is pid with textIndex at or before offset, and the last
		// qualifying page wins. Pages whose label index runs past the label list are skipped.
		for (int i = 0; i < pageReads.size(); i++) {
			PageRead pr = pageReads.get(i);
			if (pr.BasicLabelsIndex >= labels.size()) {
				continue;
			}
			int c = ReadActionCruHTML.compareTo(
					labels.get(pr.BasicLabelsIndex).labelId, pid);
			// Suppose ReadActionCruHTML.compareTo ranks p3 before p4, and pages start at (p3,0),
			// (p3,120) and (p4,0). A target of (p3,150) then gives page 1.
			if (c < 0 || (c == 0 && pr.textIndex <= offset)) {
				page = i;
			}
		}
		return page;
	}

	/** 跳转前记下当前位置 */
	private void rememberPosition() {
		// Saved before any jump so that onBackToBefor can return here.
		beforeHtml = ReadView.getHtmlIndex();
		beforePage = ReadView.getPageIndex();
	}

	/**
	 * 生成波浪线、背景和标识图片
	 */
	private void makeBitmaps() {
		// The wave tile is 8 by 4 dp, with a minimum of 4 by 2 px. At density 1.5 it is 12 by 6
		// px; at 0.4 it would be 3 by 1 and is raised to 4 by 2.
		int w = (int) (8 * Settings.density);
		int h = (int) (4 * Settings.density);
		if (w < 4) {
			w = 4;
		}
		if (h < 2) {
			h = 2;
		}
		// These bitmaps are static and shared across instances; each is rebuilt only when it is
		// missing or recycled.
		if (wave == null || wave.isRecycled()) {
			wave = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(wave);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(Settings.density);
			Path wavePath = new Path();
			// One period: a curve rises to the top edge over the first half and falls to the
			// bottom edge over the second. Tiles placed side by side therefore join at mid-height.
			wavePath.moveTo(0, h / 2f);
			wavePath.quadTo(w / 4f, 0, w / 2f, h / 2f);
			wavePath.quadTo(w * 3 / 4f, h, w, h / 2f);
			c.drawPath(wavePath, p);
		}
		if (noteLogoBitmap == null || noteLogoBitmap.isRecycled()) {
			noteLogoBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.read_note_logo);
		}
		if (faqLogoBitmap == null || faqLogoBitmap.isRecycled()) {
			faqLogoBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.read_faq_logo);
		}
		loadBackground();
	}

	/**
	 * 按主题和夜间模式生成页面背景
	 */
	private void loadBackground() {
		String color;
		// Night mode overrides the theme. A theme outside 0..5 uses index 0, so theme 7 gives
		// "#F5F0E6".
		if (Preference.getInstance().readReadNightModel()) {
			color = NIGHT_BACKGROUND;
		} else {
			int theme = Preference.getInstance().readReadTheme();
			color = THEME_BACKGROUNDS[theme >= 0
					&& theme < THEME_BACKGROUNDS.length ? theme : 0];
		}
		// Each call replaces backgroundBitmap with a new 16 by 16 bitmap filled with the chosen
		// colour.
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
		b.eraseColor(Color.parseColor(color));
		backgroundBitmap = b;
	}

	private void refreshFaqCount() {
		// Shows the number of unread answers for this book on the title bar, and hides the badge
		// when there are none.
		int count = new FaqService(this).queryAllNoReadFaq(cruBookId);
		if (count > 0) {
			titleBarView.setFaqAnswerCount("" + count);
		} else {
			titleBarView.hideFaqAnswerCount();
		}
	}

	// ReadView.ReadViewActionListener

	@Override
	public void refreshHtmlIndex(boolean toBuy) {
		// With toBuy set, the purchase screen opens instead of a refresh. Its result comes back
		// through onActivityResult, where checkBuy reloads the book if the purchase state changed.
		if (toBuy) {
			Toast.makeText(this, R.string.please_buy_book, Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(this, ReadBuyActivity.class);
			intent.putExtra("bookid", cruBookId);
			startActivityForResult(intent, REQUEST_CODE);
			return;
		}
		titleBarView.setMarkBtnState(readView.hasBookMark());
		List<Section> sections = BookCatalog.getInstance().getAllSection();
		int html = ReadView.getHtmlIndex();
		if (sections == null || html >= sections.size()) {
			return;
		}
		// 当前节没有文件时从服务器获取
		if (PageBitmap.getInstance(ReadView.CODE_OF_CRU_PAGE).stateOfBitmap == PageBitmap.STATE_OF_BITMAP_NOFILE
				&& loadingSection == null) {
			loadingSection = sections.get(html);
			new GetHtmlContentTask(this, handler, isBuy, loadingSection).start();
		}
		// 预取前后两节
		for (int i = html - 1; i <= html + 1; i += 2) {
			if (i >= 0 && i < sections.size()
					&& (isBuy || sections.get(i).isFree)
					&& sections.get(i).link != null) {
				String[] names = sections.get(i).link.split("/");
				File f = new File(getRoot() + "/" + cruBookId + "/htm/"
						+ names[names.length - 1]);
				if (!f.exists()) {
					new GetHtmlContentBackTask(this, isBuy, sections.get(i)).start();
				}
			}
		}
	}

	@Override
	public void EditNoteClick(int operate, Note note) {
		noteEditView.showOut(note, operate);
	}

	@Override
	public void EditNoteClick(int operate, String oid) {
		noteEditView.showOut(operate, oid);
	}

	@Override
	public void askBtnClick() {
		// Marks the selected text as a question action; null means there is no usable selection,
		// so no box opens.
		final ReadAction action = PageWordRect.getInstance().markReadAction(
				PageExtra.getUid(), 8);
		if (action == null) {
			return;
		}
		action.htmlIndex = ReadView.getHtmlIndex();
		action.type = 8;
		// The selection is hidden and the page redrawn before the box covers it.
		PageWordRect.getInstance().HideDrop();
		readView.invalidate();
		showAskView(action);
	}

	/**
	 * 显示提问框，发送后上传问题并记下提问的位置
	 */
	private void showAskView(final ReadAction action) {
		// Any earlier box is removed so that only one is ever attached.
		if (askView != null && askView.getParent() != null) {
			rootView.removeView(askView);
		}
		askView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_ask, null);
		final EditText askContent = (EditText) askView.findViewById(R.id.content_ask);
		// signContent holds fields separated by "<gg>", and the second field is the quoted text;
		// without a second field the quote is empty.
		final String[] parts = action.signContent == null ? new String[0]
				: action.signContent.split("<gg>");
		final String quote = parts.length > 1 ? parts[1] : "";
		((TextView) askView.findViewById(R.id.content_inbook)).setText(quote);
		TextView typeText = (TextView) askView.findViewById(R.id.faq_type_text);
		typeText.setText(R.string.faq_zw_ask);
		typeText.setVisibility(View.VISIBLE);
		((TextView) askView.findViewById(R.id.faq_type_content))
				.setText(R.string.to_read);
		askView.findViewById(R.id.cancel_ask).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideAskView();
					}
				});
		askView.findViewById(R.id.send_ask).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = askContent.getText().toString();
						// A blank or whitespace-only question is rejected, and the box stays open.
						if (content.trim().length() == 0) {
							Toast.makeText(ReadActivity.this, "请输入问题",
									Toast.LENGTH_SHORT).show();
							return;
						}
						hideAskView();
						sendAsk(action, quote, content);
					}
				});
		rootView.addView(askView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		askContent.requestFocus();
	}

	private void hideAskView() {
		if (askView != null) {
			// Hides the keyboard before the box is removed so it does not stay up over the page.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(askView.getWindowToken(), 0);
			rootView.removeView(askView);
			askView = null;
		}
	}

	private void sendAsk(ReadAction action, String quote, String content) {
		// The section comes from the action's own htmlIndex, which askBtnClick set to the section
		// shown when the question was asked.
		Section section = BookCatalog.getInstance().getAllSection()
				.get(action.htmlIndex);
		// The question is built locally as unanswered and unread, with the answer date starting
		// equal to the submit date.
		final Faq faq = new Faq();
		faq.setFaqType("2");
		faq.setIsTopic("1");
		faq.setOid(action.oid);
		faq.setBookId(cruBookId);
		faq.setBookName(cruBookName != null ? cruBookName
				: BookCatalog.getInstance().name);
		faq.setChapterId(section.chapterId);
		faq.setChapterName(section.ChapterName);
		faq.setSectionId(action.section_id);
		faq.setSectionName(section.name);
		faq.setQuoteContent(quote);
		faq.setStartPtag(action.startLabel);
		faq.setStartPosition("" + action.startOffSet);
		faq.setEndPtag(action.endLabel);
		faq.setEndPosition("" + action.endOffSet);
		faq.setPieceId(action.piece_id);
		faq.setPieceName(action.piece_name);
		faq.setSubmitDate(DateUtil.getString(new Date()));
		faq.setAnswerDate(faq.getSubmitDate());
		faq.setFaqContent(content);
		faq.setIsAnswer("0");
		faq.setIsRead("0");
		FaqUpDownLoadUtil.uploadFaq(this, faq,
				new Response.Listener<Map<String, Object>>() {
					@Override
					public void onResponse(Map<String, Object> response) {
						// The local row must be found by its original submit date before that date
						// is overwritten with the server's createTime. Then faqID and topicID are
						// stored, and the row is updated in place.
						if ("1".equals(response.get("code"))) {
							// 本地的问题记下服务器的编号，以后可按编号更新回复
							FaqService service = new FaqService(ReadActivity.this);
							faq.set_id(service.queryFaq_IdFromDate(faq.getSubmitDate()));
							faq.setSubmitDate((String) response.get("createTime"));
							faq.setAnswerDate(faq.getSubmitDate());
							faq.setFaqId((String) response.get("faqID"));
							faq.setTopicId((String) response.get("topicID"));
							faq.setIsDraft("0");
							service.updateFaqFromId(faq);
							Toast.makeText(ReadActivity.this, "提问成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ReadActivity.this, "提问失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ReadActivity.this, "提问已保存，联网后可再次提交",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The action is stored and the page's marks redrawn right away, without waiting for the
		// upload result.
		readDB.insertReadAction(action);
		readView.refreshPageWordRect();
		readView.invalidate();
	}

	@Override
	public void onclick() {
		// A tap on the page shows or hides both bars together.
		if (barsShowing) {
			titleBarView.hideIn();
			bottomBarView.hideIn();
		} else {
			titleBarView.showOut();
			bottomBarView.showOut();
		}
		barsShowing = !barsShowing;
	}

	/**
	 * Called before the settings popup opens so that the bars and the popup are never shown
	 * together.
	 */
	private void hideBars() {
		if (barsShowing) {
			titleBarView.hideIn();
			bottomBarView.hideIn();
			barsShowing = false;
		}
	}

	@Override
	public void actionFaqBtnClick(ArrayList<Faq> list) {
		actionListView.showFaqOut(list);
	}

	@Override
	public void actionNoteBtnClick(ArrayList<Note> list) {
		actionListView.showNoteOut(list);
	}

	// TitleBarView.OnTitleBarClick

	@Override
	public void onBackBtnClick(View v) {
		finish();
	}

	@Override
	public void onFaqBtnClick(View v) {
		// 答疑页签，显示本书的答疑
		Intent intent = new Intent(this, MainActivity.class);
		// Opens the question list for this book on the main screen rather than inside the reader.
		intent.putExtra(MainActivity.TARGET_NAME, MainActivity.ACT_FAQLIST);
		intent.putExtra("bookid", cruBookId);
		startActivity(intent);
	}

	@Override
	public void onSeachBtnClick(View v) {
		Intent intent = new Intent(this, SeachActivity.class);
		intent.putExtra("bookId", cruBookId);
		// The position is saved first so the reader can return after jumping to a search hit; the
		// hit arrives in onActivityResult.
		rememberPosition();
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onMarkBtnClick(View v) {
		readView.setBookMark();
		titleBarView.setMarkBtnState(readView.hasBookMark());
	}

	@Override
	public void onSettingBtnClick(View v) {
		hideBars();
		readSettingView.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onBackTitleClick(View v) {
	}

	@Override
	public void onShoppingClick(View v) {
		Intent intent = new Intent(this, ReadBuyActivity.class);
		intent.putExtra("bookid", cruBookId);
		startActivityForResult(intent, REQUEST_CODE);
	}

	// BottomBarView.OnStopTrackingTouchListener

	@Override
	public void onStopTrackingTouch(int progress, int leftleft) {
	}

	@Override
	public void onBackToBefor() {
		// No position has been remembered yet, so there is nothing to go back to.
		if (beforeHtml < 0) {
			return;
		}
		int html = beforeHtml;
		int page = beforePage;
		// Saving the current position before the jump makes repeated calls alternate between the
		// two places.
		rememberPosition();
		readView.cruPageBookMarkPids = "";
		readView.cruHtmlBookMarkPids = null;
		readView.setHtmlIndex(html);
		readView.setPageIndex(page);
		refreshHtmlIndex(false);
		readView.invalidate();
	}

	// ReadSettingView.OnSettingChangedListener

	@Override
	public void onSettingChanged(boolean isThemeChanged,
			boolean isTextSideChanged) {
		// A text size change discards every section's paging, so the reading spot is kept as the
		// first label and text index of the current page. After repaging, the last page starting
		// at or before that spot is shown. For example, an old start of (label 12, text 40) with
		// new pages starting at (10,0), (12,0) and (12,80) gives page 1.
		if (isTextSideChanged) {
			Settings.clearTextSizeAndSpace();
			List<Section> sections = BookCatalog.getInstance().getAllSection();
			int html = ReadView.getHtmlIndex();
			int labelIndex = 0;
			int textIndex = 0;
			if (html < sections.size()) {
				List<PageRead> pageReads = sections.get(html).pageReads;
				int page = ReadView.getPageIndex();
				if (pageReads != null && page < pageReads.size()) {
					labelIndex = pageReads.get(page).BasicLabelsIndex;
					textIndex = pageReads.get(page).textIndex;
				}
			}
			for (Section s : sections) {
				// Each section is cleared while holding its monitor, so code that pages a section
				// under the same lock sees either the old state or the reset one.
				synchronized (s) {
					s.pageReads = null;
					s.cruLabels = null;
				}
			}
			// Cached page bitmaps and word rectangles were laid out at the old size, so they are
			// dropped.
			PageBitmap.recyleAll();
			PageWordRect.clearAllData();
			int newPage = 0;
			if (html < sections.size()) {
				List<PageRead> pageReads = sections.get(html).getPageReads(this);
				for (int i = 0; pageReads != null && i < pageReads.size(); i++) {
					PageRead pr = pageReads.get(i);
					if (pr.BasicLabelsIndex < labelIndex
							|| (pr.BasicLabelsIndex == labelIndex && pr.textIndex <= textIndex)) {
						newPage = i;
					}
				}
			}
			readView.cruPageBookMarkPids = "";
			readView.setPageIndex(newPage);
		}
		if (isThemeChanged) {
			// A theme change rebuilds the paints and the background, and reapplies the page-turn
			// mode from preferences.
			Settings.clearPaint();
			loadBackground();
			readView.setAnimType(Preference.getInstance().readModelOfTurnPage());
			readView.refreshPageWordRect();
		}
		readView.invalidate();
	}

	// NoteEditView.OnNoteEvenListener

	@Override
	public void ondeleteNote(String oid, String noteid, int showtype) {
		readDB.deleteNoteByNoteid(noteid, oid, showtype);
		readView.refreshPageWordRect();
		readView.invalidate();
	}

	@Override
	public void onSaveNote(String noteContent) {
		readView.saveNote(noteContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying this activity's shared request code are handled.
		if (requestCode != REQUEST_CODE) {
			return;
		}
		// A result with pageIndex is a jump: with pid it is located by text position, otherwise by
		// the page number in position.
		if (resultCode == RESULT_OK && data != null
				&& data.hasExtra("pageIndex")) {
			int html = data.getIntExtra("pageIndex", 0);
			rememberPosition();
			if (data.hasExtra("pid")) {
				goTo(html, -1, data.getStringExtra("pid"),
						data.getIntExtra("offset", 0));
			} else {
				goTo(html, data.getIntExtra("position", 0), null, 0);
			}
			return;
		}
		// 书签、标注可能已删除，购买状态和答疑数可能已变
		checkBuy();
		refreshFaqCount();
		readView.cruPageBookMarkPids = "";
		readView.cruHtmlBookMarkPids = null;
		// The mark refresh is skipped when the current section index is past the end of the
		// catalog.
		if (BookCatalog.getInstance().getAllSection().size() > ReadView
				.getHtmlIndex()) {
			readView.refreshPageWordRect();
			titleBarView.setMarkBtnState(readView.hasBookMark());
		}
		readView.invalidate();
	}

	/**
	 * 购买状态变化时切换书的目录并刷新页面
	 */
	private void checkBuy() {
		boolean nowIsBuy = new BookshelfService(this).selectBookShop(
				PageExtra.getUid(), cruBookId);
		// Nothing happens when the state matches what the pages were built for. Otherwise the
		// files now come from the other root, so caches are dropped and the catalog is reloaded at
		// the same section and page.
		if (nowIsBuy != shownIsBuy) {
			isBuy = nowIsBuy;
			shownIsBuy = nowIsBuy;
			titleBarView.setShoppingBtnVisible(isBuy);
			PageBitmap.recyleAll();
			PageWordRect.clearAllData();
			loadCatalog(ReadView.getHtmlIndex(), ReadView.getPageIndex(), null, 0);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Purchase state is checked again whenever the activity comes back to the foreground from
		// a stop.
		checkBuy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		readView.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		readView.onActivityPaused();
	}

	@Override
	protected void onStop() {
		super.onStop();
		readView.onstop();
	}

	@Override
	protected void onDestroy() {
		// ReadView is released before the base class tears the activity down.
		readView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each Back press closes one layer, in this order: note editor, mark list, question box,
		// whatever ReadView handles, then settings. The activity finishes only when none of these
		// is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (noteEditView.isShowing()) {
				noteEditView.hideIn();
				return true;
			}
			if (actionListView.isShowing()) {
				actionListView.hideIn();
				return true;
			}
			if (askView != null) {
				hideAskView();
				return true;
			}
			// A false result from childViewBack ends this press without leaving.
			if (!readView.childViewBack()) {
				return true;
			}
			if (readSettingView.isShowing()) {
				readSettingView.dismiss();
				return true;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
