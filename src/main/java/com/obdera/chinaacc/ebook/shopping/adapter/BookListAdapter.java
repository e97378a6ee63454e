/*
 * Binds a list of Book entities to shop rows: each row shows the name, the current price, the
 * struck-through original price and a cover loaded through Universal Image Loader. The buttons
 * shown depend on whether the book is bought (getIsBuy() == 1) and, if it is not, on whether
 * HasSelectedService reports it already in the cart. Every click is forwarded with the row
 * position to the one OnItemBtnClickListener given to setOnItemBtnClickListener; while none is
 * set, clicks do nothing. The put-in-cart click also disables its button and passes a snapshot of
 * the cover and its window position to playAnimPutCart.
 */
package com.obdera.chinaacc.ebook.shopping.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能:
 * 书籍列表适配器
 */
public class BookListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Book> list;
    private DisplayImageOptions options;
    /**
     * Loader callback that fades a cover in only the first time its URI finishes loading, tracked
     * across every instance through a static list.
     */
    private ImageLoadingListener animateFirstListener;

    public BookListAdapter(Context context, List<Book> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
        // One options object serves every row: it shows img_book while a cover loads and when it
        // fails, decodes as RGB_565, and caches both in memory and on disc.
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_book)
                .showImageOnFail(R.drawable.img_book)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                .cacheOnDisc().build();
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getItem or getView, which do
        // not check for null themselves.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a different book once the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The book is read before the recycle check because a recycled row's holder still shows
        // whatever book it was last bound to.
        final Book book = list.get(position);
        // Only a freshly inflated row looks up its child views; a recycled row gets them back from
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shopping_book_list_item, null);
            holder = new ViewHolder();
            holder.rootView = (RelativeLayout) convertView.findViewById(R.id.root_view);
            holder.iv_bookIcn = (ImageView) convertView.findViewById(R.id.iv_bookIcn);
            holder.tv_bookName = (TextView) convertView.findViewById(R.id.tv_bookName);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_initPrice = (TextView) convertView.findViewById(R.id.original_price);
            holder.bt_putShoppingCar = (Button) convertView.findViewById(R.id.bt_putShoppingCar);
            holder.bt_purchased = (Button) convertView.findViewById(R.id.bt_purchased);
            holder.bt_alreadyInCar = (Button) convertView.findViewById(R.id.bt_alreadyInCar);
            holder.bt_tryRead = (Button) convertView.findViewById(R.id.bt_tryRead);
            holder.bt_Read = (Button) convertView.findViewById(R.id.bt_Read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text, visibility and listener below is set on every call, because a recycled row
        // still carries the previous book's state.
        holder.tv_bookName.setText(book.getBookName());
        Resources res = context.getResources();
        // The rate_price format string receives the book price; origi_price does the same for the
        // original price on the next line.
        holder.tv_price.setText(String.format(res.getString(R.string.rate_price), book.getBookPrice()));
        holder.tv_initPrice.setText(String.format(res.getString(R.string.origi_price), book.getBookInitPrice()));
        // setFlags replaces all of the paint's flags, leaving only strike-through and
        // anti-aliasing.
        holder.tv_initPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // 加载图片
        ImageLoader.getInstance().displayImage(book.getBookUrl(), holder.iv_bookIcn, options, animateFirstListener);
        // 点击封面
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemBtnClickListener != null) {
                    onItemBtnClickListener.BookIcnClick(v, position);
                }
            }
        });

        // 通过getIsBuy()是否等于1判断书籍是否已经被拥有
        int isBuy = book.getIsBuy();//获取是否购买（0没有购买，1已购买）
        // Only the value 1 counts as bought; 0 and any other value take the not-owned branch.
        if (1 == isBuy) {
            holder.bt_Read.setVisibility(View.VISIBLE);
            holder.bt_tryRead.setVisibility(View.GONE);
            // 点击阅读
            holder.bt_Read.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.ReadBtnClick(v, position);
                    }
                }
            });

            // 已被拥有
            holder.bt_purchased.setVisibility(View.VISIBLE);
            // Both cart buttons are hidden because a recycled row may have shown either of them
            // for an unbought book.
            holder.bt_putShoppingCar.setVisibility(View.GONE);
            holder.bt_alreadyInCar.setVisibility(View.GONE);
            holder.bt_purchased.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.PurchasedBtnClick(v, position);
                    }
                }
            });
        } else {
            // A book that is not owned shows Try-read instead of Read, then one of the two cart
            // buttons.
            holder.bt_tryRead.setVisibility(View.VISIBLE);
            holder.bt_Read.setVisibility(View.GONE);
            holder.bt_tryRead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.TryReadBtnClick(v, position);
                    }
                }
            });
            // 未拥有 判断书籍是否已放入购物车
            HasSelectedService hasSelectedService = new HasSelectedService(context);
            // The cart is queried through a new service on each bind, so a change to the cart only
            // shows once the row is bound again.
            boolean result = hasSelectedService.selectBook(book.getBookId());
            // Re-enabled on every bind because an earlier put-cart click on this recycled row may
            // have disabled it.
            holder.bt_putShoppingCar.setEnabled(true);
            // 已放入购物车
            if (result) {
                holder.bt_alreadyInCar.setVisibility(View.VISIBLE);
                holder.bt_purchased.setVisibility(View.GONE);
                holder.bt_putShoppingCar.setVisibility(View.GONE);
                holder.bt_alreadyInCar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onItemBtnClickListener != null) {
                            onItemBtnClickListener.AlreadyInCarBtnClick(v, position);
                        }
                    }
                });

            } else {
                holder.bt_putShoppingCar.setVisibility(View.VISIBLE);
                holder.bt_alreadyInCar.setVisibility(View.GONE);
                holder.bt_purchased.setVisibility(View.GONE);
                // The anonymous listener below needs a final copy, because holder is assigned in
                // two branches.
                final ViewHolder finalHolder = holder;
                //往购物车里面放置
                holder.bt_putShoppingCar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onItemBtnClickListener != null) {
                            onItemBtnClickListener.PutCartBtnClick(v, position);
                            // Disabling blocks repeated clicks until the row is bound again, which
                            // re-enables the button.
                            finalHolder.bt_putShoppingCar.setEnabled(false);
                            // Holds the cover's top-left corner in window coordinates as {x, y};
                            // this becomes the start point of the cart animation.
                            int[] start_location = new int[2];
                            finalHolder.iv_bookIcn.getLocationInWindow(start_location);
                            // Enabling the drawing cache lets getDrawingCache return a bitmap of
                            // the cover as it is drawn right now.
                            finalHolder.iv_bookIcn.setDrawingCacheEnabled(true);
                            onItemBtnClickListener
                                    .playAnimPutCart(bitmap2Drawable(finalHolder.iv_bookIcn
                                            .getDrawingCache()), start_location);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Wraps a bitmap in a BitmapDrawable built without a Resources object, for the cart animation.
     */
    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        Drawable d = null;
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        d = (Drawable) bd;
        return d;
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        ImageView iv_bookIcn;
        TextView tv_bookName;
        TextView tv_price;
        TextView tv_initPrice;
        Button bt_putShoppingCar;
        Button bt_purchased;
        Button bt_alreadyInCar;
        Button bt_tryRead;
        Button bt_Read;
        RelativeLayout rootView;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * This list is static, so it is shared by all adapters of this class; it gains one entry
         * per distinct cover URI and is never cleared.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the cover in over 1000 ms.
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * The single receiver of all row clicks; it stays null until setOnItemBtnClickListener is
     * called.
     */
    private OnItemBtnClickListener onItemBtnClickListener;

    public void setOnItemBtnClickListener(
            OnItemBtnClickListener onItemBtnClickListener) {
        this.onItemBtnClickListener = onItemBtnClickListener;
    }

    /**
     * Each callback receives the clicked view and the row position, which can be passed to
     * getItem.
     */
    public interface OnItemBtnClickListener {
        /**
         * 封面图标点击动作
         */
        public void BookIcnClick(View v, int position);

        /**
         * 封面阅读按钮点击方应
         */
        public void ReadBtnClick(View v, int position);

        /**
         * 已拥有点击动作
         */
        public void PurchasedBtnClick(View v, int position);

        /**
         * 试读点击方应
         */
        public void TryReadBtnClick(View v, int position);

        /**
         * 放入购物车按钮点击动作
         */
        public void PutCartBtnClick(View v, int position);

        /**
         * 已放入购物车点击方应
         */
        public void AlreadyInCarBtnClick(View v, int position);

        /**
         * Receives the cover snapshot and its window location as a two-element {x, y} array.
         */
        public void playAnimPutCart(Drawable drawable, int[] location);
    }


    /**
     * 刷新数据
     */
    public void notifyDataSetChanged(List<Book> list) {
        // The list reference is swapped before notifying, so getCount and getView read the new
        // list on the redraw.
        this.list = list;
        super.notifyDataSetChanged();
    }
}
