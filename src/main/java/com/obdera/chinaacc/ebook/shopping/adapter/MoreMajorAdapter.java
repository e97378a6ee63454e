/*
 * Lays out LeadMajor names as cells of a three-column grid, with a right divider and a bottom
 * divider on each cell. The name of the major whose id equals the one passed to setClassid is
 * drawn in the selected colour. setClassid does not trigger a redraw, so a new selection shows
 * only after the adapter is refreshed.
 */
package com.obdera.chinaacc.ebook.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;

import java.util.ArrayList;

/**
 * 功能:
 * 更多专业适配器
 */
public class MoreMajorAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<LeadMajor> majorList;// 专业集合
    /**
     * Stays null until setClassid is called, and while it is null no cell is highlighted.
     */
    private String selectedClassID;// 标识选择的专业的ID

    public MoreMajorAdapter(Context context, ArrayList<LeadMajor> majorList) {
        this.mContext = context;
        this.majorList = majorList;
        this.inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {

        return majorList == null ? 0 : majorList.size();
    }

    @Override
    public Object getItem(int position) {

        return majorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 专业名
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.more_major_item, null);
            viewHolder.majorName = (TextView) convertView.findViewById(R.id.major_name);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.bottom_line = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 右边的分割线
        if ((position + 1) % 3 == 0) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // 底部的分割线
        if (position >= (majorList.size() / 3) * 3) {
            viewHolder.bottom_line.setVisibility(View.GONE);
        } else {
            viewHolder.bottom_line.setVisibility(View.VISIBLE);
        }
        // The text and the normal colour are reset first, so a recycled cell that was highlighted
        // does not keep the selected colour.
        viewHolder.majorName.setText(null);
        viewHolder.majorName.setTextColor(mContext.getResources().getColor(R.color.more_major_item_normal));

        LeadMajor subClass = majorList.get(position);

        viewHolder.majorName.setText(subClass.getMajorName());
        // The name view keeps the major's id as its tag.
        viewHolder.majorName.setTag(subClass.getMajorId());
        // 字体颜色的设置
        if (subClass.getMajorId().equals(selectedClassID)) {
            viewHolder.majorName.setTextColor(mContext.getResources().getColor(R.color.selected_major));
        }
        return convertView;
    }

    public void setClassid(String classid) {
        this.selectedClassID = classid;
    }

    static class ViewHolder {
        TextView majorName;
        View line;
        View bottom_line;
    }
}
