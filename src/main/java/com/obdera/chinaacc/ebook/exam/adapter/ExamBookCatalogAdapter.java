/*
 * Feeds an expandable list whose groups are exam chapters and whose children are the chapters'
 * sections, each shown with its name, its question count and a button to start practice. Pressing
 * a button stores the chapter or section in the static ExamBookCatelogInfo fields for later
 * readers. It then sets MainActivity.isExerciseFrag3Show and calls startDiffTag(302) on the
 * hosting activity. Rows fetch their child views through the tag-based cache in ViewHolder.
 */
package com.obdera.chinaacc.ebook.exam.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.core.Constants;
import com.obdera.chinaacc.ebook.exam.entity.ExamChapter;
import com.obdera.chinaacc.ebook.exam.entity.ExamSection;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

import java.util.ArrayList;

/**
 * 题库目录 界面的 目录结构展现
 */

public class ExamBookCatalogAdapter extends BaseExpandableListAdapter {

	private MainActivity activity;

	public ExamBookCatalogAdapter(Context actx,
			ArrayList<ExamChapter> listChapter) {
		// The context is cast to MainActivity, so building this adapter from any other context
		// throws ClassCastException.
		activity = (MainActivity) actx;
		chapters = listChapter;
	}

	/**
	 * The list is kept as given. setChapters replaces it without notifying the list, so callers
	 * call notifyDataSetChanged themselves.
	 */
	private ArrayList<ExamChapter> chapters;

	@Override
	public int getGroupCount() {
		return chapters.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every chapter needs a non-null sections list, since counts and children are read from it
		// directly.
		return chapters.get(groupPosition).getSections().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return chapters.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return chapters.get(groupPosition).getSections().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are reported as unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Section rows are not selectable; practice starts only through each row's button.
		return false;
	}

	public void setChapters(ArrayList<ExamChapter> chapters) {
		this.chapters = chapters;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ExamChapter chapter = (ExamChapter) getGroup(groupPosition);
		// The chapter's open flag is copied from the list's expanded state every time its row is
		// drawn.
		chapter.setOpen(isExpanded);

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.exam_chapter_item, parent, false);
		}
		View exam_group_divider = ViewHolder.get(convertView,
				R.id.exam_group_divider);
		// The divider is hidden only under the last chapter while it is collapsed. With 5
		// chapters, group 4 collapsed hides it, while group 4 expanded or group 3 shows it.
		if ((groupPosition + 1) >= getGroupCount() && !isExpanded) {
			exam_group_divider.setVisibility(View.GONE);
		} else {
			exam_group_divider.setVisibility(View.VISIBLE);
		}
		TextView exam_chapter_name = ViewHolder.get(convertView,
				R.id.exam_chapter_name);
		exam_chapter_name.setText(chapter.getChapterName());
		TextView exam_chapter_quesCnt = ViewHolder.get(convertView,
				R.id.exam_chapter_quesCnt);
		// The count is followed by 道, so 12 shows as "12道".
		exam_chapter_quesCnt.setText(chapter.getQuesCnt() + "道");

		ImageView exam_expanded_icon = ViewHolder.get(convertView,
				R.id.exam_expanded_icon);
		exam_expanded_icon
				.setBackgroundResource(isExpanded ? R.drawable.list_packup
						: R.drawable.list_open);
		ImageView exam_start_chapter_exercise = ViewHolder.get(convertView,
				R.id.exam_start_chapter_exercise);
		// A new listener is set on each bind and captures the current chapter, so a recycled row
		// starts the chapter it now shows.
		exam_start_chapter_exercise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExamBookCatelogInfo.queryType = Constants.ExamDoQuesAct.TYPE_CHAPTER;
				ExamBookCatelogInfo.queryID = chapter.getChapterID();
				MainActivity.isExerciseFrag3Show = true;
				activity.startDiffTag(302);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ExamSection section = (ExamSection) getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.exam_section_item, parent, false);
		}
		View exam_child_divider = ViewHolder.get(convertView,
				R.id.exam_child_divider);
		if (groupPosition + 1 > getGroupCount()
				&& childPosition + 1 >= getChildrenCount(groupPosition)) {
			exam_child_divider.setVisibility(View.GONE);
		} else {
			exam_child_divider.setVisibility(View.VISIBLE);
		}
		TextView exam_section_name = ViewHolder.get(convertView,
				R.id.exam_section_name);
		String sectionName = section.getSectionName();
		// 小节名为空时显示所在章的名称
		if (null == sectionName || sectionName.trim().equals("")
				|| sectionName.trim().equals("null")) {
			// Besides an empty name, a name that is blank after trimming or is the text "null"
			// also falls back to the chapter name.
			sectionName = chapters.get(groupPosition).getChapterName();
			exam_section_name.setText(sectionName);
		} else {
			exam_section_name.setText(sectionName);
		}

		TextView exam_section_quesCnt = ViewHolder.get(convertView,
				R.id.exam_section_quesCnt);
		exam_section_quesCnt.setText(section.getQuesCnt() + "道");

		ImageView exam_start_section_exercise = ViewHolder.get(convertView,
				R.id.exam_start_section_exercise);
		exam_start_section_exercise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Section practice stores TYPE_SECTION and the section id, the same way the
				// chapter button stores TYPE_CHAPTER and the chapter id.
				ExamBookCatelogInfo.queryType = Constants.ExamDoQuesAct.TYPE_SECTION;
				ExamBookCatelogInfo.queryID = section.getSectionID();
				MainActivity.isExerciseFrag3Show = true;
				activity.startDiffTag(302);
			}
		});
		return convertView;
	}

	public static class ViewHolder {

		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			// The row's tag holds a SparseArray from view id to child view, created on first use.
			// Any other object set as this view's tag would make this cast throw.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			// Each id is found with findViewById once per row and then served from the cache. A
			// null result is stored, but it reads back as null and is looked up again on the next
			// call.
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			// Unchecked cast: T is fixed by the caller's assignment, so a wrong type throws
			// ClassCastException at the call site.
			return (T) childView;
		}

	}

	/**
	 * 用于 辅助传递参数
	 */
	public static final class ExamBookCatelogInfo {

		/**
		 * queryType holds TYPE_CHAPTER or TYPE_SECTION, and queryID the matching chapter or
		 * section id. Both are global statics overwritten by each button press.
		 */
		public static int queryType;

		public static String queryID;

	}

}
