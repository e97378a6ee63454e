/*
 * Shows LeadMajor names as list rows on alternating backgrounds, and a tap on a row calls
 * intentBookList with that row's position on the hosting BookShopActivity. The Context passed to
 * the constructor is cast to BookShopActivity on each click, so it must be that activity.
 * notifyDataSetChanged(List) swaps in a new list and then redraws.
 */
package com.obdera.chinaacc.ebook.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.shopping.ui.BookShopActivity;

import java.util.List;

/**
 * 功能:
 * 主界面专业适配器
 */
public class BookShopAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LeadMajor> majorLists;

    public BookShopAdapter(Context context, List<LeadMajor> list) {
        this.context = context;
        this.majorLists = list;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return majorLists != null ? majorLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return majorLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder item;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shopping_major_item, null);
            item = new ViewHolder();
            item.majorName = (TextView) convertView.findViewById(R.id.major_name);
            item.majorLayout = (LinearLayout) convertView.findViewById(R.id.shop_major_lay);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }

        // 绑定专业名称
        item.majorName.setText(majorLists.get(position).getMajorName());

        //设置布局背景
        if (position % 2 == 0) {
            // Even positions (0, 2, 4, …) get the read selector and odd positions get the main
            // selector, so the rows alternate.
            item.majorLayout.setBackgroundResource(R.drawable.shopping_read_button_selector);
        } else {
            item.majorLayout.setBackgroundResource(R.drawable.shopping_main_button_selector);
        }
        // A new listener is set on each bind so that it captures the current position; a recycled
        // row then opens its new major, not the one it showed before.
        item.majorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 选择某一专业，进入其专业下的书籍列表
                ((BookShopActivity) context).intentBookList(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public TextView majorName;
        public LinearLayout majorLayout;
    }

    /**
     * 刷新数据
     */
    public void notifyDataSetChanged(List<LeadMajor> list) {
        // The list is replaced before notifying, so the redraw reads the new majors.
        this.majorLists = list;
        super.notifyDataSetChanged();
    }
}
