/*
 * Main screen hosting four tabbed content fragments (bookshelf, exercises, FAQ and purchased
 * books) in R.id.content, switched by integer tags passed to startDiffTag from the side menu or
 * from a new intent's target_name extra. setTabSelection builds one transaction per switch: it
 * hides the current tab's fragments, lazily adds or shows the target fragment and records the new
 * currentTag. Exercise tags carry the tab in the units digit and a page level in the tens digit
 * (102, 202, 302), and currExamTag keeps that level so forward and backward moves slide in
 * opposite directions. The back key first unwinds bookshelf and exercise sub-views before falling
 * through to the base quit dialog.
 */
package com.obdera.chinaacc.ebook.shelf.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.ui.AlreadyBuyBooksActivity;
import com.obdera.chinaacc.ebook.exam.ui.ExamAllBookActivity;
import com.obdera.chinaacc.ebook.exam.ui.ExamAllQuesActivity;
import com.obdera.chinaacc.ebook.exam.ui.ExamBookDetailActivity;
import com.obdera.chinaacc.ebook.faq.ui.FaqListActivity;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

public class MainActivity extends BaseUiActivity implements View.OnClickListener {

	public static final String TAG = "MainActivity";
	private static final int ACT_EXERCISES=2;
	public static final int ACT_MY_BOOK=4;
	public static final int ACT_BOOKSHELF=1;
	public static final int ACT_FAQLIST = 3;
	/**
	 * Composite exercise tags: the units digit is ACT_EXERCISES (2), so tag%10 selects the
	 * exercises tab, and tag/10 gives the page level 10, 20 or 30 stored in currExamTag.
	 */
	public static final int ACT_EXERCISES_FRAG1=102;
	public static final int ACT_EXERCISES_FRAG2=202;
	public static final int ACT_EXERCISES_FRAG3=302;
	/**
	 * Static, so the flag is shared by every MainActivity instance and outlives them; while true
	 * the exercises tab resolves to the all-questions page.
	 */
	public static boolean isExerciseFrag3Show = false;
	public static final String TARGET_NAME = "target_name";
	public int whichTag = ACT_BOOKSHELF;
	FrameLayout rootView;

	private FragmentManager fragmentManager;

	public BookshelfActivity bookShelfFragment;
	private FaqListActivity faqListFragment;
	private AlreadyBuyBooksActivity alreadyBuyBooksFragment;
	private ExamBookDetailActivity examBookDetailFragment;
	private ExamAllQuesActivity examAllQuesFragment;
	private ExamAllBookActivity examAllBookFragment;
	private int currentTag;
	private int currExamTag;

	/**
	 * Created on the thread that constructs the activity and used to post the delayed refreshes in
	 * setTabSelection.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示title
		setContentView(R.layout.activity_main);
		rootView = (FrameLayout) findViewById(R.id.rootview);
		initViews();
		// Must be assigned before setTabSelection(-1), which opens its transaction on it; that
		// call always builds the bookshelf fragment, so bookShelfFragment is non-null from here
		// on.
		fragmentManager = getSupportFragmentManager();
		setTabSelection(-1);
	}

	private void setCurrentTag(int fragmentTag) {
		currentTag = fragmentTag;
	}

	public int getCurrentTag() {
		return currentTag;
	}

	@Override
	public void startDiffTag(int fragmentTag) {
		int newTargetTag=fragmentTag;
		// Switches only when the target tab differs from the current one or the menu is closed.
		// Example: currentTag 2 with the menu open and tag 202 gives 202%10 = 2, so no transaction
		// is made and only the FAQ book id may be cleared.
		if (newTargetTag%10 != currentTag || !getSlidingMenu().isMenuShowing()) {
			if (newTargetTag == ACT_BOOKSHELF) {
				setTabSelection(MainActivity.ACT_BOOKSHELF);
			}else if (newTargetTag%10 == ACT_EXERCISES) {
				setTabSelection(newTargetTag);
			} else if (newTargetTag == ACT_FAQLIST) {
				setTabSelection(MainActivity.ACT_FAQLIST);
				faqListFragment.setBookId(null);
			} else if (newTargetTag == ACT_MY_BOOK){
				setTabSelection(MainActivity.ACT_MY_BOOK);
			}
		} else {
			if (newTargetTag == ACT_FAQLIST) {
				faqListFragment.setBookId(null);
			}
		}
		// Runs on both paths, so the content is shown after the tab choice whether or not a switch
		// happened.
		showContent();
	}
	

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d(TAG, "onNewIntent");
		// A missing extra falls back to the bookshelf tab.
		int target_name = intent.getIntExtra(TARGET_NAME, ACT_BOOKSHELF);
		startDiffTag(target_name);
		String bookId = intent.getStringExtra("bookid");
		// Checked after startDiffTag, which clears the FAQ book id for the FAQ tab, so a non-empty
		// bookid from the intent replaces that reset.
		if (!StringUtil.isEmpty(bookId)) {
			faqListFragment.setBookId(bookId);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。1表示书架页 2表示习题页 3表示答疑页 4表示我的书。-1表示初次创建
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		int fragmentTag=0;
		// -1 is the first call from onCreate; it maps to the bookshelf with no animation.
		if (index == -1) {
			index=ACT_BOOKSHELF;
			fragmentTag=ACT_BOOKSHELF;
		}else{
			fragmentTag=index;
			// Only plain tab indices 1 to 4 get the slide-from-right here; composite exercise tags
			// such as 102 choose their animation in the exercises case.
			if (fragmentTag < 5) {
				transaction.setCustomAnimations(R.anim.in_from_right,
						R.anim.out_to_left);
			} 
		}
		// Hiding is deferred for exercises because custom animations apply only to operations
		// added after setCustomAnimations, and that case sets its animation first.
		if (fragmentTag%10 != ACT_EXERCISES) {
			hideFragments(transaction);
		}
		
		switch (fragmentTag%10) {
		case ACT_FAQLIST:
			if (faqListFragment == null) {
				faqListFragment = new FaqListActivity(this);
				transaction.add(R.id.content, faqListFragment);
			} else {
				transaction.show(faqListFragment);
			}
			setCurrentTag(ACT_FAQLIST);
			break;
		case ACT_MY_BOOK:
			if (alreadyBuyBooksFragment == null) {
				alreadyBuyBooksFragment = new AlreadyBuyBooksActivity(this);
				transaction.add(R.id.content, alreadyBuyBooksFragment);
			} else {
				transaction.show(alreadyBuyBooksFragment);
				// show() does not run the fragment's lifecycle callbacks, so the purchased-books
				// list is refreshed by hand half a second later through the handler.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						alreadyBuyBooksFragment.handleMessage();
					}
				}, 500);
			}
			setCurrentTag(ACT_MY_BOOK);
			break;
		case ACT_BOOKSHELF:
			if (bookShelfFragment == null) {
				bookShelfFragment = new BookshelfActivity(this);
				transaction.add(R.id.content, bookShelfFragment);
				setCurrentTag(ACT_BOOKSHELF);
			} else {
				transaction.show(bookShelfFragment);
				setCurrentTag(ACT_BOOKSHELF);
				// Same reason as the purchased-books tab: onResume is called by hand after 500 ms
				// because showing a hidden fragment does not resume it.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						bookShelfFragment.onResume();
					}
				}, 500);
			}
			break;
		case ACT_EXERCISES:
			// The page comes from state, not from the incoming tag: the static flag picks 302,
			// else a stored exam e-book id picks 202, else 102.
			if (isExerciseFrag3Show) {
				fragmentTag=ACT_EXERCISES_FRAG3;
			} else {
				String s = Preference.getInstance().readExamEbookID();
				if (!StringUtil.isEmpty(s)) {
					fragmentTag=ACT_EXERCISES_FRAG2;
				}else{
					fragmentTag=ACT_EXERCISES_FRAG1;
				} 
			}
			// index becomes the page level, e.g. 202/10 = 20; moving from currExamTag 30 to 20
			// plays the left-side animation, while an equal or higher level, including the initial
			// 0, slides in from the right.
			index=fragmentTag/10;
			if (currExamTag <= index) {
				transaction.setCustomAnimations(R.anim.in_from_right,
				R.anim.out_to_left);
			} else {
				transaction.setCustomAnimations(R.anim.in_from_left,
				R.anim.out_to_right);
			}
			hideFragments(transaction);
			currExamTag = index;
			// Read again to choose the fragment: with no stored id the all-books list shows even
			// if the flag is set; otherwise the flag picks all-questions over book detail.
			// Existing fragments get refreshData because show() alone leaves their data unchanged.
			String ques = Preference.getInstance().readExamEbookID();
			if (StringUtil.isEmpty(ques)) {
				if (examAllBookFragment == null) {
					examAllBookFragment = new ExamAllBookActivity(this);
					transaction.add(R.id.content, examAllBookFragment);
				} else {
					transaction.show(examAllBookFragment);
					examAllBookFragment.refreshData();
				}
			} else {
				if (isExerciseFrag3Show) {
					if (examAllQuesFragment == null) {
						examAllQuesFragment = new ExamAllQuesActivity(this);
						transaction.add(R.id.content, examAllQuesFragment);
					} else {
						transaction.show(examAllQuesFragment);
						examAllQuesFragment.refreshData();
					}
				} else {
					if (examBookDetailFragment == null) {
						examBookDetailFragment = new ExamBookDetailActivity(this);
						transaction.add(R.id.content, examBookDetailFragment);
					} else {
						transaction.show(examBookDetailFragment);
						examBookDetailFragment.refreshData();
					}
				}
			}
			setCurrentTag(ACT_EXERCISES);
			break;

		default:
			break;
		}
		// commitAllowingStateLoss avoids an exception when this runs after the activity state was
		// saved, as from onNewIntent, at the cost that the change may not be restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 将当前显示的Fragment置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {

		// Reads currentTag before the caller updates it, so only the fragments of the tab being
		// left are hidden; for exercises all three exam pages are hidden since any of them may be
		// showing.
		if (bookShelfFragment != null
				&& currentTag == MainActivity.ACT_BOOKSHELF) {
			transaction.hide(bookShelfFragment);
		}
		if (faqListFragment != null && currentTag == MainActivity.ACT_FAQLIST) {
			transaction.hide(faqListFragment);
		}
		if (alreadyBuyBooksFragment != null
				&& currentTag == MainActivity.ACT_MY_BOOK) {
			transaction.hide(alreadyBuyBooksFragment);
		}
		if (examAllBookFragment != null && currentTag == ACT_EXERCISES) {
			transaction.hide(examAllBookFragment);
		}
		if (examBookDetailFragment != null && currentTag == ACT_EXERCISES) {
			transaction.hide(examBookDetailFragment);
		}
		if (examAllQuesFragment != null && currentTag == ACT_EXERCISES) {
			transaction.hide(examAllQuesFragment);
		}
	}

	@Override
	protected void onQuitBtnClick() {
		super.onQuitBtnClick();
		// bookShelfFragment was created in onCreate, so its downloads can be cancelled here after
		// the base class closes the app.
		bookShelfFragment.getDownloader().cancelAllDownload();
	}

	/**
	 * 
	 * <p>
	 * 处理返回键
	 * </p>
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean needExit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截
			// Sub-views are unwound only while the side menu is closed; with it open the key goes
			// straight to dispatchKeyDown.
			if (!getSlidingMenu().isMenuShowing()){
				if (currentTag == MainActivity.ACT_BOOKSHELF) {
					// The bookshelf gets the first chance to close its own overlay; a true result
					// consumes the key.
					if (bookShelfFragment.hideExamCleanDrawbackView()) {
						return true;
					}
				}else if (currentTag == MainActivity.ACT_EXERCISES) {
					if (currExamTag == 10) {
					} else {
						// From the all-questions page, back clears the flag and returns to the
						// book detail page through startDiffTag with 202, consuming the key.
						if (isExerciseFrag3Show) {
							isExerciseFrag3Show = false;
							startDiffTag(ACT_EXERCISES_FRAG2);
							return true;
						}
						String s = Preference.getInstance().readExamEbookID();
						if (!StringUtil.isEmpty(s)) {
						}
					}
				}
			}
		}
		// The returned value is dispatchKeyDown's own result: true when it showed the quit dialog
		// or the parent handled the key.
		needExit = !dispatchKeyDown(keyCode, event);
		return !needExit;
	}
}
