/*
 * Shows a question's options in a ListView and draws a single-choice or multi-choice marker beside
 * each one. A click listener on that list flips the isChoice flags on the options. After each
 * click the selected option letters are written to the exam database on a background thread, and a
 * single-choice click also asks the hosting exam screen to move to the next question. The static
 * isCommit flag is shared by every instance and, once set, makes every click do nothing.
 */
package com.obdera.chinaacc.ebook.exam.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.exam.ui.ExamCollectActivity;
import com.obdera.chinaacc.ebook.exam.ui.ExamDoQuesAct;
import com.obdera.chinaacc.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinaacc.ebook.exam.view.ExamImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户选择 选择题选项 的适配器
 */
public class ChoiceAdapter extends BaseAdapter {

	/**
	 * Option objects are changed in place: their isChoice flags are the selection state that
	 * getView draws and getChoice and saveUserAnswer read.
	 */
	private List<QuestionOption> options;
	public static final int SINGLE_CHOICE = 1; // 单选
	public static final int MULTIPLY_CHOICE = 2; // 多选
	public static final int TRUE_OR_FALSE_CHOICE = 3; // 判断
	private Context context;
	/**
	 * Holds one of the three constants above. Any other value draws no marker and sets a null
	 * click listener on the list.
	 */
	private int choiceType;
	private String questionId;
	private ExamService es;
	/**
	 * Holds zero-based positions parsed from a stored answer. It stays null when that answer is
	 * the literal "null" or the first constructor is used.
	 */
	public List<Integer> answerPosition;

	/**
	 * @param context
	 * @param questionId
	 * @param choiceType
	 *            选项类型
	 * @param options
	 *            选项的集合
	 */
	public ChoiceAdapter(Context context, ListView lv, String questionId,
			int choiceType, List<QuestionOption> options) {
		// Runs before anything else because getView parses color for both text views on inflation.
		initColor();
		this.context = context;
		this.options = options;
		this.questionId = questionId;
		this.choiceType = choiceType;
		// True-or-false questions reuse the single-choice listener, so at most one option can be
		// selected.
		AdapterView.OnItemClickListener listener = null;
		if (choiceType == SINGLE_CHOICE) {
			listener = new SingleItemClickListener();
		} else if (choiceType == MULTIPLY_CHOICE) {
			listener = new MulItemClickListener();
		} else if (choiceType == TRUE_OR_FALSE_CHOICE) {
			listener = new SingleItemClickListener();
		}
		lv.setOnItemClickListener(listener);
	}

	public ChoiceAdapter(Context context, ListView lv, String questionId,
			int choiceType, List<QuestionOption> options, String answer) {
		initColor();
		this.context = context;
		this.options = options;
		this.questionId = questionId;
		this.choiceType = choiceType;
		// The literal "null" marks an answer that was never given, the same value saveUserAnswer
		// writes for an empty selection. answer itself must not be null, or equals throws.
		if (!answer.equals("null")) {
			answerPosition = convertPosition(answer);
		}
		AdapterView.OnItemClickListener listener = null;
		if (choiceType == SINGLE_CHOICE) {
			listener = new SingleItemClickListener();
		} else if (choiceType == MULTIPLY_CHOICE) {
			listener = new MulItemClickListener();
		} else if (choiceType == TRUE_OR_FALSE_CHOICE) {
			listener = new SingleItemClickListener();
		}
		lv.setOnItemClickListener(listener);
	}

	public ChoiceAdapter(Context context, ListView lv, String questionId,
			int choiceType, List<QuestionOption> options, String answer,
			boolean isAddListener) {
		initColor();
		this.context = context;
		this.options = options;
		this.questionId = questionId;
		this.choiceType = choiceType;
		if (!answer.equals("null")) {
			answerPosition = convertPosition(answer);
		}
		// With isAddListener false the list's current click listener is left in place, and this
		// adapter's click handling is not attached.
		if (isAddListener) {
			AdapterView.OnItemClickListener listener = null;
			if (choiceType == SINGLE_CHOICE) {
				listener = new SingleItemClickListener();
			} else if (choiceType == MULTIPLY_CHOICE) {
				listener = new MulItemClickListener();
			} else if (choiceType == TRUE_OR_FALSE_CHOICE) {
				listener = new SingleItemClickListener();
			}
			lv.setOnItemClickListener(listener);
		}
	}

	private List<Integer> convertPosition(String answer) {
		List<Integer> answerPositions = null;
		if (answer != null) {
			answer = answer.toLowerCase();
			answerPositions = new ArrayList<Integer>();
			// Example: "AC" is lowercased to "ac" and yields [0, 2], while "Y" yields [0]; an
			// empty string yields an empty list.
			if (answer.length() == 1) {
				answerPositions.add(convertSingleAnswer(answer));
			} else {
				for (int i = 0, len = answer.length(); i < len; i++) {
					answerPositions.add(convertSingleAnswer(answer.charAt(i)
							+ ""));
				}
			}
		}
		return answerPositions;
	}

	private int convertSingleAnswer(String str) {
		// Characters other than a to d, y and n fall through to 0, the same as "a".
		int position = 0;
		if ("a".equals(str)) {
			position = 0;
		} else if ("b".equals(str)) {
			position = 1;
		} else if ("c".equals(str)) {
			position = 2;
		} else if ("d".equals(str)) {
			position = 3;
		} else if ("y".equals(str)) {
			position = 0;
		} else if ("n".equals(str)) {
			position = 1;
		}
		return position;
	}

	/**
	 * 获得上下文
	 * 
	 * @return Context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 设置上下文
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 获得题目选项的集合
	 * 
	 * @return List<QuestionOption>
	 */
	public List<QuestionOption> getOptions() {
		return options;
	}

	/**
	 * 设置题目的选项集合
	 * 
	 * @param options
	 */
	public void setOptions(ArrayList<QuestionOption> options) {
		this.options = options;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_choice, null);
			holder = new ViewHolder();
			holder.tv_option_index = (TextView) convertView
					.findViewById(R.id.tv_option_index);
			holder.tv_option_content = (TextView) convertView
					.findViewById(R.id.tv_option_content);
			holder.wv_option_content = (ExamImageView) convertView
					.findViewById(R.id.wv_option_content);
			holder.wv_option_content.setInitialScale(100);
			holder.iv_choice_circle = (ImageView) convertView
					.findViewById(R.id.iv_choice_circle);
			// Text colour is applied only when a row is inflated, so a recycled row keeps the
			// colour it was created with.
			holder.tv_option_content.setTextColor(Color.parseColor(color));
			holder.tv_option_index.setTextColor(Color.parseColor(color));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionOption option = options.get(position);
		if (choiceType == SINGLE_CHOICE) {
			holder.iv_choice_circle
					.setBackgroundResource(option.isChoice ? R.drawable.btn_test_check_highlight
							: R.drawable.btn_test_check_nomral);
		} else if (choiceType == MULTIPLY_CHOICE) {
			holder.iv_choice_circle
					.setBackgroundResource(option.isChoice ? R.drawable.btn_test_check_highlight02
							: R.drawable.btn_test_check_nomral02);
		} else if (choiceType == TRUE_OR_FALSE_CHOICE) {
			holder.iv_choice_circle
					.setBackgroundResource(option.isChoice ? R.drawable.btn_test_check_highlight
							: R.drawable.btn_test_check_nomral);
		}
		holder.tv_option_index.setText(option.quesValue + "、 ");
		String optionContent = option.quesOption;
		// 含表格或图片的选项用网页视图显示
		if (!containTable(optionContent)) {
			holder.tv_option_content.setVisibility(View.VISIBLE);
			holder.wv_option_content.setVisibility(View.GONE);
			// Html.fromHtml lets simple markup in the option text render in the plain TextView.
			holder.tv_option_content.setText(Html.fromHtml(optionContent));
		} else {
			holder.tv_option_content.setVisibility(View.GONE);
			holder.wv_option_content.setVisibility(View.VISIBLE);
			holder.wv_option_content.setMyContext(context);
			holder.wv_option_content.setContent(optionContent);
			holder.wv_option_content
					.loadDataWithBaseURL("", optionContent, "text/html",
							"UTF-8", "");

		}
		return convertView;
	}

	private String color;

	private void initColor() {
		// readExamTextColor returning true selects dark grey; otherwise the text is black.
		if (Preference.getInstance().readExamTextColor()) {
			color = "#505050";
		} else {
			color = "#000000";
		}
	}

	/**
	 * 获得选择后的答案
	 * 
	 * @return String
	 */
	public String getChoice() {
		// Single choice returns the first selected letter. Multiple choice joins every selected
		// letter in list order, so A and C ticked gives "AC". True-or-false and any other type
		// always return "".
		String result = "";
		List<QuestionOption> options = this.options;
		int type = this.choiceType;
		if (options != null) {
			for (QuestionOption questionOption : options) {
				if (type == SINGLE_CHOICE) {
					if (questionOption.isChoice) {
						result = questionOption.quesValue;
						break;
					}
				} else if (type == MULTIPLY_CHOICE) {
					if (questionOption.isChoice) {
						result += questionOption.quesValue;
					}
				}
			}
		}
		return result;
	}

	public void saveUserAnswer(final List<QuestionOption> options) {
		// The answer string is built inside the new thread from the shared option objects, so it
		// reflects their flags at the time the thread runs.
		new Thread() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				for (QuestionOption questionOption : options) {
					if (questionOption.isChoice) {
						sb.append(questionOption.quesValue);
					}
				}
				String userAnswer = sb.toString();
				// The ExamService is created on the first save and reused by later saves from this
				// adapter.
				if (es == null) {
					es = new ExamService(context);
				}
				// An empty selection is stored as the literal "null", which the constructors read
				// back as no answer.
				if (!TextUtils.isEmpty(userAnswer)) {
					es.updateUserAnswer(questionId, userAnswer);
				} else {
					es.updateUserAnswer(questionId, "null");
				}
			};
		}.start();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * 单选时的item点击事件处理类(包括判断题)
	 */
	class SingleItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Once isCommit is set, clicks on any instance change nothing.
			if (isCommit) {
				return;
			}
			// A click whose position equals the last visible child's index is ignored. Options are
			// matched at position - 1 below, so the first option is expected at list position 1.
			if (position == parent.getChildCount() - 1) {
				return;
			}
			QuestionOption cOption = null;
			List<QuestionOption> options = ChoiceAdapter.this.options;
			for (int i = 0; i < options.size(); i++) {
				cOption = ChoiceAdapter.this.options.get(i);
				// With position 2, option 1 is toggled and every other option is cleared. Clicking
				// the already selected option therefore leaves nothing selected.
				if (i == position - 1) {
					cOption.isChoice = !cOption.isChoice;
				} else {
					cOption.isChoice = false;
				}
			}
			saveUserAnswer(ChoiceAdapter.this.options);
			// Redraws the rows so the markers match the new flags.
			ChoiceAdapter.this.notifyDataSetChanged();

			// 点击选项直接跳至下一题
			if (context instanceof ExamPagerActivity) {
				((ExamPagerActivity) context).move2NextExamPage();
			} else if (context instanceof ExamCollectActivity) {
				((ExamCollectActivity) context).move2NextExamPage();
			} else if (context instanceof ExamDoQuesAct) {
				((ExamDoQuesAct) context).move2NextExamPage();
			}
		}
	}

	/**
	 * 多选点击事件的监听类
	 */
	class MulItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isCommit) {
				return;
			}
			if (position == parent.getChildCount() - 1) {
				return;
			}
			// The option is taken from the list through getItemAtPosition instead of by index
			// arithmetic, and only that option is toggled.
			QuestionOption cOption = (QuestionOption) parent
					.getItemAtPosition(position);
			cOption.isChoice = !cOption.isChoice;
			saveUserAnswer(ChoiceAdapter.this.options);
			ChoiceAdapter.this.notifyDataSetChanged();
		}
	}

	/**
	 * Static, so it is shared by all adapters and stays set until some code clears it.
	 */
	public static boolean isCommit = false; // 是否提交了答案

	static class ViewHolder {
		TextView tv_option_index;
		TextView tv_option_content;
		ImageView iv_choice_circle;
		ExamImageView wv_option_content;
	}

	/**
	 * Plain case-sensitive substring test, so "<TABLE" does not match; content must not be null.
	 */
	private boolean containTable(String content) {
		return content.contains("<table") || content.contains("<img");

	}

}
