/*
 * Bottom-anchored dialog that shows the total mistake count and the count from the last showing.
 * From it the user can practise either all mistakes or the previous set in ExamExerciseAct. The
 * map constructor copies the two counts and the last-shown date into the arguments, and
 * onCreateDialog reads them back from there, so a recreated instance shows the same figures. Each
 * build of the dialog records the current date in AppConfig as the new last-shown date. Every
 * click ends with a call to b().
 */
package com.obdera.chinaacc.ebook.exam.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.AppConfig;
import com.obdera.chinaacc.ebook.app.util.EventStatistics;
import com.obdera.chinaacc.ebook.exam.task.ExamLoadType;
import com.obdera.chinaacc.ebook.exam.ui.ExamExerciseAct;
import com.obdera.frame.util.TextUtil;

import java.util.Date;
import java.util.Map;

/**
 * exam 洗去耻辱 进入一键清零对话框
 */
public class CleanDrawbackFrag extends DialogFragment implements OnClickListener {

	private int errorSum;
	private int lastErrorSum;

	private String lastShowDate;
	/** 记录Activity */
	private Activity activity;

	/**
	 * A no-argument constructor is needed so the system can recreate the fragment. The counts and
	 * the date then come back from the arguments.
	 */
	public CleanDrawbackFrag() {
	}

	// 传入错题总数
	@SuppressLint("ValidFragment")
	public CleanDrawbackFrag(Map<String, Object> map) {
		// Both counts must be present as Integer values in the map, or the unboxing fails.
		errorSum = (Integer) map.get("ERROR_SUM");
		lastErrorSum = (Integer) map.get("LAST_ERROR_SUM");
		lastShowDate = (String) map.get("LAST_SHOW_DATE");
		Bundle args = new Bundle();
		args.putInt("ERROR_SUM", errorSum);
		args.putInt("LAST_ERROR_SUM", lastErrorSum);
		args.putString("LAST_SHOW_DATE", lastShowDate);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Values are read from the arguments, not the fields, because after the no-argument
		// constructor the fields hold only defaults.
		errorSum = getArguments().getInt("ERROR_SUM");
		lastErrorSum = getArguments().getInt("LAST_ERROR_SUM");
		lastShowDate = getArguments().getString("LAST_SHOW_DATE");
		/** 提示信息布局 */
		View view = View.inflate(activity, R.layout.view_exam, null);
		TextView infoView = (TextView) view
				.findViewById(R.id.exam_clean_info);

		// A non-empty date is cut to its first ten characters. An empty or missing one is replaced
		// by the word for "before".
		lastShowDate = TextUtil.isEmpty(lastShowDate) ? "之前" : lastShowDate.substring(
				0, 10);
		// The format arguments go in as date, last-time count, then total count.
		String infoString = String.format(q().getString(R.string.view_exam_toast),
				lastShowDate, lastErrorSum, errorSum);
		SpannableStringBuilder style = new SpannableStringBuilder(infoString);
		// 设置文字颜色
		style.setSpan(new ForegroundColorSpan(Color.RED),
				infoString.indexOf("有")+1, infoString.indexOf("道"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Two red spans are applied. The first runs from just after the first "有" up to the first
		// "道". The second runs from just after "洞" up to the last "道". The marker characters
		// themselves stay uncoloured.
		style.setSpan(new ForegroundColorSpan(Color.RED),
				infoString.indexOf("洞")+1, infoString.lastIndexOf("道"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		infoView.setText(style);

		Button allClearButton = (Button) view
				.findViewById(R.id.exam_clean_all);
		Button lastClearButton = (Button) view
				.findViewById(R.id.exam_clean_last);
		ImageView closeView = (ImageView) view
				.findViewById(R.id.exam_clean_close);

		allClearButton.setOnClickListener(this);
		lastClearButton.setOnClickListener(this);
		closeView.setOnClickListener(this);

		// 记录本次显示日期
		AppConfig.getInstance().setLastShowDate(new Date());

		// By this point the show date has already been stored, so closing without a choice still
		// counts as a showing. The dialog uses the takePhotoDialog style with its window pinned to
		// the bottom.
		Dialog dialog = new Dialog(activity,
				R.style.takePhotoDialog);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.exam_clean_all:
			EventStatistics.onEventLD_All(
					n());
			startAllErrorExercise();
			break;
		case R.id.exam_clean_last:
			EventStatistics.onEventLD_Lasttime(
					n());
			// The last-time route starts only when the previous count is non-zero; otherwise the
			// click just falls through to b().
			if (lastErrorSum != 0)
				startLastErrorExercise();
			break;
		default:
		}
		// Reached for every click, including the close image, which has no case of its own.
		b();
	}

	/**
	 * 上次错题 UID方式加载
	 */
	private void startLastErrorExercise() { // 上次错题 UID方式加载
		// Same extras as startAllErrorExercise: source type 14, member-question mode and UID
		// loading. Only the flag differs, here SHOULD_SHOULD_LAST_MIS instead of
		// SHOULD_SHOULD_ALL_MIS.
		Intent intent = new Intent(activity, ExamExerciseAct.class);
		intent.putExtra("source_type",
				14);
		intent.putExtra("showType", ExamExerciseAct.ShowMode.DO_MEMBER_QUES);
		intent.putExtra("loadType", ExamLoadType.LoadTypeEnum.UID);
		intent.putExtra("SHOULD_SHOULD_LAST_MIS", true);
		activity.startActivity(intent);
	}

	/**
	 * 错题本 UID方式加载
	 */
	private void startAllErrorExercise() {
		// 全部错题
		Intent intent = new Intent(activity, ExamExerciseAct.class);
		intent.putExtra("source_type",
				14);
		intent.putExtra("showType", ExamExerciseAct.ShowMode.DO_MEMBER_QUES);
		intent.putExtra("loadType", ExamLoadType.LoadTypeEnum.UID);
		intent.putExtra("SHOULD_SHOULD_ALL_MIS", true);
		activity.startActivity(intent);
	}
}
