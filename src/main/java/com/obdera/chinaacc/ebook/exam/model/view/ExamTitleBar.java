/*
 * Builds the exam title bar from the exam_title_bar layout and routes its taps to the host through
 * four optional callbacks. A single onClick handles both the bar's own views and the three entries
 * of a filter popup, dispatching on view ID. The popup is built lazily on the first filter tap and
 * reused afterwards. The two mode buttons act as a two-sided switch, restyling each other before
 * reporting mode 0 or 1. Callbacks may be set at any time after construction; a tap whose callback
 * is null is ignored, and the buttons' look does not change either.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewID;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewLayout;
import com.obdera.chinaacc.ebook.exam.model.view.callback.BackPressCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.QuesTypeChangeCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.RecoverQuesCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.ShowTypeChangeCallback;
import com.obdera.chinaacc.ebook.exam.util.MyQuesUtil;

/**
 * 作业 - 标题 
 */
@ViewLayout(R.layout.exam_title_bar)
public class ExamTitleBar extends ViewHolder implements View.OnClickListener {
	@ViewID(R.id.exam_title_name)
	private TextView exam_title_name; //标题
	@ViewID(R.id.exam_title_showtype)
	private LinearLayout exam_title_showtype;//显示模式
	@ViewID(R.id.exam_btn_allques)
	private Button exam_btn_allques; //左侧面板显示模式 
	@ViewID(R.id.exam_btn_collector)
	private Button exam_btn_collector; //右侧面板显示模式
	@ViewID(R.id.exam_title_filter)
	private ImageView exam_title_filter; //筛选试题类型： 全部 错题 收藏
	@ViewID(R.id.exam_title_recover)
	private ImageView exam_title_recover; //还原试题数据
	@ViewID(R.id.exam_title_back)
	private ImageView exam_title_back; //返回

	private BackPressCallback backPressCallback; //回调：退出
	private ShowTypeChangeCallback showTypeChangeCallback; //回调：显示模式发生改变
	private RecoverQuesCallback recoverQuesCallback; //回调：还原试题
	private QuesTypeChangeCallback quesTypeChangeCallback; //回调：筛选试题【全部、错题、收藏】

	/**
	 * Created on the first filter tap and kept for later taps; the three popup TextViews below
	 * stay null until then.
	 */
	private PopupWindow pop;//筛选界面
	private TextView exam_myques_popup_all; //筛选-查找全部试题
	private TextView exam_myques_popup_collect; //筛选-查找收藏试题
	private TextView exam_myques_popup_error; //筛选-查找错题试题
	private String titleName; //标题名称

	public ExamTitleBar(Context context) {
		super(context);
		// Runs after super(context) and dereferences the @ViewID fields, so they must already be
		// filled when the base constructor returns.
		setListeners();
	}

	private void setListeners() {
		// 设置监听
		exam_title_back.setOnClickListener(this);
		exam_btn_allques.setOnClickListener(this);
		exam_btn_collector.setOnClickListener(this);
		exam_title_filter.setOnClickListener(this);
		exam_title_recover.setOnClickListener(this);
	}

	@Override
	protected View initView(Context context) {
		return inject(context);
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
		// The text is kept in titleName as well, so getTitleName returns what was shown without
		// reading the TextView.
		exam_title_name.setText(titleName);
	}

	public void setBackPressCallback(BackPressCallback backPressCallback) {
		this.backPressCallback = backPressCallback;
	}

	public void setShowTypeChangeCallback(
			ShowTypeChangeCallback showTypeChangeCallback) {
		this.showTypeChangeCallback = showTypeChangeCallback;
	}

	public void setRecoverQuesCallback(RecoverQuesCallback recoverQuesCallback) {
		this.recoverQuesCallback = recoverQuesCallback;
	}

	public void setQuesTypeChangeCallback(
			QuesTypeChangeCallback quesTypeChangeCallback) {
		this.quesTypeChangeCallback = quesTypeChangeCallback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 试卷（外层）显示切换按钮
		case R.id.exam_btn_allques:
			// Selects the all-questions side. It is drawn white and made unclickable so a second
			// tap cannot resend mode 0, the other button is re-enabled, and then mode 0 is
			// reported.
			if (showTypeChangeCallback != null) {
				exam_btn_collector.setBackgroundResource(R.drawable.btn_read_note_right_black);
				exam_btn_collector.setTextColor(Color.parseColor("#FFFFFF"));
				exam_btn_collector.setClickable(true);
				exam_btn_allques.setBackgroundResource(R.drawable.btn_read_note_left_white);
				exam_btn_allques.setTextColor(Color.parseColor("#686868"));
				exam_btn_allques.setClickable(false);
				showTypeChangeCallback.onShowTypeChange(0);
			}
			break;
		case R.id.exam_btn_collector:
			// Mirrors the case above: the right button becomes the selected, unclickable side and
			// mode 1 is reported. Both cases skip the restyling when no callback is set.
			if (showTypeChangeCallback != null) {
				exam_btn_collector.setBackgroundResource(R.drawable.btn_read_note_right_while);
				exam_btn_collector.setTextColor(Color.parseColor("#686868"));
				exam_btn_collector.setClickable(false);
				exam_btn_allques.setBackgroundResource(R.drawable.btn_read_note_left_black);
				exam_btn_allques.setTextColor(Color.parseColor("#FFFFFF"));
				exam_btn_allques.setClickable(true);
				showTypeChangeCallback.onShowTypeChange(1);
			}
			break;

		// 还原试题
		case R.id.exam_title_recover:
			if (recoverQuesCallback != null) {
				recoverQuesCallback.onRecoverQues();
			}
			break;
			
		// 全部试题列表
		case R.id.exam_myques_popup_all:
			// Popup entries exist only after showPopup has created pop, so pop is non-null here,
			// and the popup closes before the host reloads. Filter codes are 0 for all, 2 for
			// collected and 1 for wrong questions, which is not the order of these cases.
			pop.dismiss();
			if (quesTypeChangeCallback != null)
				quesTypeChangeCallback.onQuesTypeChange(0);
			break;
			// 收藏试题列表
			case R.id.exam_myques_popup_collect:
				pop.dismiss();
				if (quesTypeChangeCallback != null)
					quesTypeChangeCallback.onQuesTypeChange(2);
				break;
				// 错题试题列表
				case R.id.exam_myques_popup_error:
					pop.dismiss();
					if (quesTypeChangeCallback != null)
						quesTypeChangeCallback.onQuesTypeChange(1);
					break;
			
		// 返回
		case R.id.exam_title_back:
			if (backPressCallback != null)
				backPressCallback.onBackPress();
			break;
		// 筛选
		case R.id.exam_title_filter:
			// Anchors the filter popup just below the tapped filter icon.
			showPopup(v);
			break;
		}
	}

	private void showPopup(View v) {
		// Inflate and wire the popup once. Its entries share this class's onClick, so the same
		// switch handles them.
		if (pop == null) {
			View popuview = View.inflate(mContext,
					R.layout.exam_myques_popup, null);
			// The width is 200 converted by MyQuesUtil.dip2px and the height wraps its content.
			// The final true makes the popup focusable.
			pop = new PopupWindow(popuview, MyQuesUtil.dip2px(mContext, 200),
					LayoutParams.WRAP_CONTENT, true);
			exam_myques_popup_all = (TextView) popuview
					.findViewById(R.id.exam_myques_popup_all);
			exam_myques_popup_collect = (TextView) popuview
					.findViewById(R.id.exam_myques_popup_collect);
			exam_myques_popup_error = (TextView) popuview
					.findViewById(R.id.exam_myques_popup_error);
			exam_myques_popup_all.setOnClickListener(this);
			exam_myques_popup_collect.setOnClickListener(this);
			exam_myques_popup_error.setOnClickListener(this);
			// An empty background drawable is set because PopupWindow on older Android only
			// dismisses on an outside touch or back press when it has a background.
			pop.setBackgroundDrawable(new BitmapDrawable());
		}
		pop.showAsDropDown(v);
	}

	// 标题显示
	public void setTitleNameVisi(int visable) {
		// visable takes View.VISIBLE, INVISIBLE or GONE; the other visibility setters below follow
		// the same rule.
		this.exam_title_name.setVisibility(visable);
	}

	// 显示模式
	public void setShowTypeVisi(int visable) {
		this.exam_title_showtype.setVisibility(visable);
	}

	// 试卷筛选
	public void setFilterVisi(int visable) {
		this.exam_title_filter.setVisibility(visable);
	}

	public void setRecoverVisi(int visable) {
		this.exam_title_recover.setVisibility(visable);
	}

	public void setBackVisi(int visable) {
		this.exam_title_back.setVisibility(visable);
	}
}
