/*
 * Shows the books of each major as a swipeable row of tabs, with one page per major, and keeps the
 * chosen major in Preference. onCreate loads the majors from MajorService into classHM and
 * majorList. It then picks the tab whose id matches the stored major and hands classHM to a pager
 * adapter that builds one ItemFragment per tab. When the tabs are wider than the screen, a popup
 * grid offers the same majors, and picking one moves the indicator to that position. scrollXY
 * slides the title block out of view or back by headHeight, which onResume measures after layout;
 * setAnim flies a copy of a drawable from a given point toward the cart icon.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.app.entity.LeadMajorList;
import com.obdera.chinaacc.ebook.app.service.MajorService;
import com.obdera.chinaacc.ebook.shopping.adapter.MoreMajorAdapter;
import com.obdera.chinaacc.ebook.shopping.util.ShoppingUtil;
import com.obdera.chinaacc.ebook.view.viewPageindicator.TabPageIndicator;

import java.util.ArrayList;

public class BookListActivity extends FragmentActivity {

	private Button headLeft;
	private TextView bookCard;
	private ImageView shopping_cart_icon;
	private TextView shopping_cart_book_count;
	private RelativeLayout shopping_cart_rl;

	/**
	 * Maps tab position to major, with keys i*2 and i*2+1 from checkMajorData; the pager's count,
	 * titles and fragments all read from it.
	 */
	private SparseArray<LeadMajor> classHM;
	/**
	 * Holds the same majors in the order they were added; page selections and grid clicks index it
	 * by position.
	 */
	private ArrayList<LeadMajor> majorList;
	private ArrayList<LeadMajorList> majorLists;
	private TabPageIndicator indicator;
	/**
	 * Tab to open first; it stays 0 when no major matches the stored id.
	 */
	private int currentSelectTag;
	private ViewPager pager;
	private FragmentPagerAdapter adapter;
	private String classID;
	private MajorService majorService;
	private RelativeLayout head_layout;
	private LinearLayout indicator_layout;
	private LinearLayout title_view_layout;
	private int screenWidth;
	private int indicatorWidth;
	/**
	 * Combined height of the head and indicator rows, measured in onResume and used by scrollXY as
	 * the slide distance; it is 0 until the first layout pass.
	 */
	int headHeight;

	private ImageView open_major_menu;
	private GridView moreMajorGV;
	private MoreMajorAdapter moreMajorAdapter;
	View menuView;
	RelativeLayout switchMajor;
	PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_book_list_new);
		initView();
		setListener();
		classID = Preference.getInstance().readMajorid();
		classHM = new SparseArray<LeadMajor>();
		majorLists = new ArrayList<LeadMajorList>();
		majorService = new MajorService(this);
		majorList = new ArrayList<LeadMajor>();
		// Must run before the adapter is built, because getCount, getPageTitle and getItem read
		// classHM.
		checkMajorData();

		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager, currentSelectTag);
		// Writes back the id of the tab actually opened, so when nothing matched, the first tab's
		// major becomes the stored one; with no majors at all, get returns null and nothing is
		// written.
		if (classHM.get(currentSelectTag) != null)
			Preference.getInstance().writeMajorid(
					classHM.get(currentSelectTag).getMajorId());
		indicator
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// Every tab change becomes the stored major, and the title block slides
						// back in if a scroll had hidden it.
						Preference.getInstance().writeMajorid(
								majorList.get(arg0).getMajorId());
						if (title_view_layout.getVisibility() == View.GONE) {
							scrollXY(false, 0);// 顶部显示student以及购物车 indicator显示在顶部
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

	}

	/**
	 * Flattens each LeadMajorList into up to two tabs, major0 at key i*2 and major1 at i*2+1, so
	 * the entry at i=1 fills tabs 2 and 3. major1 is read only when major0 is present. If several
	 * majors match classID, the last match sets currentSelectTag. It returns early, leaving both
	 * collections empty, when the service gives null or an empty list.
	 */
	public void checkMajorData() {
		majorLists = (ArrayList<LeadMajorList>) majorService.selectMajor();
		if (majorLists == null || majorLists.size() <= 0) {
			return;
		}
		final int size = majorLists.size();
		for (int i = 0; i < size; i++) {
			LeadMajor major0 = majorLists.get(i).getMajor0();
			if (major0 != null) {
				classHM.put(i * 2, major0);
				majorList.add(major0);
				if (major0.getMajorId().equals(classID)) {
					currentSelectTag = (i * 2);
				}
				LeadMajor major1 = majorLists.get(i).getMajor1();
				if (major1 != null) {
					classHM.put(i * 2 + 1, major1);
					majorList.add(major1);
					if (major1.getMajorId().equals(classID)) {
						currentSelectTag = (i * 2 + 1);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		ViewTreeObserver vto2 = indicator.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass; once the tab strip is wider than the screen, the
				// more-majors button is shown and nothing here hides it again.
				indicatorWidth = indicator.getIcsLinearLayout().getWidth();
				if (indicatorWidth > screenWidth) {
					if (open_major_menu.getVisibility() == View.GONE)
						open_major_menu.setVisibility(View.VISIBLE);
				}
				// The sum of the head and indicator heights is the distance scrollXY slides the
				// title block.
				int w1 = head_layout.getHeight();
				int w2 = indicator_layout.getHeight();
				headHeight = w1 + w2;
			}
		});

		// Re-reads the cart count on each resume, for example after coming back from
		// HasSelectedActivity.
		ShoppingUtil.refreshShoppingNum(this, shopping_cart_book_count,
				shopping_cart_rl);
	}

	/**
	 * 点击更多专业 显示更多专业菜单
	 */
	public void showMoreMajorMenu() {
		// The menu view and its grid are inflated only once and then reused; a new PopupWindow
		// wraps them on each call.
		if (menuView == null) {
			menuView = LayoutInflater.from(this).inflate(R.layout.more_major,
					null);
			moreMajorGV = (GridView) menuView.findViewById(R.id.major_menu);
			switchMajor = (RelativeLayout) menuView
					.findViewById(R.id.switch_major);
		}

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it; focusable lets it receive the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(menuView);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		switchMajor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Anchored directly under the head layout with no offset.
		popupWindow.showAsDropDown(findViewById(R.id.head_layout), 0, 0);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.update();

		setMoreMajorAdapter();
	}

	/**
	 * Builds the grid adapter over majorList only once, then on each opening passes it the
	 * currently stored major id and redraws. A grid click at position p stores that major and
	 * moves the indicator to tab p, so grid positions and tab positions must line up. The dismiss
	 * call acts on whatever popup the field holds, which is the most recently created one.
	 */
	public void setMoreMajorAdapter() {
		if (moreMajorAdapter == null) {
			moreMajorAdapter = new MoreMajorAdapter(this, majorList);
			moreMajorGV.setAdapter(moreMajorAdapter);
			moreMajorGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LeadMajor leadMajor = majorList.get(position);
					Preference.getInstance().writeMajorid(
							leadMajor.getMajorId());
					indicator.setCurrentItem(position);
					popupWindow.dismiss();
				}
			});
		}
		moreMajorAdapter.setClassid(Preference.getInstance().readMajorid());
		moreMajorAdapter.notifyDataSetChanged();
	}

	public void initView() {
		headLeft = (Button) findViewById(R.id.head_left);
		bookCard = (TextView) findViewById(R.id.book_card);
		open_major_menu = (ImageView) findViewById(R.id.open_major_menu);
		shopping_cart_icon = (ImageView) findViewById(R.id.shopping_cart_iv);
		shopping_cart_book_count = (TextView) findViewById(R.id.shopping_cart_book_count);
		shopping_cart_rl = (RelativeLayout) findViewById(R.id.shopping_cart_rl);
		shopping_cart_icon.setOnClickListener(clickListener);
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		indicator_layout = (LinearLayout) findViewById(R.id.indicator_rl);
		title_view_layout = (LinearLayout) findViewById(R.id.title_view_ll);
	}

	public void setListener() {
		headLeft.setOnClickListener(clickListener);
		bookCard.setOnClickListener(clickListener);
		open_major_menu.setOnClickListener(clickListener);
	}

	/**
	 * Field initialisers run at construction, before onCreate, so this listener already exists
	 * when initView and setListener attach it. It dispatches on the clicked view's id.
	 */
	View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.head_left) {
				BookListActivity.this.finish();
			} else if (v.getId() == R.id.book_card) {
				Intent intent = new Intent(BookListActivity.this,
						BookCardValidateActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.open_major_menu) {
				showMoreMajorMenu();
			} else if (v.getId() == R.id.shopping_cart_iv) {
				intentHasSelect();
			}
		}
	};

	/**
	 * Public way to refresh the cart badge from outside this class.
	 */
	public void putCart() {
		ShoppingUtil.refreshShoppingNum(this, shopping_cart_book_count,
				shopping_cart_rl);
	}

	private void intentHasSelect() {
		Intent it = new Intent(BookListActivity.this, HasSelectedActivity.class);
		startActivity(it);
	}

	/**
	 * Attached to the pager; any scroll or page change brings the title block back when it is
	 * hidden.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (title_view_layout.getVisibility() == View.GONE) {
				scrollXY(false, 0);// 顶部显示student以及购物车 indicator显示在顶部
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			if (title_view_layout.getVisibility() == View.GONE) {
				scrollXY(false, 0);// 顶部显示student以及购物车 indicator显示在顶部
			}
		}
	}

	/**
	 * 设置TabPageIndicator适配器
	 * 
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each page is a new ItemFragment that receives its tab's major name and id under the keys
		 * className and classID.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new ItemFragment();
			Bundle args = new Bundle();
			args.putString("className", classHM.get(position)
					.getMajorName());
			args.putString("classID", classHM.get(position).getMajorId());
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return classHM.get(position).getMajorName();
		}

		/**
		 * One page per entry in classHM.
		 */
		@Override
		public int getCount() {
			return classHM.size();
		}
	}

	private ViewGroup anim_mask_layout;
	/**
	 * Length of the fly-to-cart animation in milliseconds.
	 */
	private int AnimationDuration = 800;
	/**
	 * True while a scrollXY slide is running; only the hiding direction checks it.
	 */
	private boolean isAnimation = false;
	Animation mTranslateAnimation;

	/**
	 * Adds a transparent full-screen LinearLayout on top of the window's decor view as a layer
	 * where the flying image can be placed at window coordinates.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places view inside the layer by using location's x and y as its left and top margins.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Flies a copy of drawable from startLocation toward the cart icon while shrinking it from 1.5
	 * to 0.1 of its size around a point at 10% of its width and height. The horizontal delta is
	 * the cart's window x, and the vertical delta is the cart's y minus the start y. For example,
	 * from (100, 900) with the cart at (600, 60), the image moves 600 across and -840 down. When
	 * the set ends, the image is hidden and the layer emptied.
	 */
	public void setAnim(Drawable drawable, int[] startLocation) {
		final ImageView clickView = new ImageView(this);
		clickView.setImageDrawable(drawable);
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		View view = addViewToAnimLayout(anim_mask_layout, clickView,
				startLocation);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		shopping_cart_icon.getLocationInWindow(end_location);
		int endX = end_location[0];
		int endY = end_location[1] - startLocation[1];

		// This is a local variable, separate from the mTranslateAnimation field that scrollXY
		// uses.
		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		mTranslateAnimation.setDuration(AnimationDuration);

		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.1f, 1.5f, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);
		// AnimationSet的参数shareInterpolator指定所有的子Animation是否共用相同的Interpolator
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(mScaleAnimation);
		set.addAnimation(mTranslateAnimation);
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clickView.setVisibility(View.GONE);
				anim_mask_layout.removeAllViews();
			}
		});
	}

	/**
	 * 根据参数决定动画移动
	 * 
	 * @param direction
	 *            true 隐藏顶部标题栏，false 显示顶部标题栏
	 * @param viewScrollY
	 *            整个view的滚动距离
	 */
	public void scrollXY(final boolean direction, int viewScrollY) {
		// The slide distance is headHeight from onResume; with headHeight 150, hiding moves 0 to
		// -150 and showing moves -150 to 0.
		int scrollY = 0 - headHeight;
		// Hiding is skipped while a slide is running or when the block is already hidden; showing
		// is skipped only when it is already visible.
		if (direction) {
			if (isAnimation) {
				return;
			}
			if (title_view_layout.getVisibility() == View.GONE) {
				return;
			}
			mTranslateAnimation = new TranslateAnimation(0, 0, 0, scrollY);
		} else {
			if (title_view_layout.getVisibility() == View.VISIBLE) {
				return;
			}
			mTranslateAnimation = new TranslateAnimation(0, 0, scrollY, 0);
		}
		mTranslateAnimation.setDuration(300);

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(mTranslateAnimation);
		title_view_layout.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Visibility flips as soon as the slide starts, so the early-return checks above
				// see the target state from then on.
				isAnimation = true;
				if (direction) {
					title_view_layout.setVisibility(View.GONE);
				} else {
					title_view_layout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimation = false;
			}
		});
	}
}
