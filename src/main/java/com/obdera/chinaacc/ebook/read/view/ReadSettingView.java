/*
 * Shows a popup for reader settings: page-turn mode, text size, day or night mode, screen
 * brightness and one of six themes. Each button writes its choice straight to the shared
 * Preference store. getViewState then re-reads every stored value to refresh which buttons look
 * selected, and notifyReadSetting tells the registered listener which kind of setting changed. The
 * constructor has to run init before findView and setListener, because init builds the theme pager
 * that setListener and getViewState use. Brightness goes to ReadUtil.setScreenBrightness while the
 * seek bar moves, and it is stored when a drag ends or a step button is pressed.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.read.adapter.ThemePagerAdapter;
import com.obdera.chinaacc.ebook.read.util.ReadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器设置 view
 */
public class ReadSettingView extends PopupWindow implements View.OnClickListener {

	/**
	 * Backgrounds for the theme buttons. The array index is the theme number stored in Preference:
	 * indices 0 to 3 go on the first pager page, and 4 and 5 on the second.
	 */
	private final int[] themeImg = { R.drawable.read_btn_setting_theme_default,
			R.drawable.read_btn_setting_theme_black, R.drawable.read_btn_setting_theme_yellow, R.drawable.read_btn_setting_theme_blue,
			R.drawable.read_btn_setting_theme_bookstyle, R.drawable.read_btn_setting_theme_white };
	private View settingView;
	private Context mContext;
	private Button turn_simulation, turn_translation, night, day;
	private Button min_size, mid_size, max_size;
	private ImageView minus, plus;
	private SeekBar bright_seek;
	/**
	 * 主题切换
	 */
	private ViewPager viewPager;
	private ImageView theme_point_left, theme_point_right;
	private List<View> views;
	private LinearLayout pagerOne, pagerTwo;

	// 是否改变了主题
	private boolean themeChanged = false;
	// 是否改变了字大小
	private boolean textSizeChanged = false;

	private Preference preference;

	/**
	 * All six theme buttons share this listener, and each button's tag holds its theme index.
	 * Tapping the theme that is already stored does nothing, so a repeat tap causes no refresh and
	 * no notification.
	 */
	private View.OnClickListener themeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			int currThem = preference.readReadTheme();
			if (position != currThem) {
				preference.writeReadTheme(position);
				themeChanged = true;
				getViewState();
				notifyReadSetting();
			}
		}
	};

	/**
	 * The layout must be inflated and set before init, because initReadThemeView looks up the
	 * pager inside settingView. getViewState runs last because it needs both the found buttons and
	 * the pager children.
	 */
	public ReadSettingView(Context context) {
		super(context);
		mContext = context;
		settingView = LayoutInflater.from(context).inflate(R.layout.view_read_setting_new, null);
		setContentView(settingView);
		init();
		findView();
		setListener();
		getViewState();
	}

	private void init() {
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(null);
		// Must be assigned before initReadThemeView, which reads the stored theme to preselect a
		// button.
		preference = Preference.getInstance();
		initReadThemeView();
	}

	private void findView() {
		turn_simulation = (Button) settingView.findViewById(R.id.turn_simulation);
		turn_translation = (Button) settingView.findViewById(R.id.turn_translation);
		min_size = (Button) settingView.findViewById(R.id.min_size);
		mid_size = (Button) settingView.findViewById(R.id.mid_size);
		max_size = (Button) settingView.findViewById(R.id.max_size);
		night = (Button) settingView.findViewById(R.id.night);
		day = (Button) settingView.findViewById(R.id.day);
		bright_seek = (SeekBar) settingView.findViewById(R.id.bright_seek);
		theme_point_left = (ImageView) settingView.findViewById(R.id.theme_point_left);
		theme_point_right = (ImageView) settingView.findViewById(R.id.theme_point_right);
		plus = (ImageView) settingView.findViewById(R.id.plus);
		minus = (ImageView) settingView.findViewById(R.id.minus);
	}

	private void setListener() {
		turn_simulation.setOnClickListener(this);
		turn_translation.setOnClickListener(this);
		min_size.setOnClickListener(this);
		mid_size.setOnClickListener(this);
		max_size.setOnClickListener(this);
		night.setOnClickListener(this);
		day.setOnClickListener(this);
		bright_seek.setOnSeekBarChangeListener(onSeekBarChangeListener);
		plus.setOnClickListener(this);
		minus.setOnClickListener(this);

		// Moves the highlighted dot to match the visible theme page. Only indices 0 and 1 are
		// handled because the adapter is given exactly two pages.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pagerIndex) {
				switch (pagerIndex) {
				case 0:
					theme_point_left.setBackgroundResource(R.drawable.icon_read_whitepoint);
					theme_point_right.setBackgroundResource(R.drawable.icon_read_smallpoint);
					break;
				case 1:
					theme_point_left.setBackgroundResource(R.drawable.icon_read_smallpoint);
					theme_point_right.setBackgroundResource(R.drawable.icon_read_whitepoint);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 获取原来保存的状态
	 */
	private void getViewState() {
		// Marks exactly one size button as selected when the stored size is 14, 18 or 22. Any
		// other stored value leaves the three buttons as they were.
		switch (preference.readReadTextSize()) {// 获取保存的字大小
		case 14:

			min_size.setSelected(true);
			mid_size.setSelected(false);
			max_size.setSelected(false);
			break;
		case 18:

			min_size.setSelected(false);
			mid_size.setSelected(true);
			max_size.setSelected(false);
			break;
		case 22:

			min_size.setSelected(false);
			mid_size.setSelected(false);
			max_size.setSelected(true);
			break;
		}

		// A stored mode of 1 selects the translation button and 2 selects the simulation button.
		// Any other value leaves both unchanged.
		switch (preference.readModelOfTurnPage()) {// 获取保存的翻页模式
		case 1:
			turn_simulation.setSelected(false);
			turn_translation.setSelected(true);
			break;
		case 2:
			turn_simulation.setSelected(true);
			turn_translation.setSelected(false);
			break;
		}
		boolean isNightModel = preference.readReadNightModel();

		if (isNightModel) {
			night.setSelected(true);
			day.setSelected(false);
		} else {
			night.setSelected(false);
			day.setSelected(true);
		}

		// The seek-bar listener is attached before this first runs, so setting the progress to a
		// different value also fires onProgressChanged and applies that brightness.
		bright_seek.setProgress(preference.readReadBrightness());
		int currTheme = preference.readReadTheme();
		// Themes 0 to 3 are on pagerOne and 4 to 5 on pagerTwo. For example, theme 5 gives index
		// 1, which selects the second button of pagerTwo and clears all four on pagerOne. Only the
		// dots change here; the pager itself is not scrolled to that page.
		if (currTheme < 4) {
			theme_point_left.setBackgroundResource(R.drawable.icon_read_whitepoint);
			theme_point_right.setBackgroundResource(R.drawable.icon_read_smallpoint);
			pagerOne.getChildAt(currTheme).setSelected(true);
			for (int i = 0; i < 4; i++) {
				if (i != currTheme)
					pagerOne.getChildAt(i).setSelected(false);
			}
			for (int j = 0; j < 2; j++) {
				pagerTwo.getChildAt(j).setSelected(false);
			}
		} else {
			theme_point_left.setBackgroundResource(R.drawable.icon_read_smallpoint);
			theme_point_right.setBackgroundResource(R.drawable.icon_read_whitepoint);
			int index = currTheme - 4;
			pagerTwo.getChildAt(index).setSelected(true);
			for (int i = 0; i < 2; i++) {
				if (i != index)
					pagerTwo.getChildAt(i).setSelected(false);
			}
			for (int j = 0; j < 4; j++) {
				pagerOne.getChildAt(j).setSelected(false);
			}
		}
	}

	/**
	 * 初始化主题viewPager
	 */
	@SuppressLint("NewApi")
	private void initReadThemeView() {
		viewPager = (ViewPager) settingView.findViewById(R.id.read_view_pager);
		views = new ArrayList<View>();

		pagerOne = new LinearLayout(mContext);
		pagerTwo = new LinearLayout(mContext);
		pagerOne.setGravity(Gravity.CENTER);
		pagerTwo.setGravity(Gravity.CENTER);

		// The tag i is the theme index that themeBtnClickListener reads back. The first four
		// buttons fill pagerOne and the rest fill pagerTwo.
		for (int i = 0; i < themeImg.length; i++) {
			Button themeBtn = new Button(mContext);
			themeBtn.setBackgroundResource(themeImg[i]);
			themeBtn.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.leftMargin = 30;
			themeBtn.setLayoutParams(params);
			themeBtn.setTag(i);
			themeBtn.setOnClickListener(themeBtnClickListener);

			if (preference.readReadTheme() == i) {
				themeBtn.setSelected(true);
			}
			if (i < 4) {
				pagerOne.addView(themeBtn);
			} else {
				pagerTwo.addView(themeBtn);
			}
		}

		views.add(pagerOne);
		views.add(pagerTwo);

		ThemePagerAdapter pagerAdapter = new ThemePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onClick(View v) {
		// Page-turn and day/night choices are reported as theme changes, and the size buttons as
		// text-size changes. Each case writes the preference first, so getViewState shows the new
		// value before the listener is told.
		switch (v.getId()) {
		case R.id.minus:
			changeScrenBright(-5);
			break;
		case R.id.plus:
			changeScrenBright(5);
			break;
		case R.id.turn_simulation:
			preference.writeModelOfTurnPage(2);
			themeChanged = true;
			getViewState();
			notifyReadSetting();
			break;
		case R.id.turn_translation:
			preference.writeModelOfTurnPage(1);
			themeChanged = true;
			getViewState();
			notifyReadSetting();
			break;
		case R.id.min_size:
			preference.writeReadTextSize(14);
			textSizeChanged = true;
			getViewState();
			notifyReadSetting();
			break;
		case R.id.mid_size:
			preference.writeReadTextSize(18);
			textSizeChanged = true;
			getViewState();
			notifyReadSetting();
			break;
		case R.id.max_size:
			preference.writeReadTextSize(22);
			textSizeChanged = true;
			getViewState();
			notifyReadSetting();
			break;
		case R.id.night:
			preference.writeReadNightModel(true);
			themeChanged = true;
			getViewState();
			notifyReadSetting();
			break;
		case R.id.day:
			preference.writeReadNightModel(false);
			themeChanged = true;
			getViewState();
			notifyReadSetting();
			break;
		}
	}

	/**
	 * Steps the brightness by gap and clamps it to 0..100; for example, progress 98 plus 5 gives
	 * 103, which is saved as 100. Unlike a drag, a step both applies the value and stores it at
	 * once.
	 */
	private void changeScrenBright(int gap) {
		int index = bright_seek.getProgress() + gap;
		if (index < 0)
			index = 0;
		else if (index > 100)
			index = 100;
		bright_seek.setProgress(index);
		// The popup must have been built with an Activity context, or this cast throws
		// ClassCastException.
		ReadUtil.setScreenBrightness((Activity) mContext, index);
		preference.writeReadBrightness(index);
	}

	/**
	 * 调节屏幕亮度条监听
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Stores the brightness only when a drag ends. onProgressChanged applies each intermediate
		// value to the screen without saving it.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			preference.writeReadBrightness(bright_seek.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			ReadUtil.setScreenBrightness((Activity) mContext, progress);
		}
	};

	OnSettingChangedListener onSettingChangedListener;

	/**
	 * The flags are cleared only after a listener has received them. With no listener set they
	 * keep adding up, so the first notification after registration reports every kind of change
	 * made since.
	 */
	private void notifyReadSetting() {
		if (onSettingChangedListener != null) {
			onSettingChangedListener.onSettingChanged(themeChanged, textSizeChanged);
			themeChanged = false;
			textSizeChanged = false;
		}
	}

	public interface OnSettingChangedListener {
		public void onSettingChanged(boolean isThemeChanged, boolean isTextSideChanged);
	}

	public void setOnSettingChangedListener(OnSettingChangedListener onSettingChangedListener) {
		this.onSettingChangedListener = onSettingChangedListener;
	}
}
