/*
 * Shows the books in the shopping cart, each with a cover, a name, a bold current price and a
 * struck-through old price, and hides each text that StringUtil.isNotNull rejects. A parallel
 * list, listDelete, keeps one flag per row (0 hides the delete icon, 1 shows it), and setting
 * deleteState to true shows the icon on every row. setDeleteShowPosition marks one row,
 * removeListDelete drops one row's flag, and initListDelete resets every flag to 0. Delete
 * requests go to OnHasSelectedEventListener.onItemDeleteBtnClick with the row position.
 * notifyDataSetChanged(List) keeps the flags only while the new list has the same size.
 */
package com.obdera.chinaacc.ebook.shopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shopping.entity.HasBookSelected;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能:
 * 购物车中书籍列表适配器
 */
public class HasSelectedAdapter extends BaseAdapter {
    private List<HasBookSelected> list;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private Context context;
    /**
     * When this is true, every row shows its delete icon whatever its flag in listDelete says.
     */
    public boolean deleteState = false;

    public HasSelectedAdapter(List<HasBookSelected> list, Context context) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
        // The list must not be null here, because initListDelete reads its size to build one 0
        // flag per item.
        initListDelete();
        // Shows img_book while a cover loads and when it fails, decodes as RGB_565, and caches in
        // memory and on disc.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_book).showImageOnFail(R.drawable.img_book).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HasBookSelected entity = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_shop_hasselect_item, null);
        }
        // The holder is built whenever the tag is missing, not only when the row is freshly
        // inflated.
        Item item = (Item) convertView.getTag();
        if (item == null) {
            item = new Item();
            item.nameText = (TextView) convertView.findViewById(R.id.tv_bookName);
            item.prpiceText = (TextView) convertView.findViewById(R.id.pr_price);
            item.orpiceText = (TextView) convertView.findViewById(R.id.or_price);
            item.has_bookIcn = (ImageView) convertView.findViewById(R.id.has_bookIcn);
            item.delete_but = (ImageView) convertView.findViewById(R.id.delete_but);
            item.rootView = (LinearLayout) convertView.findViewById(R.id.root_view);
            convertView.setTag(item);
        }

        //加载图片
        ImageLoader.getInstance().displayImage(entity.getBookurl(), item.has_bookIcn, options, animateFirstListener);
        // Logs the id, name and price of every bound row at error level.
        Logger.e("dmh", "bookid::" + entity.getBookShopId() + "++bookname::" + entity.getBookShopName() + "++bookprice::" + entity.getBookShopPrice());
        if (StringUtil.isNotNull(entity.getBookShopName())) {
            item.nameText.setVisibility(View.VISIBLE);
            item.nameText.setText(entity.getBookShopName());
        } else {
            item.nameText.setVisibility(View.GONE);
        }
        if (StringUtil.isNotNull(entity.getBookShopPrice())) {
            item.prpiceText.setVisibility(View.VISIBLE);
            item.prpiceText.getPaint().setFakeBoldText(true);
            // The price is prefixed with the yuan sign and a space, so a price of 12.5 is shown as
            // "￥ 12.5".
            item.prpiceText.setText("￥ " + entity.getBookShopPrice());
        } else {
            item.prpiceText.setVisibility(View.GONE);
        }
        if (StringUtil.isNotNull(entity.getBookoldprice())) {
            item.orpiceText.setVisibility(View.VISIBLE);
            // setFlags replaces all of the paint's flags with strike-through and anti-aliasing.
            item.orpiceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            item.orpiceText.setText("￥ " + entity.getBookoldprice());
        } else {
            item.orpiceText.setVisibility(View.GONE);
        }
        // Unless deleteState is true, the flag at this position must equal 1; listDelete therefore
        // needs an entry for every position. With flags [0, 1, 0], only row 1 shows the icon.
        if (deleteState ? true : listDelete.get(position) == 1) {
            item.delete_but.setVisibility(View.VISIBLE);
            // While the icon is shown, a tap anywhere on the row also requests deletion.
            item.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onHasSelectedEventListener.onItemDeleteBtnClick(position);
                }
            });
        } else {
            item.delete_but.setVisibility(View.INVISIBLE);
            // The row listener is cleared so that a recycled row cannot keep a delete handler from
            // an earlier bind.
            item.rootView.setOnClickListener(null);
        }
        // This listener is set on every bind, whether or not the icon is visible; a listener must
        // be registered before any click, because neither callback checks for null.
        item.delete_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onHasSelectedEventListener.onItemDeleteBtnClick(position);
            }
        });
        return convertView;
    }

    /**
     * 购物车列表商品控件类
     * @Title: 控件类
     */
    class Item {
        public ImageView has_bookIcn;
        public TextView nameText;
        public TextView prpiceText;
        public TextView orpiceText;
        public ImageView delete_but;
        public LinearLayout rootView;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * This static list is separate from the one in BookListAdapter, so a cover that already
         * faded in there still fades in the first time it is shown here.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Receives delete requests; it must be set through setOnHasSelectedEventListener before any
     * row is clicked.
     */
    OnHasSelectedEventListener onHasSelectedEventListener;

    /**
     * 购物车列表单击事件回调接口
     * @Title: 选择事件接口
     */
    public interface OnHasSelectedEventListener {
        /**
         * 条目删除按钮被点击
         */
        public void onItemDeleteBtnClick(int position);
    }

    public void setOnHasSelectedEventListener(OnHasSelectedEventListener onHasSelectedEventListener) {
        this.onHasSelectedEventListener = onHasSelectedEventListener;
    }

    /**
     * Builds one 0 flag per list item, so a list of 3 gives [0, 0, 0]; the existing flag list is
     * reused and cleared.
     */
    public void initListDelete() {
        if (listDelete == null) {
            listDelete = new ArrayList<Integer>();
        }
        listDelete.clear();
        for (int i = 0; i < list.size(); i++) {
            listDelete.add(0);
        }
    }

    /**
     * Removing a flag shifts every later flag down by one index, which keeps them aligned with a
     * list from which that item was removed; positions at or past the end are ignored.
     */
    public void removeListDelete(int position) {
        if (listDelete != null && position < listDelete.size()) {
            listDelete.remove(position);
        }
    }

    /**
     * Replaces the flag at this position with 1 by removing it and inserting 1 at the same index,
     * so [0, 0, 0] with position 2 becomes [0, 0, 1]; other flags are not reset, so several rows
     * can be marked at once.
     */
    public void setDeleteShowPosition(int position) {
        if (listDelete != null && position < listDelete.size()) {
            listDelete.remove(position);
            listDelete.add(position, 1);
        }
    }

    private List<Integer> listDelete;

    /**
     * 刷新数据
     */
    public void notifyDataSetChanged(List<HasBookSelected> list) {
        // The delete flags keep their indexes while their count matches the new list; a list of
        // another size gets fresh flags.
        this.list = list;
        // Two lists of the same size keep the old flags by index even if their items differ.
        if (listDelete == null || listDelete.size() != list.size()) initListDelete();
        super.notifyDataSetChanged();
    }
}
