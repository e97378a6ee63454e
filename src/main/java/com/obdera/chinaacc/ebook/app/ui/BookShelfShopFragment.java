/*
 * Hosts the main screen's title bar and switches the content area between a bookshelf page and a
 * book shop page, tracking which is shown in currentTab. The view tree is inflated once and
 * reused. d wires the listeners, adds or recovers the pages by tag, and registers a
 * JPushContentObserver on the push history provider; the observer is built with the handler, whose
 * one handled message refreshes the unread-message icon. While the shop tab is shown,
 * updateSlidingState lets the shop page decide whether the host's sliding menu may be dragged. D
 * unregisters the observer.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.util.EventStatistics;
import com.obdera.chinaacc.ebook.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.ebook.jpush.data.PushUtil;
import com.obdera.chinaacc.ebook.scan.ui.ScanMainActivity;
import com.obdera.chinaacc.ebook.scan.ui.SearchPointActivity;
import com.obdera.chinaacc.ebook.shelf.ui.BookshelfActivity;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.shopping.ui.BookListActivity;
import com.obdera.frame.jpush.ui.JPushContentObserver;
import com.obdera.frame.util.NetUtil;

@SuppressLint("ValidFragment")
public class BookShelfShopFragment extends Fragment implements
		View.OnClickListener, BookListActivity.OnPositionChangedListener {
	private View fragmentView;

	private View titleView;
	private ImageView drawerIcon, msgIcon, menuIcon;

	private Button shelfButton;
	private Button shopButton;

	private FragmentTransaction transaction;
	private BookshelfActivity bookshelfPage;
	private BookListActivity bookListPage;
	/**
	 * 0 means the shelf page is shown and 1 the shop page; only selectTab writes it.
	 */
	private int currentTab = 0;
	private PopupWindow menuPopup;
	private MainActivity mainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes MainActivity the only possible host: attaching to any other activity
		// throws ClassCastException.
		mainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in fragmentView and returned again on later calls, so the
		// widget fields stay bound to the same views; it is inflated with a null parent.
		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.activity_bookshelf_main,
					null);
			titleView = fragmentView.findViewById(R.id.book_shelf_shop_title);
			drawerIcon = (ImageView) titleView.findViewById(R.id.title_drawer);
			msgIcon = (ImageView) titleView.findViewById(R.id.title_has_msg);
			menuIcon = (ImageView) titleView.findViewById(R.id.title_menu);

			shelfButton = (Button) titleView.findViewById(R.id.title_book_shelf);
			shopButton = (Button) titleView.findViewById(R.id.title_book_shop);

			rootLayout = (LinearLayout) fragmentView.findViewById(R.id.root);

		}
		return fragmentView;
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		// Wires the title bar, puts the shelf page into R.id.content (or takes back the pages the
		// system restored, with the tab that was shown), then watches the push history provider.
		// Pushes are delivered to the handler below.
		drawerIcon.setOnClickListener(this);
		shelfButton.setOnClickListener(this);
		shopButton.setOnClickListener(this);
		menuIcon.setOnClickListener(this);

		// Pages are looked up by the tags "shelf" and "shop" first, so pages that already exist
		// under those tags are reused instead of being created again.
		bookshelfPage = (BookshelfActivity) s().findFragmentByTag("shelf");
		bookListPage = (BookListActivity) s().findFragmentByTag("shop");
		if (bookshelfPage == null) {
			bookshelfPage = new BookshelfActivity();
			s().a().a(R.id.content, bookshelfPage, "shelf").c();
		}
		// The shop tab is selected only when a shop page exists and is not hidden; in every other
		// case the shelf tab is selected.
		selectTab(bookListPage != null && !bookListPage.isHidden() ? 1 : 0);
		historyObserver = new JPushContentObserver(handler);
		p().getContentResolver().registerContentObserver(JPushHistoryContentProvider.CONTENT_URI, true, historyObserver);
	}

	@Override
	public void e(Bundle savedInstanceState) {
		super.e(savedInstanceState);
	}

	@Override
	public void i() {
		super.i();
	}

	/**
	 * Receives messages through the push history observer; the one code below refreshes the unread
	 * icon, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 推送记录变化
			case 12357001:
				refreshMsgIcon();
				break;
			default:
				break;
			}

		}
	};

	private void refreshMsgIcon() {
		// Any count above zero shows the icon; zero or less removes it from the layout.
		int unread = PushUtil.getUnreadCount(mainActivity);
		if (unread > 0) {
			msgIcon.setVisibility(View.VISIBLE);
		} else {
			msgIcon.setVisibility(View.GONE);
		}

	}

	private JPushContentObserver historyObserver;

	private LinearLayout rootLayout;

	public void onClick(View v) {
		// The transaction field is replaced on every click, although only the two tab cases use
		// it.
		transaction = s().a();
		switch (v.getId()) {
		case R.id.title_drawer:
			// Sliding is enabled before toggling, since updateSlidingState may have turned it off
			// while the shop tab was shown.
			mainActivity.getSlidingMenu().setSlidingEnabled(true);
			mainActivity.toggle();
			break;
		case R.id.title_book_shelf:
			// Tapping the shelf tab while it is already shown does nothing: no transaction runs
			// and no statistics event is sent.
			if (currentTab != 0) {
				EventStatistics.onEventSJ_TAB(mainActivity);
				mainActivity.getSlidingMenu().setSlidingEnabled(true);
				transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
				if (bookshelfPage == null) {
					bookshelfPage = new BookshelfActivity();
					transaction.a(R.id.content, bookshelfPage, "shelf");
				} else {
					if (bookListPage != null) {
						transaction.b(bookListPage);
					}
					transaction.c(bookshelfPage);
				}
				transaction.d();
				selectTab(0);
			}
			break;
		case R.id.title_book_shop:
			// The shop statistics event fires before the tab check, so it is recorded even when
			// the shop tab is already shown.
			EventStatistics.onEventSC_TAB(mainActivity);
			if (currentTab != 1) {
				transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
				transaction.b(bookshelfPage);
				// The shop page is created on the first switch to it and tagged "shop", the tag d
				// looks up to find it again.
				if (bookListPage == null) {
					bookListPage = new BookListActivity();
					transaction.a(R.id.content, bookListPage, "shop");
				} else {
					transaction.c(bookListPage);
				}
				transaction.d();
				selectTab(1);
				// A new position listener is installed on every switch to the shop, so scrolling
				// the shop page reruns updateSlidingState.
				bookListPage
						.setOnPositionChangedListener(new BookListActivity.OnPositionChangedListener() {
							@Override
							public void onPositionChanged(int position) {
								updateSlidingState();
							}
						});
				updateSlidingState();
			}
			break;
		case R.id.title_menu:
			EventStatistics.onEventSHUJIA_SM_ID(mainActivity);
			// The scan screen opens only when a network is connected; offline, an error toast is
			// shown.
			if (NetUtil.isConnected(mainActivity)) {
				startActivity(new Intent(mainActivity, ScanMainActivity.class));
			} else {
				ToastUtil.showToast(mainActivity, R.drawable.tips_error,
						R.string.please_online);
			}
			break;
		case R.id.shelf_rootview:
			menuPopup.dismiss();
			break;
		case R.id.shelf_menu_scan:
			if (NetUtil.isConnected(mainActivity)) {
				startActivity(new Intent(mainActivity, ScanMainActivity.class));
				menuPopup.dismiss();
			} else {
				ToastUtil.showToast(mainActivity, R.drawable.tips_error,
						R.string.please_online);
			}

			break;
		case R.id.shelf_menu_fbs:
			startActivity(new Intent(mainActivity, SearchPointActivity.class));
			menuPopup.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only while a shop page exists, the shop tab is shown and the drawer is closed. The shop
	 * page's isSlidingAllowed chooses between enabling sliding on the menu and disabling it
	 * through mainActivity.setMenuSlidingEnabled. Exceptions are printed and swallowed, which
	 * leaves the sliding state unchanged.
	 */
	public void updateSlidingState() {
		try {
			if (bookListPage != null && currentTab != 0
					&& !mainActivity.getSlidingMenu().isMenuShowing()) {
				if (bookListPage.isSlidingAllowed()) {
					mainActivity.getSlidingMenu().setSlidingEnabled(true);
				} else {
					mainActivity.setMenuSlidingEnabled(false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void B() {
		super.B();
		refreshMsgIcon();

		if (currentTab == 1) {
			updateSlidingState();
		}
		if (null != bookshelfPage) {
			bookshelfPage.B();
		}

	}

	/**
	 * Keeps currentTab and the two buttons' selected states in step; any value other than 0 or 1
	 * changes nothing.
	 */
	private void selectTab(int tab) {
		switch (tab) {
		case 0:
			currentTab = 0;
			shelfButton.setSelected(true);
			shopButton.setSelected(false);
			break;
		case 1:
			currentTab = 1;
			shelfButton.setSelected(false);
			shopButton.setSelected(true);
			break;
		default:
			break;
		}

	}

	/**
	 * This listener does nothing; shop position changes reach updateSlidingState through the
	 * anonymous listener set in onClick.
	 */
	@Override
	public void onPositionChanged(int position) {
	}

	/**
	 * Does nothing until the shelf page has been created.
	 */
	public void refreshBookshelf() {
		if (bookshelfPage != null) {
			bookshelfPage.getBookshelfHelper().refresh();
		}
	}

	@Override
	public void D() {
		// historyObserver stays null when d never ran, and unregistering is skipped in that case.
		if (this.historyObserver != null) {
			mainActivity.getContentResolver().unregisterContentObserver(
					this.historyObserver);
		}
		super.D();
	}

	/**
	 * Switches by passing the matching button to onClick, so the same tab checks and statistics
	 * apply. A refresh of the shop page is posted to the handler 100 ms later. For either tab it
	 * is the shop page that gets refreshed, and only if it exists.
	 */
	public void switchTab(int pageType) {
		switch (pageType) {
		case 0:
			onClick(this.shelfButton);
			handler.postDelayed(new Runnable() {

				public void run() {
					if (bookListPage != null)
						bookListPage.refresh();
				}
			}, 100);
			break;
		case 1:
			onClick(this.shopButton);
			handler.postDelayed(new Runnable() {

				public void run() {
					if (bookListPage != null)
						bookListPage.refresh();
				}
			}, 100);
			break;
		default:
			break;
		}
	}

}
