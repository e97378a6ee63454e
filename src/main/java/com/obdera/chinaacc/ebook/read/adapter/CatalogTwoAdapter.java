/*
 * Feeds an expandable reading catalog in which each group row is either a top-level heading (type
 * 1) or a chapter (type 2), and each child row is a section. All rows come from one shared layout
 * whose parts are shown or hidden per row. The group and child lists run in parallel, so
 * child.get(i) holds the sections under group i. A row is highlighted when its link equals the
 * link of the section at ReadView's html index in BookCatalog's section list. Exam icons open the
 * exam screen when the book is bought or the item is free, and the purchase screen otherwise.
 */
package com.obdera.chinaacc.ebook.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.CatalogItemTwo;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.read.view.ReadView;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

public class CatalogTwoAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Indexed by groupPosition; each entry of child is the section list for the group at the same
	 * index.
	 */
	private List<CatalogItemTwo> group;
	private List<List<CatalogItemTwo>> child;
	private LayoutInflater inflater;
	/**
	 * These are reassigned on every getChildView and getGroupView call, so they only refer to the
	 * row being bound at that moment.
	 */
	private TextView one, two, three;
	private LinearLayout type_two_layout;
	private View volume_line, chapter_line;
	/**
	 * Both colors are resolved once in the constructor, so a later theme change is only picked up
	 * by a new adapter.
	 */
	private String color;
	private String typeOneColor;

	public CatalogTwoAdapter(Context con, List<CatalogItemTwo> g,
			List<List<CatalogItemTwo>> c) {
		this.context = con;
		this.group = g;
		this.child = c;
		this.inflater = LayoutInflater.from(this.context);
		if (Preference.getInstance().readReadNightModel()) {// 是否是夜间护眼模式
			color = "#969696";
		} else {
			color = ThemeAdapter.colors[Preference.getInstance()
					.readReadTheme()];// Preference.getInstance().readReadTheme()读取当前主题
		}
		color = "#000000";
		if (Preference.getInstance().readReadNightModel()) {// 是否是夜间护眼模式
			typeOneColor = "#A0C7F3";
		} else {
			typeOneColor = ThemeAdapter.typeOneColors[Preference.getInstance()
					.readReadTheme()];// 定制化大题目录颜色
		}
		typeOneColor = "#0B2B4D";// 定制化大题目录颜色
	}

	@Override
	public CatalogItemTwo getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position inside its group only, so ids repeat across groups; hasStableIds
		// returns false accordingly.
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A recycled row keeps whatever visibility, colors and background its last binding left,
		// which is why each part is reset below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_read_catalog_two, null);
		}

		one = (TextView) convertView.findViewById(R.id.type_one);
		two = (TextView) convertView.findViewById(R.id.type_two);
		three = (TextView) convertView.findViewById(R.id.type_three);
		type_two_layout = (LinearLayout) convertView.findViewById(R.id.type_two_layout);
		// Child rows use only the third text view of the shared layout; the heading and chapter
		// parts are hidden.
		one.setVisibility(View.GONE);
		type_two_layout.setVisibility(View.GONE);
		three.setVisibility(View.VISIBLE);
		three.setText(child.get(groupPosition).get(childPosition).getName());
		// Clears a highlight a recycled view may still carry before the current-section test runs
		// again.
		three.setBackgroundColor(0);
		three.setTextColor(Color.parseColor(color));
		// Bounds check on the reader's html index; for example an index of -1, or one equal to the
		// section count, skips highlighting entirely.
		if (ReadView.getHtmlIndex() >= 0
				&& ReadView.getHtmlIndex() < BookCatalog.getInstance()
						.getAllSection().size()) {
			// Matching is by link string, and equals is called on the child's link, so every child
			// item needs a non-null link.
			if (child.get(groupPosition).get(childPosition).getLink()
					.equals(((Section) BookCatalog.getInstance().getAllSection()
							.get(ReadView.getHtmlIndex())).link)) {
				three.setBackgroundColor(Color.parseColor("#55AABB"));// 目录背景色
				if (color.equals("#969696")) {// 夜间模式
					three.setTextColor(Color.WHITE);
				}
			}
		}

		// The listener is attached again on every bind so that it captures this row's current
		// group and child positions.
		if (child.get(groupPosition).get(childPosition).isExamAble()) {
			convertView.findViewById(R.id.exam_able_section).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.exam_able_section)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Access rule: the exam opens if the book is bought or this section is
							// marked free; otherwise the buy screen opens with the current book
							// id.
							if (ReadActivity.isBuy
									|| child.get(groupPosition)
											.get(childPosition).isShowFree()) {
								Intent intent = new Intent(context,
										ExamPagerActivity.class);
								intent.putExtra("chapterID", child
										.get(groupPosition).get(childPosition)
										.getChapterID());
								intent.putExtra("subjectName", child
										.get(groupPosition).get(childPosition)
										.getChapterName());
								intent.putExtra("sectionID", child
										.get(groupPosition).get(childPosition)
										.getSectionId());
								intent.putExtra("sectionName", child
										.get(groupPosition).get(childPosition)
										.getName());
								intent.putExtra("ebookID",
										ReadActivity.cruBookId);
								intent.putExtra("source_type", 10);
								context.startActivity(intent);
							} else {// 没有购买
								Intent intent = new Intent(v.getContext(),
										ReadBuyActivity.class);
								intent.putExtra("bookid", ReadActivity.cruBookId);
								v.getContext().startActivity(intent);
							}

						}
					});
		} else {
			// INVISIBLE keeps the icon's space so section text lines up, while the chapter icon
			// below uses GONE.
			convertView.findViewById(R.id.exam_able_section).setVisibility(
					View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null inner list counts as zero children.
		return child.get(groupPosition) == null ? 0 : child.get(groupPosition)
				.size();
	}

	@Override
	public CatalogItemTwo getGroup(int groupPosition) {
		return this.group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_read_catalog_two, null);
		}

		one = (TextView) convertView.findViewById(R.id.type_one);
		two = (TextView) convertView.findViewById(R.id.type_two);
		type_two_layout = (LinearLayout) convertView.findViewById(R.id.type_two_layout);
		three = (TextView) convertView.findViewById(R.id.type_three);
		volume_line = convertView.findViewById(R.id.volume_line);
		chapter_line = convertView.findViewById(R.id.chapter_line);

		// Only types 1 and 2 are handled; any other type leaves the text parts as the recycled
		// view had them.
		if (group.get(groupPosition).getType() == 1) {// 第一级，大题目录
			type_two_layout.setVisibility(View.GONE);
			three.setVisibility(View.GONE);

			one.setVisibility(View.VISIBLE);
			one.setText(group.get(groupPosition).getName());
			one.setTextColor(Color.parseColor(typeOneColor));
			volume_line.setVisibility(View.VISIBLE);
			chapter_line.setVisibility(View.GONE);
		}
		if (group.get(groupPosition).getType() == 2) {// 第二级，可有小题
			one.setVisibility(View.GONE);
			three.setVisibility(View.GONE);

			type_two_layout.setVisibility(View.VISIBLE);
			two.setText(group.get(groupPosition).getName());
			two.setTextColor(Color.parseColor(color));
			chapter_line.setVisibility(View.VISIBLE);
			volume_line.setVisibility(View.GONE);

			ImageView icon = (ImageView) convertView.findViewById(R.id.group_icon);
			// The arrow is hidden only for a chapter with no sections but its own link, which is
			// read directly. Otherwise it reflects the expanded or collapsed state.
			if (child.get(groupPosition).size() == 0 && StringUtil.isNotNull(group.get(groupPosition).getLink())) {
				icon.setVisibility(View.INVISIBLE);
			} else {
				icon.setVisibility(View.VISIBLE);
				if (isExpanded)// 展开状态
					icon.setImageResource(R.drawable.icon_read_zk_horizontal);
				else
					icon.setImageResource(R.drawable.icon_read_zk_vertical);
			}

		}

		// The free badge applies to both group types.
		if (group.get(groupPosition).isShowFree()) {
			convertView.findViewById(R.id.chapter_free).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.chapter_free).setVisibility(View.GONE);
		}

		if (group.get(groupPosition).isExamAble()) {
			convertView.findViewById(R.id.exam_able_chapter).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.exam_able_chapter)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The chapter-level exam sends no sectionID, and the chapter name is
							// passed as sectionName.
							if (ReadActivity.isBuy || group.get(groupPosition).isShowFree() ) {
								Intent intent = new Intent(context,
										ExamPagerActivity.class);
								intent.putExtra("chapterID", group
										.get(groupPosition).getChapterID());
								intent.putExtra("subjectName", group
										.get(groupPosition).getChapterName());
								intent.putExtra("ebookID",
										ReadActivity.cruBookId);
								intent.putExtra("sectionName", group
										.get(groupPosition).getChapterName());
								intent.putExtra("source_type", 10);
								context.startActivity(intent);
							} else {// 没有购买
								Intent intent = new Intent(v.getContext(),
										ReadBuyActivity.class);
								intent.putExtra("bookid", ReadActivity.cruBookId);
								v.getContext().startActivity(intent);
							}
						}
					});
		} else {
			convertView.findViewById(R.id.exam_able_chapter).setVisibility(
					View.GONE);
		}

		// The chapter text is highlighted if any of its sections is the open one, or, for a
		// chapter without sections, if its own link is the open one.
		if (ReadView.getHtmlIndex() >= 0
				&& ReadView.getHtmlIndex() < BookCatalog.getInstance()
						.getAllSection().size()) {
			for (CatalogItemTwo item : child.get(groupPosition)) {
				if (item.getLink().equals(
						((Section) BookCatalog.getInstance().getAllSection()
								.get(ReadView.getHtmlIndex())).link)) {
					two.setTextColor(Color.parseColor("#55AABB"));// 定制化大题目录字体颜色
					break;
				}
			}
			// 当没有小题时ReadView.getHtmlIndex()到的是大题的link
			if (child.get(groupPosition).size() == 0
					&& group.get(groupPosition).getLink() != null
					&& group.get(groupPosition).getLink()
							.equals(((Section) BookCatalog.getInstance().getAllSection()
									.get(ReadView.getHtmlIndex())).link)) {
				two.setTextColor(Color.parseColor("#55AABB"));// 定制化大题目录字体颜色
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The previous lists are cleared in place before being replaced, so callers must pass new list
	 * instances rather than the ones already held.
	 */
	public void notifyDataSetChanged(List<CatalogItemTwo> g,
			List<List<CatalogItemTwo>> c) {
		this.group.clear();
		this.group = g;
		this.child.clear();
		this.child = c;
		this.notifyDataSetChanged();
	}

}
