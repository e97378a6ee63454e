/*
 * Feeds a book's two-level catalog into an ExpandableListView. Groups are chapter entries and each
 * group's children are its sections; both are CatalogItemTwo and both are drawn from the same row
 * layout by switching which sub-layout is visible. The context must be a BookDetailsActivity,
 * since the exam icons ask it whether the book is bought and for its book id and book object.
 * Tapping an exam icon opens ReadBuyActivity when the book is not bought and the entry is not
 * free, otherwise ExamPagerActivity for that chapter or section. notifyDataSetChanged swaps both
 * lists before refreshing.
 */
package com.obdera.chinaacc.ebook.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinaacc.ebook.read.entity.CatalogItemTwo;
import com.obdera.chinaacc.ebook.shopping.ui.BookDetailsActivity;

import java.util.List;

/**
 * 描述：图书详情目录
 *
 */
public class BookDetailAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The same object as context, cast in the constructor; a context of any other type fails there
     * with ClassCastException.
     */
    private BookDetailsActivity activity;
    private LayoutInflater inflater;
    private List<CatalogItemTwo> group;
    /**
     * Parallel to group: child.get(i) holds the sections of group i and may be null, which counts
     * as no children.
     */
    private List<List<CatalogItemTwo>> child;
    /**
     * These view fields are reassigned on every getGroupView or getChildView call and point only
     * at the row bound last; each method looks them up again before use.
     */
    private TextView one;
    private TextView two;
    private TextView three;
    private ImageView exam_able_section;
    private ImageView exam_able_chpater;
    private LinearLayout type_two_layout;
    private LinearLayout type_three_layout;

    public BookDetailAdapter(Context context, List<CatalogItemTwo> group,
                             List<List<CatalogItemTwo>> child) {
        this.context = context;
        this.activity = (BookDetailsActivity) context;
        this.group = group;
        this.child = child;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public CatalogItemTwo getChild(int groupPosition, int childPosition) {
        // Indexes straight into the nested lists; valid positions come from getChildrenCount.
        CatalogItemTwo item = child.get(groupPosition).get(childPosition);
        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every visibility below is set explicitly to
        // clear what the previous row showed.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_details_catalog_item, null);
        }
        one = (TextView) convertView.findViewById(R.id.type_one);
        two = (TextView) convertView.findViewById(R.id.type_two);
        three = (TextView) convertView.findViewById(R.id.type_three);

        exam_able_section = (ImageView) convertView.findViewById(R.id.exam_able_section);
        type_two_layout = (LinearLayout) convertView.findViewById(R.id.type_two_layout);
        type_three_layout = (LinearLayout) convertView.findViewById(R.id.type_three_layout);
        // A child always uses the third sub-layout, hiding the group-only text and the second
        // sub-layout.
        one.setVisibility(View.GONE);
        type_two_layout.setVisibility(View.GONE);
        type_three_layout.setVisibility(View.VISIBLE);
        three.setText(child.get(groupPosition).get(childPosition).getName());
        // The click listener is attached on each bind and captures this row's positions, because a
        // recycled view would otherwise keep the listener of the row it last showed.
        if (child.get(groupPosition).get(childPosition).isExamAble()) {
            exam_able_section.setVisibility(View.VISIBLE);
            exam_able_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: if the book is not bought and the section's isShowFree is false,
                    // the tap goes to the purchase screen; if the book is bought or the section is
                    // free, the exam opens.
                    if ((!activity.isBuy())&&(!child.get(groupPosition).get(childPosition).isShowFree())) {
                        // 未购买且非免费时跳转到购买页面
                        Intent intent = new Intent(v.getContext(), ReadBuyActivity.class);
                        intent.putExtra("bookid", activity.getBookId());
                        intent.putExtra("book", activity.getNewBook());
                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent =
                                new Intent(context, ExamPagerActivity.class);
                        intent.putExtra("chapterID", child.get(groupPosition).get(childPosition)
                                .getChapterID());
                        intent.putExtra("subjectName", child.get(groupPosition).get(childPosition)
                                .getChapterName());
                        intent.putExtra("sectionID", child.get(groupPosition).get(childPosition)
                                .getSectionId());
                        intent.putExtra("sectionName", child.get(groupPosition).get(childPosition)
                                .getName());
                        intent.putExtra("ebookID", activity.getBookId());
                        // source_type 10 is passed for both chapter and section exams opened from
                        // this adapter.
                        intent.putExtra("source_type", 10);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // INVISIBLE keeps the icon's space in the row, whereas the chapter icon is set to
            // GONE.
            exam_able_section.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list for a group yields 0 children.
        return child.get(groupPosition) == null ? 0 : child.get(groupPosition).size();
    }

    @Override
    public CatalogItemTwo getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list makes the adapter empty.
        return group == null ? 0 : group.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_details_catalog_item, null);
        }
        one = (TextView) convertView.findViewById(R.id.type_one);
        two = (TextView) convertView.findViewById(R.id.type_two);
        type_two_layout = (LinearLayout) convertView.findViewById(R.id.type_two_layout);
        type_three_layout = (LinearLayout) convertView.findViewById(R.id.type_three_layout);
        exam_able_chpater = (ImageView) convertView.findViewById(R.id.exam_able_chapter);
        // Type 1 shows only the plain name text; type 2 shows the second sub-layout with an expand
        // icon and a free marker. Any other type sets none of these, so a recycled row keeps the
        // visibility it had.
        if (group.get(groupPosition).getType() == 1) {
            one.setVisibility(View.VISIBLE);
            type_two_layout.setVisibility(View.GONE);
            type_three_layout.setVisibility(View.GONE);
            one.setText(group.get(groupPosition).getName());
        }
        if (group.get(groupPosition).getType() == 2) {
            one.setVisibility(View.GONE);
            type_two_layout.setVisibility(View.VISIBLE);
            type_three_layout.setVisibility(View.GONE);
            two.setText(group.get(groupPosition).getName());
            ImageView icon = (ImageView) convertView.findViewById(R.id.group_icon);
            // The icon is horizontal while expanded and vertical while collapsed; it is set again
            // on each bind because expanding or collapsing redraws the group.
            if(isExpanded){
                icon.setImageResource(R.drawable.icon_read_zk_horizontal);
            }else{
                icon.setImageResource(R.drawable.icon_read_zk_vertical);
            }

            if (group.get(groupPosition).isShowFree()) {
                convertView.findViewById(R.id.type_two_free).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.type_two_free).setVisibility(View.GONE);
            }
        }
        if (group.get(groupPosition).isExamAble()) {
            exam_able_chpater.setVisibility(View.VISIBLE);
            exam_able_chpater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same purchase rule as for sections, tested on the chapter's own free
                    // flag; this exam intent carries no sectionID.
                    if ((!activity.isBuy())&&(!group.get(groupPosition).isShowFree())) {
                        // 未购买且非免费时跳转到购买页面
                        Intent intent = new Intent(v.getContext(), ReadBuyActivity.class);
                        intent.putExtra("bookid", activity.getBookId());
                        intent.putExtra("book", activity.getNewBook());
                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent =
                                new Intent(context, ExamPagerActivity.class);
                        intent.putExtra("chapterID", group.get(groupPosition)
                                .getChapterID());

                        intent.putExtra("subjectName", group.get(groupPosition)
                                .getChapterName());
                        intent.putExtra("ebookID", activity.getBookId());
                        intent.putExtra("sectionName", group.get(groupPosition)
                                .getName());
                        intent.putExtra("source_type", 10);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // Hidden with GONE when the chapter has no exam.
            exam_able_chpater.setVisibility(View.GONE);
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
     * Replaces both lists before the base notification so the redraw reads the new data; group and
     * child must still line up index by index.
     */
    public void notifyDataSetChanged(List<CatalogItemTwo> group,
                                     List<List<CatalogItemTwo>> child) {
        this.group = group;
        this.child = child;
        super.notifyDataSetChanged();
    }

}
