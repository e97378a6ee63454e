/*
 * Shows one book's detail page: price, cover, description, up to two reader comments, two similar
 * books and an expandable table of contents, plus buttons to buy, add to the cart or read. Loading
 * starts in getBookDetail, whose response listener stores the server book, lists of similar books
 * and comments, then runs setupView to fill the screen and fillData to build the table of
 * contents. The contents come from a locally stored directory file found by a recursive search;
 * when none is found, a DirectoryRequest is queued and a true result re-runs fillData. Catalog
 * taps and the read buttons share isBuy, numlist and the flattened group/child lists to pick a
 * reading page or send the user to purchase.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.CatalogItemTwo;
import com.obdera.chinaacc.ebook.read.entity.Chapter;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Volume;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.adapter.BookDetailAdapter;
import com.obdera.chinaacc.ebook.shopping.entity.CommentInfo;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.shopping.task.BookDetailRequest;
import com.obdera.chinaacc.ebook.shopping.task.DirectoryRequest;
import com.obdera.chinaacc.ebook.shopping.util.ShoppingUtil;
import com.obdera.chinaacc.ebook.view.MyExpandListView;
import com.obdera.chinaacc.ebook.view.circle.CircleImageView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 图书详情界面
 */
public class BookDetailsActivity extends AppBaseActivity implements
		View.OnTouchListener, GestureDetector.OnGestureListener {
	protected static final String TAG = "BookDetailsActivity";
	/**
	 * Tab indices shared by moveToTag, selectTag, the tab header listeners and onFling; they are
	 * compared against currIndex, so 0 must stay the description tab and 1 the catalog tab.
	 */
	public final static int SHOW_BOOK_DESC = 0;
	public final static int SHOW_BOOK_CATLO = 1;
	private static final int TAG_DESC = 0;
	private static final int TAG_CATL = 1;

	private TextView head_title;// 标签
	private Button head_left;// 返回按钮
	private Button bt_putShoppingCar;// 放入进货车
	private Button bt_purchased;// 已购买
	private Button bt_alreadyInCar;// 已加入购物车
	private Button bt_tryRead;// 试读
	private Button bt_Read;// 阅读
	private TextView tv_comment;// 评论
	private ImageView iv_bookIcn;// 图书图标
	private TextView tv_price;// 现价
	private TextView tv_origiPrice;// 原价
	private TextView tv_bookName;// 图书名称
	/**
	 * Static, so one DisplayMetrics object is shared by every instance of this page; findViews
	 * creates it only once and refreshes it from the current display each time.
	 */
	public static DisplayMetrics dm;
	ImageView switchLine;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private Book oldBook; // 传进来的简单详情
	private Book newBook; // 详情页请求得到的图书详情
	private String picPath;
	private String productName;
	private String productID;
	/**
	 * Set once in init from the local bookshelf record (always false when logged out); it selects
	 * the Read or Try Read button, the directory path used by fillData and whether non-free
	 * catalog entries may be opened.
	 */
	private boolean isBuy;
	/**
	 * Message 0 fills the description text; it is sent from findViews, where newBook is still null
	 * so nothing changes, and again from setupView once the detail has arrived.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				if (newBook != null) {
					String desc = newBook.getBookContent();
					// HTML from the server is rendered and link movement is enabled so embedded
					// links can be tapped; an empty description falls back to a fixed placeholder.
					if (desc != null && StringUtil.isNotNull(desc)) {
						book_desc_content.setText(Html.fromHtml(desc));
						book_desc_content.setMovementMethod(LinkMovementMethod
								.getInstance());
					} else {
						book_desc_content.setText("该图书暂无简介");
					}
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private BookshelfService shelfService;
	private MyExpandListView lv_catalog;
	private BookCatalog bookCatalog;
	private BookDetailsActivity context;
	private List<CatalogItemTwo> group;
	private List<List<CatalogItemTwo>> child;
	private BookDetailAdapter catalogAdapter;
	private File file;
	private String classId;
	/**
	 * Catalog groups are either volumes or chapters; a group without children that carries a link
	 * acts as a readable page itself, while a group with children behaves as a normal expandable
	 * header.
	 */
	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		public void onGroupExpand(int groupPosition) {

			if (child.get(groupPosition).size() == 0) {
				if (StringUtil.isNotNull(group.get(groupPosition).getLink())) {
					// A linked, childless group opens the reader only if its chapter is inside the
					// free trial range or the book is bought; otherwise the user is sent to the
					// purchase screen.
					if (group.get(groupPosition).isShowFree() || isBuy) {
						// The reader page index counts every earlier group: a childless linked
						// group is one page and any other group adds its child count. Example: a
						// linked volume (1) followed by a chapter with 3 sections (3) gives index
						// 4 for the third group. A childless group with no link adds 0.
						int index = 0;
						for (int i = 0; i < groupPosition; i++) {
							if (child.get(i).size() == 0
									&& StringUtil.isNotNull(group.get(i)
											.getLink())) {
								index++;
							} else {
								index += child.get(i).size();
							}
						}
						updateTime();
						Intent intent = new Intent(BookDetailsActivity.this,
								ReadActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("bookId", productID);
						intent.putExtra("pageIndex", index);
						intent.putExtra("isBuy", isBuy);
						intent.putExtra("bookName", productName);
						startActivity(intent);

					} else {
						// This branch takes the book id from newBook, while the child click
						// listener uses productID for the same extra.
						Toast.makeText(mContext, "请先购买", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(mContext,
								ReadBuyActivity.class);
						intent.putExtra("bookid", newBook.getBookId());
						intent.putExtra("book", newBook);
						startActivity(intent);
					}

				}
			} else if (child.get(groupPosition).size() > 0) {
				// 展开一组时收起其他已展开的组
				for (int i = 0; i < lv_catalog.getAdapter().getCount(); i++) {
					if (i == groupPosition) {

					} else {
						if (lv_catalog.isGroupExpanded(i)) {
							lv_catalog.collapseGroup(i);
						}
					}

				}
			}

		}
	};
	/**
	 * Tapping a section computes the same flat page index as onGroupExpand and adds the child
	 * position, then opens the reader or the purchase screen with the same free/bought rule.
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			if (group.get(groupPosition).isShowFree() || isBuy) {
				int index = 0;
				for (int i = 0; i < groupPosition; i++) {
					if (child.get(i).size() == 0
							&& StringUtil.isNotNull(group.get(i).getLink())) {
						index++;
					} else {
						index += child.get(i).size();
					}
				}
				// Example: earlier groups contributing 1 and 3 pages, then the second child
				// (position 1) of this group, gives pageIndex 1 + 3 + 1 = 5.
				index += childPosition;
				updateTime();
				Intent intent = new Intent(BookDetailsActivity.this,
						ReadActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("bookId", productID);
				intent.putExtra("pageIndex", index);
				intent.putExtra("isBuy", isBuy);
				intent.putExtra("bookName", productName);
				startActivity(intent);
				// After starting the reader the click is reported as not handled, while the
				// purchase branch below falls through to return true.
				return false;

			} else {
				Toast.makeText(mContext, "请先购买", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, ReadBuyActivity.class);
				intent.putExtra("bookid", productID);
				intent.putExtra("book", newBook);
				startActivity(intent);
			}

			return true;
		}
	};

	private TextView book_desc;
	private TextView book_catl;
	private int bmpW;// 下划线宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编码
	int animationDuration = 100;
	FrameLayout expandlistview_fl;// 目录列表布局
	LinearLayout desc_ll;// 简介图书详情布局
	Animation in_from_right, out_to_left, in_from_left, out_to_right;// 左移、右移动画
	GestureDetector mGestureDetector;
	LinearLayout desc_cat_fl;
	ScrollView scrollView;
	/**
	 * True only when the server detail's list number equals "1" (set in setupView); it decides
	 * whether a table of contents is loaded and whether the read buttons open the reader at all.
	 */
	private boolean numlist = false;
	private TextView open_all_desc;
	private TextView book_desc_content;
	ImageView alikeBook0_pic;
	ImageView alikeBook1_pic;
	TextView alikeBook0_bookName;
	TextView alikeBook1_bookName;
	LinearLayout alike0_ll;
	LinearLayout alike1_ll;
	ArrayList<Book> alikeBooks = null;
	RelativeLayout comment0_rl;
	RelativeLayout comment1_rl;
	ArrayList<CommentInfo> comments = null;
	CircleImageView comment0_photo;
	TextView comment0_name;
	TextView comment0_content;
	CircleImageView comment1_photo;
	TextView comment1_name;
	TextView comment1_content;
	LinearLayout comment_ll;
	private LinearLayout ll_progress_all;
	private ImageView iv_loading_all;
	private TextView tv_loading_text_all;
	/**
	 * Called on the main thread by the request queue; a response whose "book" entry is null closes
	 * the page and shows the server's "msg" text, otherwise the similar books and comments are
	 * stored before setupView and fillData use them.
	 */
	Response.Listener<HashMap<String, Object>> getBookDetailSuccessLis = new Response.Listener<HashMap<String, Object>>() {

		@Override
		public void onResponse(HashMap<String, Object> response) {
			if (response != null) {
				newBook = (Book) response.get("book");

				if (newBook == null) {
					// finish only schedules the page to close, so the toast after it is still
					// shown.
					finish();
					String msg = (String) response.get("msg");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				} else {
					alikeBooks = (ArrayList<Book>) response.get("alikebooks");
					comments = (ArrayList<CommentInfo>) response
							.get("comments");
					setupView();
					fillData();// 对目录数据的处理
				}
			}
		}
	};

	/**
	 * 对目录的处理
	 */
	private void fillData() {
		// Bought books of a logged-in user are looked up under the full book path, everything else
		// under the trial path; both end in a folder named after productID on external storage.
		if (numlist) {
			String strPath = Environment.getExternalStorageDirectory()
					.toString() + File.separator;
			// 获取到存放目录 的 文件夹
			String paths = File.separator + productID;
			if (PageExtra.isLogin() && isBuy) {
				getBookDirectory(strPath + PathUtil.getPathBook() + paths);
			} else {
				getBookDirectory(strPath + PathUtil.getPathTryBook() + paths);
			}

		} else {
			// Without a catalog the user is told so and the adapter is still built, from whatever
			// group and child lists currently exist.
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.shopping_booklist_taocan_mulu);
			updateAdapter();
		}
		// The loading overlay is hidden here even when a directory request is still in flight, so
		// the detail view becomes usable before the catalog arrives.
		hideZBDialogDetail();
	}

	/**
	 * 传入目录 路径
	 * 
	 * @param strPath
	 */
	private void getBookDirectory(String strPath) {

		// The local file wins; only when the recursive search finds nothing is the server asked
		// for the directory.
		file = getSDBookDirectory(strPath);

		if (file != null && file.exists()) {
			bookCatalog = BookCatalog.getInstance();
			bookCatalog.setData(file.getAbsolutePath(), productID);
			bookCatalogData2ListItemData();
			updateAdapter();

		} else {

			// The request is signed with the MD5 of book id, the current time string and the
			// personal key, and the same time string is sent as "time" so both sides build the
			// same value.
			String time = DateUtil.getString(new Date());

			String engKey = productID + time + PathUtil.getPersonkey();
			String pkey = MD5.getMD5(engKey);

			Map<String, String> params = new HashMap<String, String>();

			params.put("pkey", pkey);
			params.put("time", time);
			params.put("ebookid", productID);

			String requestUrl = StringUtil.getRequestUrl(PathUtil
					.getMemberApi()
					+ "/mobile/bookshop/getEbookDirectory.shtm", params);

			// DirectoryRequest receives the login and purchase state along with the URL; its
			// Boolean result tells this page whether to search the local folder again.
			BaseApplication.getInstance().getRequestQueue()
					.add(new DirectoryRequest(productID, PageExtra.isLogin(),
							isBuy, requestUrl, new Response.Listener<Boolean>() {

								@Override
								public void onResponse(Boolean response) {
									// A true result re-enters fillData, which recomputes the path
									// and repeats the local search before building the catalog.
									if (response) {
										fillData();
									} else {
										// A failure message is shown only when the book is not
										// flagged with bookOos "1"; for flagged books the list is
										// refreshed silently.
										if (newBook != null
												&& !"1".equals(String
														.valueOf(newBook
																.getBookOos()))) {
											AppUtil
													.showToast(
															context,
															R.drawable.tips_error,
															R.string.bookdetails_booktool_fault);
										}
										updateAdapter();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									AppUtil.showToast(context,
											R.drawable.tips_error,
											R.string.bookdetails_booktool_fault);
									updateAdapter();
								}
							}));
		}
	}

	/** 目录数据更新到列表上 **/
	private void updateAdapter() {
		// The adapter is created once and attached to the list; later calls pass the newly built
		// lists to the existing adapter instead of replacing it.
		catalogAdapter = (BookDetailAdapter) lv_catalog.getExpandableListAdapter();
		if (catalogAdapter == null) {
			catalogAdapter = new BookDetailAdapter(BookDetailsActivity.this,
					group, child);
			lv_catalog.setAdapter(catalogAdapter);
		} else {
			catalogAdapter.notifyDataSetChanged(group, child);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/** 对传入的目录路径进行处理，获取到目录文件 **/
	public File getSDBookDirectory(String strPath) {

		// Depth-first search below strPath for the first file whose lower-cased name equals
		// PathUtil.getbookDirectory(); subfolders are searched before later siblings, and null is
		// returned when the folder is missing or holds no such file.
		File file = null;

		File dir = new File(strPath);
		File files[] = dir.listFiles();

		// listFiles yields null for a path that does not exist or is not a folder, which ends the
		// search with null.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					file = getSDBookDirectory(files[i].getAbsolutePath());
					if (file != null) {
						break;
					}
				} else {
					String fileName = files[i].getName().toLowerCase(); // 不管名称
																		// 大小写
																		// 都获取到指定文件
					if (PathUtil.getbookDirectory().equals(fileName)) {
						String FilePath = files[i].getAbsolutePath();
						file = new File(FilePath); // 得到的就是目录了
						break;
					}
				}
			}
		}
		return file;

	}

	/**
	 * Fills the detail section from newBook and must run after newBook is set; it also decides
	 * numlist, which fillData reads right after this method returns.
	 */
	public void setupView() {
		if (!StringUtil.isEmpty(newBook.getListNum())
				&& "1".equals(newBook.getListNum())) {
			numlist = true;
		}
		tv_bookName.setText(productName);
		Resources res = context.getResources();
		tv_price.setText(String.format(res.getString(R.string.rate_price),
				newBook.getBookPrice()));
		tv_origiPrice.setText(String.format(
				res.getString(R.string.origi_price), newBook.getBookInitPrice()));
		if (!StringUtil.isEmpty(newBook.getGoodRepPer())
				&& !"null".equals(newBook.getGoodRepPer())
				&& !StringUtil.isEmpty(newBook.getCommentCount())
				&& !"null".equals(newBook.getCommentCount())) {
			tv_comment.setText("好评度：" + newBook.getGoodRepPer() + "("
					+ newBook.getCommentCount() + ")");
		}
		// Cover images use the shared options (book placeholder, memory and disk cache) and fade
		// in only the first time a URL is shown.
		ImageLoader.getInstance().displayImage(newBook.getBookUrl(),
				iv_bookIcn, options, animateFirstListener);
		// Bought books show Read and the purchased label and hide every cart button; otherwise Try
		// Read is shown and isAddShopCar chooses between the add and already-added cart buttons.
		if (isBuy) {
			bt_Read.setVisibility(View.VISIBLE);
			bt_tryRead.setVisibility(View.GONE);
			bt_purchased.setVisibility(View.VISIBLE);
			bt_putShoppingCar.setVisibility(View.GONE);
			bt_alreadyInCar.setVisibility(View.GONE);
		} else {
			bt_tryRead.setVisibility(View.VISIBLE);
			bt_Read.setVisibility(View.GONE);
			isAddShopCar();
		}
		// Posts message 0 so the description is filled now that newBook holds the server detail.
		handler.sendEmptyMessage(0);
		// Only the first two comments are displayed; with one comment only the first row is made
		// visible, with two or more both rows are, and an empty list leaves the whole comment
		// block hidden.
		if (comments != null) {
			DisplayImageOptions commentOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.photo_notlogin)
					.showImageOnFail(R.drawable.photo_notlogin)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
					.cacheOnDisc().build();
			int size = comments.size();
			if (size > 0) {
				comment_ll.setVisibility(View.VISIBLE);
				if (size == 1) {
					comment0_rl.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							comments.get(0).getPhotoUrl(), comment0_photo,
							commentOptions, animateFirstListener);
					comment0_name.setText(comments.get(0).getName().trim()
							+ " 发表了评论");
					comment0_content.setText(comments.get(0)
							.getCommentContent());

				}

				if (size >= 2) {
					comment0_rl.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							comments.get(0).getPhotoUrl(), comment0_photo,
							commentOptions, animateFirstListener);
					comment0_name.setText(comments.get(0).getName().trim()
							+ " 发表了评论");
					comment0_content.setText(comments.get(0)
							.getCommentContent());

					comment1_rl.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							comments.get(1).getPhotoUrl(), comment1_photo,
							commentOptions, animateFirstListener);
					comment1_name.setText(comments.get(1).getName().trim()
							+ " 发表了评论");
					comment1_content.setText(comments.get(1)
							.getCommentContent());
				}
			}

		}
		// Similar books are shown only when at least two were returned, because both slots are
		// filled together.
		if (alikeBooks != null && alikeBooks.size() >= 2) {
			ImageLoader.getInstance().displayImage(
					alikeBooks.get(0).getBookUrl(), alikeBook0_pic, options,
					animateFirstListener);
			alikeBook0_bookName.setText(alikeBooks.get(0).getBookName());

			ImageLoader.getInstance().displayImage(
					alikeBooks.get(1).getBookUrl(), alikeBook1_pic, options,
					animateFirstListener);
			alikeBook1_bookName.setText(alikeBooks.get(1).getBookName());
		}

		// 保持当前滚动视图原有的位置
		int scrollYY = scrollView.getScrollY();
		// Re-applies the current vertical offset so filling the views does not move the page.
		scrollView.scrollTo(0, scrollYY);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this page, so the cart count and the cart buttons reflect
		// changes made on other screens.
		ShoppingUtil.refreshShoppingNum(this, shoppingCart_Count,
				shoppingCart_rl);
		if (!isBuy) {
			isAddShopCar();
		}
	}

	// 判断 当前 是否加入进货车
	private void isAddShopCar() {
		// Looks the book up in the local cart table by productID and shows exactly one of the two
		// cart buttons; the purchased label is hidden in both cases because this path is used only
		// for unbought books.
		HasSelectedService hasSelectedService = new HasSelectedService(context);
		boolean selectBook = hasSelectedService.selectBook(productID);
		if (selectBook) {
			bt_alreadyInCar.setVisibility(View.VISIBLE);
			bt_purchased.setVisibility(View.GONE);
			bt_putShoppingCar.setVisibility(View.GONE);
		} else {
			bt_putShoppingCar.setVisibility(View.VISIBLE);
			bt_alreadyInCar.setVisibility(View.GONE);
			bt_purchased.setVisibility(View.GONE);
		}

	}

	// 控制物理按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Central click handler for the header, buttons, description and similar books; every branch
	 * that does not return early also passes the click to the base class at the end.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_putShoppingCar:// 加入到购物车
			// The book is stored in the local cart first so that isAddShopCar, called next,
			// already sees it and swaps the button.
			ShoppingUtil.addBookCar(context, productID, productName,
					newBook.getBookPrice(), newBook.getBookInitPrice(), picPath);// 添加到进货车数据表
			isAddShopCar();

			// The cover's window position and drawing cache are taken as the start point and image
			// of the flying animation that ends at the cart icon.
			int[] start_location = new int[2];
			iv_bookIcn.getLocationInWindow(start_location);
			iv_bookIcn.setDrawingCacheEnabled(true);
			setAnim(
					bitmap2Drawable(iv_bookIcn.getDrawingCache()),
					start_location);
			ShoppingUtil.refreshShoppingNum(this, shoppingCart_Count,
					shoppingCart_rl);
			break;
		case R.id.bt_purchased:// 已购买
			// A bookOos value of "1" selects the cannot-read message; any other value shows the
			// already-ordered message.
			if (newBook != null
					&& "1".equals(String.valueOf(newBook.getBookOos()))) {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.book_not_read);
			} else {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.bookdetails_book_isorder);
			}
			break;
		case R.id.bt_alreadyInCar:// 已加入到购物车
			AppUtil.showToast(context, R.drawable.tips_smile,
					R.string.bookdetails_book_hasselect);
			break;

		case R.id.bt_tryRead:// 试用
			// Both read buttons are blocked when the book has no catalog (numlist false) or has
			// bookOos "1"; only then is the reader started, after updateTime records the book.
			if (!numlist) {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.shopping_booklist_taocan_shidu);
				return;
			}
			if (newBook != null
					&& "1".equals(String.valueOf(newBook.getBookOos()))) {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.book_not_read);
				return;
			}
			Intent intent = new Intent(context, ReadActivity.class);
			intent.putExtra("bookId", productID);
			intent.putExtra("isBuy", isBuy);
			intent.putExtra("bookName", productName);
			updateTime();
			startActivity(intent);
			break;

		case R.id.bt_Read:// 阅读
			if (!numlist) {

				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.shopping_booklist_taocan_yuedu);
				return;
			}
			if (newBook != null
					&& "1".equals(String.valueOf(newBook.getBookOos()))) {
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.book_not_read);
				return;
			}
			updateTime();
			Intent intent1 = new Intent(context, ReadActivity.class);
			intent1.putExtra("bookId", productID);
			intent1.putExtra("isBuy", isBuy);
			intent1.putExtra("bookName", productName);
			startActivity(intent1);
			break;
		case R.id.head_left:// 返回按钮
			context.finish();
			context.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;

		case R.id.book_detail_desc:
		case R.id.book_detail_open_desc_all:
			String str = open_all_desc.getText().toString();
			// Clicking either the description text or its toggle label switches between 6 and 50
			// lines, using the label text itself as the current state.
			if ("全部".equals(str)) {
				book_desc_content.setMaxLines(50);
				open_all_desc.setText("收起");
			} else {
				book_desc_content.setMaxLines(6);
				open_all_desc.setText("全部");

			}
			break;
		// Opening a similar book starts a new detail page with that book as its "book" extra and
		// closes this one, so the back stack does not grow.
		case R.id.alike0_ll:
			if (alikeBooks != null && alikeBooks.size() > 0) {
				Intent alike0Intent = new Intent(context,
						BookDetailsActivity.class);
				alike0Intent.putExtra("book", alikeBooks.get(0));
				startActivity(alike0Intent);
				finish();
			} else {
				return;
			}

			break;
		case R.id.alike1_ll:
			if (alikeBooks != null && alikeBooks.size() > 1) {
				Intent alike1Intent = new Intent(context,
						BookDetailsActivity.class);
				alike1Intent.putExtra("book", alikeBooks.get(1));
				startActivity(alike1Intent);
				finish();
			} else {
				return;
			}
			break;

		case R.id.shopping_cart_rl:// 进货车
			Intent intent0 = new Intent(this, HasSelectedActivity.class);
			startActivity(intent0);
			break;

		default:
			break;
		}

		super.onClick(v);
	}

	/**
	 * Flattens the parsed catalog into group and child lists: a named volume becomes a type 1
	 * group with no children, a named chapter a type 2 group, and its named sections type 3
	 * children.
	 */
	private void bookCatalogData2ListItemData() {
		int audition = 0;// 试读免费阅读的章节数
		// The number of free trial chapters; a missing or non-numeric value, or a null catalog,
		// leaves it at 0 so no entry is marked free.
		try {
			audition = Integer.parseInt(bookCatalog.audition);
		} catch (Exception e) {

		}
		group = new ArrayList<CatalogItemTwo>();
		child = new ArrayList<List<CatalogItemTwo>>();
		int countv = 0;
		if (bookCatalog != null) {
			if (bookCatalog.Volumes != null) {
				countv = bookCatalog.Volumes.size();
			}
		}
		int chapterIndex = 0;
		// New lists are created before the loop, so each call replaces the previous catalog
		// instead of appending to it.
		for (int i = 0; i < countv; i++) {
			Volume volume = bookCatalog.Volumes.get(i);
			if (StringUtil.isNotNull(volume.name)) {
				CatalogItemTwo catalogItem = new CatalogItemTwo();
				catalogItem.setType(1);
				catalogItem.setName(volume.name);
				catalogItem.setLink(volume.link);
				group.add(catalogItem);
				child.add(new ArrayList<CatalogItemTwo>());
			}
			for (Chapter chapter : volume.Chapters) {
				if (StringUtil.isNotNull(chapter.name)) {
					CatalogItemTwo catalogItem = new CatalogItemTwo();
					catalogItem.setType(2);
					catalogItem.setName(chapter.name);
					catalogItem.setLink(chapter.link);
					catalogItem.setexamAble(chapter.flag);
					catalogItem.setChapterID(chapter.id);
					catalogItem.setChapterName(chapter.name);
					group.add(catalogItem);
					// chapterIndex runs across all volumes and is never reset, so audition 2 marks
					// only the first two chapters of the whole book free, together with their
					// sections.
					if (chapterIndex < audition) {
						catalogItem.setShowFree(true);
					}
					List<CatalogItemTwo> childItem = new ArrayList<CatalogItemTwo>();
					for (Section section : chapter.Sections) {
						if (StringUtil.isNotNull(section.name)) {
							CatalogItemTwo item = new CatalogItemTwo();
							item.setType(3);
							item.setName(section.name);
							item.setLink(section.link);
							item.setexamAble(section.flag);
							item.setChapterID(chapter.id);
							item.setChapterName(chapter.name);
							item.setSectionId(section.id);
							childItem.add(item);
							if (chapterIndex < audition) {
								item.setShowFree(true);
							}
						}
					}
					child.add(childItem);
				}
				// Incremented for every chapter, including unnamed ones that add no row, so
				// skipped chapters still use up trial slots.
				chapterIndex++;

			}
		}

	}

	/**
	 * Records that the book was opened: the purchase flag is copied onto newBook, a one-element
	 * list is handed to BookThread on a new thread, and the shelf service updates the book's time;
	 * nothing happens before the detail has loaded.
	 */
	private void updateTime() {
		if (newBook != null) {
			List<Book> booksList = new ArrayList<Book>();
			newBook.setIsBuy(isBuy ? 1 : 0);
			booksList.add((newBook));
			Thread addtemp = new Thread(new BookThread(context, handler,
					booksList, PageExtra.getUid(), "BookDetailsActivity"));
			addtemp.start();
			shelfService.updateTime(newBook.getBookId());
		}
	}

	@Override
	protected void setContentView() {

		setContentView(R.layout.shopping_book_details);

	}

	@Override
	protected void init() {
		// context is assigned here and is used later by onCreate when loading the slide
		// animations.
		context = this;
		shelfService = new BookshelfService(context);
		// The incoming "book" extra supplies id, name, cover URL and class id; these values, not
		// the server detail, are used for requests and reader intents.
		oldBook = (Book) this.getIntent().getSerializableExtra("book");
		if (oldBook != null) {
			productID = oldBook.getBookId();
			productName = oldBook.getBookName();
			picPath = oldBook.getBookUrl();
			classId = oldBook.getBookMajorId();
			// Purchase state comes only from the local bookshelf data for the logged-in user.
			if (PageExtra.isLogin()) {
				isBuy = new BookshelfService(this).selectBookShop(
						PageExtra.getUid(), productID);
			} else {
				isBuy = false;
			}
		} else {
			// Without a book there is nothing to load, so the page closes with its own transition.
			finish();
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_setting_in);
		}
		// Shared image options: the book placeholder is shown while loading and on failure,
		// RGB_565 halves bitmap memory, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_book)
				.showImageOnFail(R.drawable.img_book)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().build();

		animateFirstListener = new AnimateFirstDisplayListener();

	}

	@Override
	protected void findViews() {

		head_title = (TextView) findViewById(R.id.head_title);
		head_left = (Button) findViewById(R.id.head_left);
		bt_putShoppingCar = (Button) findViewById(R.id.bt_putShoppingCar);
		bt_purchased = (Button) findViewById(R.id.bt_purchased);
		bt_alreadyInCar = (Button) findViewById(R.id.bt_alreadyInCar);
		bt_tryRead = (Button) findViewById(R.id.bt_tryRead);
		bt_Read = (Button) findViewById(R.id.bt_Read);
		tv_comment = (TextView) findViewById(R.id.comment_count);
		iv_bookIcn = (ImageView) findViewById(R.id.iv_bookIcn);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_origiPrice = (TextView) findViewById(R.id.original_price);
		tv_origiPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 删除线
		tv_bookName = (TextView) findViewById(R.id.tv_bookName);
		switchLine = (ImageView) findViewById(R.id.switch_line);
		ViewGroup.LayoutParams lp = switchLine.getLayoutParams();
		if (dm == null) {
			dm = new DisplayMetrics();
		}
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The tab underline takes half the screen width. Example: a width of 1080 gives bmpW 540
		// and offset (540 - 540) / 2 = 0, so the underline starts at the left edge.
		lp.width = dm.widthPixels / 2;
		switchLine.setLayoutParams(lp);

		// 放大 缩小 居中动画参数
		bmpW = (int) (dm.widthPixels / 2);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (int) ((screenW / 2 - bmpW) / 2);// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		switchLine.setImageMatrix(matrix);
		book_desc = (TextView) findViewById(R.id.book_desc);
		book_catl = (TextView) findViewById(R.id.book_catl);
		book_desc.setOnClickListener(new MyOnClickListener(0));
		book_catl.setOnClickListener(new MyOnClickListener(1));
		desc_cat_fl = (LinearLayout) findViewById(R.id.desc_cat_fl);
		expandlistview_fl = (FrameLayout) findViewById(R.id.expandlistview_fl);
		// The content area is made long-clickable so its touch stream reaches onTouch and the
		// gesture detector, which turns horizontal flings into tab switches.
		desc_cat_fl.setOnTouchListener(this);
		desc_cat_fl.setLongClickable(true);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// 图书简介 详情布局
		desc_ll = (LinearLayout) findViewById(R.id.desc_ll);

		open_all_desc = (TextView) findViewById(R.id.book_detail_open_desc_all);
		book_desc_content = (TextView) findViewById(R.id.book_detail_desc);
		comment0_rl = (RelativeLayout) findViewById(R.id.comment0_rl);
		comment0_photo = (CircleImageView) findViewById(R.id.user_icon_0);
		comment0_name = (TextView) findViewById(R.id.user0_name);
		comment0_content = (TextView) findViewById(R.id.user0_comment);

		comment1_rl = (RelativeLayout) findViewById(R.id.comment1_rl);
		comment1_photo = (CircleImageView) findViewById(R.id.user_icon_1);
		comment1_name = (TextView) findViewById(R.id.user1_name);
		comment1_content = (TextView) findViewById(R.id.user1_comment);

		comment_ll = (LinearLayout) findViewById(R.id.comment_ll);

		alike0_ll = (LinearLayout) findViewById(R.id.alike0_ll);
		alikeBook0_pic = (ImageView) findViewById(R.id.alike_book0_pic);
		alikeBook0_bookName = (TextView) findViewById(R.id.alike_book0_name);

		alike1_ll = (LinearLayout) findViewById(R.id.alike1_ll);
		alikeBook1_pic = (ImageView) findViewById(R.id.alike_book1_pic);
		alikeBook1_bookName = (TextView) findViewById(R.id.alike_book1_name);

		ll_progress_all = (LinearLayout) findViewById(R.id.ll_progress_all);
		iv_loading_all = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text_all = (TextView) findViewById(R.id.tv_loading_text);

		// 图书目录详情布局
		lv_catalog = (MyExpandListView) findViewById(R.id.book_detail_catalog_list);
		lv_catalog.setOnChildClickListener(onChildClickListener);
		lv_catalog.setOnGroupExpandListener(onGroupExpandListener);

		// 进货车
		shoppingCart_rl = (RelativeLayout) findViewById(R.id.shopping_cart_rl);
		shoppingCart_Count = (TextView) findViewById(R.id.shopping_cart_book_count);
		shoppingCart_rl.setOnClickListener(this);
		shoppingCart_icon = (ImageView) findViewById(R.id.shopping_cart_iv);
		// Sent before any detail exists; the handler skips it because newBook is still null.
		handler.sendEmptyMessage(0);
		head_title.setText("图书详情");

	}

	@Override
	protected void setListeners() {
		head_left.setOnClickListener(this);
		bt_putShoppingCar.setOnClickListener(this);
		bt_purchased.setOnClickListener(this);
		bt_alreadyInCar.setOnClickListener(this);
		bt_tryRead.setOnClickListener(this);
		bt_Read.setOnClickListener(this);
		open_all_desc.setOnClickListener(this);
		book_desc_content.setOnClickListener(this);
		alike0_ll.setOnClickListener(this);
		alike1_ll.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		// The detail request is started here; everything else on the page is filled from its
		// response.
		getBookDetail();
	}

	private void showZBDialogDetail() {

		ll_progress_all.setVisibility(View.VISIBLE);
		tv_loading_text_all.setText("正在加载中...");
		// Spins the loading icon around its centre once per second with no easing; the very large
		// repeat count keeps it turning until hideZBDialogDetail clears it.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading_all.startAnimation(ra);
	}

	private void hideZBDialogDetail() {
		ll_progress_all.setVisibility(View.GONE);
		iv_loading_all.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages so none reaches the views after the page is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The four slide animations are loaded once and reused by moveToTag for every tab switch.
		out_to_left = AnimationUtils
				.loadAnimation(context, R.anim.out_to_left);
		in_from_right = AnimationUtils.loadAnimation(context,
				R.anim.in_from_right);
		in_from_left = AnimationUtils
				.loadAnimation(context, R.anim.in_from_left);
		out_to_right = AnimationUtils.loadAnimation(context,
				R.anim.out_to_right);
		mGestureDetector = new GestureDetector(this);

	}

	/**
	 * Switches between description and catalog: the tab header and underline are updated first,
	 * then the old panel slides out and is hidden while the new one slides in and is shown.
	 */
	private void moveToTag(int index) {
		selectTag(index);
		int scrollYY = scrollView.getScrollY();
		switch (index) {
		case SHOW_BOOK_DESC:
			expandlistview_fl.startAnimation(out_to_right);
			expandlistview_fl.setVisibility(View.GONE);
			desc_ll.startAnimation(in_from_left);
			desc_ll.setVisibility(View.VISIBLE);

			break;
		case SHOW_BOOK_CATLO:
			desc_ll.startAnimation(out_to_left);
			desc_ll.setVisibility(View.GONE);
			expandlistview_fl.startAnimation(in_from_right);
			expandlistview_fl.setVisibility(View.VISIBLE);
			// The scroll offset taken before the switch is restored smoothly after the catalog is
			// shown, so the page does not jump.
			scrollView.smoothScrollTo(0, scrollYY);
			break;
		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Clicks on the tab that is already selected are ignored, so no animation replays.
			if (currIndex != index) {
				moveToTag(index);

			}
		}
	};

	public void selectTag(int index) {

		if (index == SHOW_BOOK_DESC) {
			book_desc.setTextColor(getResources().getColor(R.color.blue));
			book_catl.setTextColor(getResources().getColor(
					R.color.faq_item_user_text_color));

		} else {
			book_catl.setTextColor(getResources().getColor(R.color.blue));
			book_desc.setTextColor(getResources().getColor(
					R.color.faq_item_user_text_color));

		}
		// One tab step equals two offsets plus the underline width. Example: width 1080 gives one
		// = 0 * 2 + 540 = 540, so moving from tab 0 to tab 1 slides the underline 0 to 540 pixels.
		int one = offset * 2 + bmpW;// 移动一页的偏移量
		int i = one * 2;

		Animation animation = new TranslateAnimation(one * currIndex, one
				* index, 0, 0);
		// currIndex is updated only after the start value is computed from its old value;
		// fill-after keeps the underline at its new spot.
		currIndex = index;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		switchLine.startAnimation(animation);

	}

	public boolean isBuy() {
		return isBuy;
	}

	public String getBookId() {
		return newBook.getBookId();
	}

	/**
	 * Shows the loading overlay and queues the detail request; it uses oldBook and classId from
	 * init, so it must run after init has read the intent.
	 */
	public void getBookDetail() {
		showZBDialogDetail();
		String time = DateUtil.getString(new Date());
		String version = "1";
		// The MD5 input concatenates version, uid, class id, book id, time and personal key in
		// this order; pkey, time and the same ids are sent as parameters.
		String engKey = version + PageExtra.getUid() + classId
				+ oldBook.getBookId() + time + PathUtil.getPersonkey();
		String pkey = MD5.getMD5(engKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("uid", PageExtra.getUid());
		params.put("classID", classId);
		params.put("bookID", productID);
		params.put("phoneType", version);
		String requestUrl = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/mobile/bookshop/getProductDetail.shtm", params);

		BaseApplication
				.getInstance()
				.getRequestQueue()
				.add(new BookDetailRequest(requestUrl,
						getBookDetailSuccessLis, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								hideZBDialogDetail();
								Toast.makeText(mContext, "加载失败",
										Toast.LENGTH_SHORT).show();
							}
						}));
	}

	public Book getNewBook() {
		return newBook;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so URLs fade in only on their first display across all pages
		 * using this listener; URLs are only ever added.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(final String imageUri, final View view,
				final Bitmap loadedImage) {
			if (loadedImage != null) {
				final ImageView imageView = (ImageView) view;
				// Only loaded bitmaps are considered, and each URI fades in over 1000 ms once and
				// is then shown directly.
				final boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/** 滑动 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	/** 长按 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Fling thresholds: a horizontal travel above 40 pixels with any non-zero horizontal speed
	 * counts as a swipe.
	 */
	private int verticalMinDistance = 40;
	private int minVelocity = 0;
	private int AnimationDuration = 800; // 动画执行的时间

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe to the left on the description tab shows the catalog, a swipe to the right on
		// the catalog tab shows the description; false is returned either way, so the touch is
		// never consumed.
		if (e1.getX() - e2.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			if (currIndex == 0) {
				moveToTag(SHOW_BOOK_CATLO);
			}
		} else if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			if (currIndex == 1) {
				moveToTag(SHOW_BOOK_DESC);
			}
		}
		return false;
	}

	private ViewGroup anim_mask_layout;// 动画层

	private ViewGroup createAnimLayout() {
		// Adds a full-screen transparent LinearLayout on top of the window's decor view to carry
		// the flying cover image.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Integer.MAX_VALUE is used as the id of this overlay layout.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The view is placed by margins equal to the given window coordinates, so it appears where
		// the cover was drawn.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	RelativeLayout shoppingCart_rl;
	ImageView shoppingCart_icon;
	TextView shoppingCart_Count;

	/**
	 * Flies a copy of the cover toward the cart icon: it shrinks from 1.5 to 0.1 scale about a
	 * point at 10 % of its size while translating, both over 800 ms.
	 */
	public void setAnim(Drawable drawable, int[] startLocation) {
		ImageView img = new ImageView(this);
		img.setImageDrawable(drawable);
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		final View view = addViewToAnimLayout(anim_mask_layout, img,
				startLocation);
		final int[] end_location = new int[2];
		shoppingCart_icon.getLocationInWindow(end_location);

		int endX = end_location[0];
		// The horizontal target is the cart icon's window x, while the vertical delta is the
		// icon's y minus the start y.
		int endY = end_location[1] - startLocation[1];

		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, endX,
				0, endY);
		mTranslateAnimation.setDuration(AnimationDuration);

		ScaleAnimation mScaleAnimation = new ScaleAnimation(1.5F, 0.1F, 1.5F,
				0.1F, Animation.RELATIVE_TO_SELF, 0.1F,
				Animation.RELATIVE_TO_SELF, 0.1F);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);

		// The set does not share an interpolator and does not keep its end state, so the image
		// reverts unless hidden when it ends.
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillAfter(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);

		view.startAnimation(mAnimationSet);

		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the copy and empties the overlay so no leftover image stays on screen
				// after the flight.
				img.setVisibility(View.GONE);
				anim_mask_layout.removeAllViews();
			}
		});

	}

	/**
	 * Wraps the bitmap in a BitmapDrawable using the constructor without Resources, hence the
	 * deprecation suppression.
	 */
	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		@SuppressWarnings("deprecation")
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		Drawable d = (Drawable) bd;
		return d;
	}
}
