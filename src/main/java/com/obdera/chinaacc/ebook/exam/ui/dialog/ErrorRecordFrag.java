/*
 * Dialog listing every stored wrong answer for one question and offering to mark them resolved.
 * Records come from ExamErrorRecordDao, keyed by the record's id and the current user id from
 * PageExtra. Each row shows the user's answer followed by its creation time in brackets. The
 * record must come through the constructor; an instance without one calls b() and returns the
 * default dialog.
 */
package com.obdera.chinaacc.ebook.exam.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.exam.dao.ExamErrorRecordDao;
import com.obdera.chinaacc.ebook.exam.entity.ErrorRecordData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * exam 错误记录 对话框
 */
public class ErrorRecordFrag extends DialogFragment {

	/** 数据管理 */
	private ErrorRecordData dataManager = null;

	public ErrorRecordFrag() {
	}

	@SuppressLint("ValidFragment")
	public ErrorRecordFrag(ErrorRecordData dataManager) {
		this.dataManager = dataManager;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated by the system without its record, the dialog closes itself.
		if (dataManager == null) {
			b();
			return super.onCreateDialog(savedInstanceState);
		}
		final ExamErrorRecordDao dao = new ExamErrorRecordDao(); // 错误记录DAO
		View view;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(p(),
						android.R.style.Theme_Holo_Light_Dialog));
		// 获取所有错误记录
		List<HashMap<String, String>> records = dao.getErrorRecords(dataManager.getId(),
				PageExtra.getUid());
		// 将错误记录转为String格式
		ArrayList<String> items = new ArrayList();
		// Builds one row per record, e.g. user_answer "B" and createTime "t" give "B(t)".
		for (int i = 0, length = records.size(); i < length; i++) {
			HashMap<String, String> map = records.get(i);
			items.add((String) map.get("user_answer") + "(" + map.get("createTime") + ")");
		}
		view = View.inflate(p(), R.layout.view_error_record, null);
		ListView lv_error = (ListView) view
				.findViewById(R.id.exam_lv_error_record);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(p(),
				R.layout.item_exam_error_record, items);
		lv_error.setAdapter(adapter);

		builder.setView(view);
		builder.setTitle("出错记录");
		// The resolve button is added only when records exist. It marks them resolved for the same
		// id and user the query used.
		if (!items.isEmpty()) {
			builder.setNegativeButton("设为已解决", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dao.markResolved(dataManager.getId(), PageExtra.getUid());
				}
			});
		} else {
			// With no records, a placeholder row is added, a toast is shown and b() is called. The
			// cancel button is still attached below.
			items.add("没有出错记录");
			Toast.makeText(p(), "没有出错记录", Toast.LENGTH_SHORT).show();
			b();
		}
		// A null listener means the button only closes the dialog.
		builder.setPositiveButton("取消", null);
		Dialog dialog = builder.create();
		return dialog;
	}
}
