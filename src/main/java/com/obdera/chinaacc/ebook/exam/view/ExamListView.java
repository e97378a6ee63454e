/*
 * Renders one exam question as a ListView. The header holds the numbered question text, the rows
 * are answer options from ChoiceAdapter, and the footer holds the correct answer and analysis.
 * Question and analysis HTML each go to a plain TextView through Html.fromHtml, unless the text
 * contains "<table" or "<img"; then they go to an ExamImageView WebView that can also open a
 * full-screen view. The header and footer views are inflated once in init, and ViewHolder keeps
 * the references. Each setUpView call refills them and installs a new adapter. The footer is shown
 * only when the bean's isShowAnalysis is true. Text color comes from a Preference flag.
 */
package com.obdera.chinaacc.ebook.exam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.adapter.ChoiceAdapter;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.StringChecker;

/**
 * @function <处理试题下的父View>
 */
@SuppressLint("NewApi")
public class ExamListView extends ListView {

	/** 题型类别- 收藏题 */
	public final static int TYPE_COLLECT = 1;
	/** 题型类别-正常做题 */
	public final static int TYPE_DO_QUESTION = 2;
	/** HOLDER */
	private ViewHolder holder;
	/** 上下文 */
	private Context context;
	/** 显示文字的颜色值 */
	private String color;
	/** 试题显示 底页面 */
	private View footView;
	/** 试题显示 */
	private View headView;
	/** 试题 */
	private QuestionBean question;

	public ExamListView(Context context) {
		// Both shorter constructors chain to the three-argument one, so init runs exactly once per
		// instance.
		this(context, null);
	}

	public ExamListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExamListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// holder must exist before addHead and addFoot fill it, and initColor must run before them
		// because both parse color.
		holder = new ViewHolder();
		initColor();
		addHead();
		addFoot();
	}

	/**
	 * @Description 获取颜色值
	 */
	private void initColor() {
		// When the preference flag is true the text is grey #505050; otherwise it is black
		// #000000.
		if (Preference.getInstance().readExamTextColor())
			color = "#505050";
		else
			color = "#000000";
	}

	/**
	 * @Description 添加头布局
	 */
	@SuppressWarnings("deprecation")
	private void addHead() {
		headView = View.inflate(context, R.layout.exam_head_view, null);
		// In the layout editor the header lookups and addHeaderView are skipped, while the footer
		// is still built.
		if (!isInEditMode()) {
			holder.exam_type = (TextView) headView.findViewById(R.id.exam_type);
			holder.content = (TextView) headView.findViewById(R.id.content);
			holder.web_container = (LinearLayout) headView
					.findViewById(R.id.web_container);
			holder.wv_table_content = (ExamImageView) headView
					.findViewById(R.id.wv_table_content);
			holder.content.setTextColor(Color.parseColor(color));
			holder.wv_table_content.getSettings().setDefaultTextEncodingName(
					"utf-8");
			// The header is added as a non-selectable row, and this happens in init, before any
			// setUpView call reaches setAdapter.
			this.addHeaderView(headView, null, false);
		}
	}

	/**
	 * @Description添加底布局
	 */
	@SuppressWarnings("deprecation")
	private void addFoot() {

		footView = View.inflate(context, R.layout.exam_foot_view, null);

		holder.tv_analysis = (TextView) footView.findViewById(R.id.tv_analysis);
		holder.tv_analysis.setTextColor(Color.parseColor(color));
		holder.foot_web_container = (LinearLayout) footView
				.findViewById(R.id.foot_web_container);
		holder.foot_table_content = (ExamImageView) footView
				.findViewById(R.id.foot_table_content);
		holder.foot_table_content.getSettings().setDefaultTextEncodingName(
				"utf-8");

		// The footer starts hidden, and only showFootView makes it visible.
		footView.setVisibility(View.GONE);

		this.addFooterView(footView);
	}

	/**
	 * @Description 隐藏底页
	 */
	public void hideFootView() {
		// This acts only on a VISIBLE footer, so repeated calls do nothing and an INVISIBLE footer
		// is left untouched.
		if (footView != null && footView.getVisibility() == View.VISIBLE) {
			footView.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description 显示底页
	 */
	public void showFootView() {
		// This acts only on a GONE footer, so repeated calls are no-ops.
		if (footView != null && footView.getVisibility() == View.GONE) {
			footView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Description 最新做题模式页面
	 * @param bean
	 * @param position
	 * @param size
	 * @param viewType
	 */
	public void setUpView(QuestionBean bean, int position, int size, int viewType) {
		// The answer and analysis are joined with two line breaks, and each passes through
		// StringChecker.replaceNullStr first.
		String analysis = "正确答案："
				+ StringChecker.replaceNullStr(bean.answer) + "<br/><br/>解析:	"
				+ StringChecker.replaceNullStr(bean.analysis);
		// Do-question mode hides the type label, collect mode shows bean.questionType in it, and
		// any other viewType leaves its visibility as it was.
		if (viewType == TYPE_DO_QUESTION) {
			String title = numToUpper(bean.quesTypeIndex) + "、"
					+ bean.questionType + "(" + position + "/" + size + ")";
			holder.exam_type.setVisibility(View.GONE);
		} else if (viewType == TYPE_COLLECT) {
			String title = position + "/" + size;
			holder.exam_type.setVisibility(View.VISIBLE);
			holder.exam_type.setText(bean.questionType);
		}

		// 判断内容来判断回显哪个view
		if (containTable(bean.content)) {
			holder.web_container.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			// This overload numbers with position as given, e.g. position 3 yields "3." followed
			// by the content.
			String ques = position + "." + bean.content;
			// The same numbered HTML is stored as content so that tapping the WebView opens
			// exactly what is shown.
			holder.wv_table_content.setMyContext(context);
			holder.wv_table_content.setContent(ques);
			holder.wv_table_content.setInitialScale(100); // 100%
			holder.wv_table_content.loadDataWithBaseURL("", ques, "text/html",
					"UTF-8", "");
		} else {
			holder.web_container.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			// Only this overload strips leading "null" prefixes before the HTML is parsed into the
			// TextView.
			holder.content.setText(Html.fromHtml(position + "."
					+ processBeanContent(bean.content)));
		}

		// 解析处理
		if (containTable(analysis)) {
			holder.foot_web_container.setVisibility(View.VISIBLE);
			holder.tv_analysis.setVisibility(View.GONE);
			holder.foot_table_content.setMyContext(context);
			holder.foot_table_content.setContent(analysis);
			holder.foot_table_content.setInitialScale(100); // 100%
			holder.foot_table_content.loadDataWithBaseURL("", analysis,
					"text/html", "UTF-8", "");
		} else {
			holder.foot_web_container.setVisibility(View.GONE);
			holder.tv_analysis.setVisibility(View.VISIBLE);
			holder.tv_analysis.setText(Html.fromHtml(analysis));
		}

		// 是否显示解析底页
		if (bean.isShowAnalysis) {
			showFootView();
		} else {
			hideFootView();
		}

		// A new adapter is built on every call and replaces the previous option rows.
		ChoiceAdapter adapter = new ChoiceAdapter(context, this,
				bean.questionId, bean.quesType, bean.options, bean.answer);
		this.setAdapter(adapter);
	}

	/**
	 * @Description处理试题内容，去掉开头的"null"
	 * @param content
	 * @return
	 */
	private String processBeanContent(String content) {
		// Repeated prefixes are all removed, e.g. "nullnull1+1=?" becomes "1+1=?"; any text that
		// begins with those four letters loses them.
		while (content.startsWith("null")) {
			content = content.substring(4, content.length());
		}
		return content;
	}

	/**
	 * @Description 普通三个页面
	 * @param act
	 * @param bean
	 * @param position
	 * @param size
	 * @param isAddListener
	 */
	public void setUpView(Context act, QuestionBean bean, int position,
			int size, boolean isAddListener) {
		// The bean is kept in the question field.
		this.question = bean;
		// The answer is wrapped in a green font tag inside html/body tags; the tag check below
		// still depends only on "<table" or "<img".
		String analysis = "<html><body><font color='#5faf74'>正确答案："
				+ StringChecker.replaceNullStr(bean.answer) + "</font>"
				+ "<br/><br/>解析:	"
				+ StringChecker.replaceNullStr(bean.analysis) + "</body></html>";

		// 判断内容来判断回显哪个view
		if (containTable(bean.content)) {
			holder.web_container.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			// Integer addition happens before string concatenation, so a zero-based position 0
			// gives "1.".
			String ques = position + 1 + "." + bean.content;
			holder.wv_table_content.setInitialScale(100); // 100%
			holder.wv_table_content.setMyContext(context);
			holder.wv_table_content.setContent(ques);
			holder.wv_table_content.loadDataWithBaseURL("", ques, "text/html",
					"UTF-8", "");
		} else {
			holder.web_container.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			// This uses the same one-based numbering but, unlike the other overload, keeps any
			// leading "null" text.
			holder.content.setText(Html.fromHtml(position + 1 + "."
					+ bean.content));
		}

		// 解析处理
		if (containTable(analysis)) {
			holder.foot_web_container.setVisibility(View.VISIBLE);
			holder.tv_analysis.setVisibility(View.GONE);
			holder.foot_table_content.setMyContext(context);
			holder.foot_table_content.setContent(analysis);
			holder.foot_table_content.setInitialScale(100); // 100%
			holder.foot_table_content.loadDataWithBaseURL("", analysis,
					"text/html", "UTF-8", "");
		} else {
			holder.foot_web_container.setVisibility(View.GONE);
			holder.tv_analysis.setVisibility(View.VISIBLE);
			holder.tv_analysis.setText(Html.fromHtml(analysis));
		}

		if (bean.isShowAnalysis) {
			showFootView();
		} else {
			hideFootView();
		}
		// Unlike the other overload, the adapter gets the act parameter instead of the stored
		// context, and isAddListener is passed on.
		ChoiceAdapter adapter = new ChoiceAdapter(act, this,
				bean.questionId, bean.quesType, bean.options, bean.answer,
				isAddListener);
		this.setAdapter(adapter);
	}

	/**
	 * @Description 是否含有表格或图片
	 * @param content
	 * @return
	 */
	private boolean containTable(String content) {
		// The substring match is case-sensitive, so "<TABLE" or "<IMG" takes the TextView path.
		if (content.contains("<table") || content.contains("<img")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @Description数字转换中文
	 * @param num
	 * @return
	 */
	public static String numToUpper(int num) {
		// Indexes 0 to 12 map to Chinese numerals.
		String u[] = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
				"十一", "十二" };
		if (num >= 0 && num < u.length) {
			return u[num];

		} else {
			// Values outside that range fall back to decimal text, e.g. 13 becomes "13" and -1
			// becomes "-1".
			return "" + num;
		}
	}

	/**
	 * @function <ListView相关处理>
	 */
	static class ViewHolder {
		TextView content;
		/** 解析 */
		TextView tv_analysis;
		/** 包含标签的原题 */
		ExamImageView wv_table_content;
		/** 包含标签的解析 */
		ExamImageView foot_table_content;
		/** 题型 */
		TextView exam_type;
		/** 当前所在试题位置 */
		TextView title;
		/** 包含标签的原题容器 */
		LinearLayout web_container;
		/** 包含标签的解析容器 */
		LinearLayout foot_web_container;
	}

}
