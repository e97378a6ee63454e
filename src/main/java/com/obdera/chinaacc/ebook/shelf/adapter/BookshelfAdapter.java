/*
 * Binds a list of Book records to a two-column shelf built from list rows. Each row shows up to
 * two covers, and the row after the last full pair holds an add button that calls
 * BookshelfActivity.addBook. getView turns the row index into two book indexes, loads covers
 * through the shared ImageLoader, and sets overlay visibility from the purchase flag and the
 * download record's load state. While binding, it records which ProgressBar and percentage
 * TextView currently show each book id, so setCruProgress can push live download progress to those
 * views; notifyDataSetChanged(List) swaps the list and empties those maps before rebinding. Taps
 * and long presses on covers map the row tag back to a book and forward it to the activity.
 */
package com.obdera.chinaacc.ebook.shelf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.ui.BookshelfActivity;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示书架
 *
 */
public class BookshelfAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Value of getIsBuy that marks a trial copy; such books show the trial label instead of the
     * download overlays.
     */
    private static final int TRY_BOOK = 0;
    /**
     * Books per row. getView, onClick and onLongClick all turn a row index into book indexes as
     * row * COLUMN_COUNT plus 0 or 1, while the last-row check in getView uses a literal 2; each
     * slot also has its own suffixed views in the holder and layout.
     */
    private final int COLUMN_COUNT = 2;
    private Context context;
    /**
     * Flat list of books in shelf order; notifyDataSetChanged(List) stores the reference it is
     * given.
     */
    private List<Book> bookLists;
    private LayoutInflater inflater;
    /**
     * Cover display settings shared by every displayImage call, built once in the constructor.
     */
    DisplayImageOptions options;
    /**
     * One listener instance for all cover loads; its fade-in bookkeeping lives in a static list.
     */
    private ImageLoadingListener animateFirstListener;

    /**
     * Activity that receives cover taps, long presses and the add-button tap.
     */
    private BookshelfActivity bookShelfFragment;
    /**
     * Maps a book id to the ProgressBar currently bound to it, so setCruProgress can reach that
     * bar without a rebind. Each registered bar's tag holds the id it serves, or an empty string
     * once it has been unhooked.
     */
    private HashMap<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
    /**
     * Same id-to-view map for the percentage TextView shown in load state 2, maintained beside
     * progressBars in getView and cleared with it.
     */
    private HashMap<String, TextView> textViews = new HashMap<String, TextView>();

    public BookshelfAdapter(Context context, List<Book> bookList,
                            BookshelfActivity fragment) {
        // A null context falls back to the application context, so the inflater can still be
        // built.
        if (context == null) {
            this.context = ModelApplication.getAppContext();
        } else {
            this.context = context;
        }

        this.bookLists = bookList;
        this.bookShelfFragment = fragment;
        this.inflater = LayoutInflater.from(this.context);

        // Covers show img_book while loading or after a failure. resetViewBeforeLoading clears a
        // recycled ImageView so it does not briefly show the previous row's cover, and RGB_565
        // uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_book)
                .showImageOnFail(R.drawable.img_book)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading().build();
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    /**
     * Counts rows, not books: size / 2 + 1, so the row after the last full pair is always there
     * for the add button. With 4 books this gives 3 rows (two full rows and an add-only row). With
     * 5 books it also gives 3, the last holding book 4 and the add button. An empty list gives 1
     * row holding only the add button, and a null list gives 0.
     */
    public int getCount() {
        return bookLists != null ? bookLists.size() / COLUMN_COUNT + 1 : 0;

    }

    /**
     * Indexes the flat book list directly with the value passed in.
     */
    public Object getItem(int position) {
        return bookLists.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. The left slot (views ending in 0) shows book position*2 and the right slot
     * (ending in 1) shows book position*2+1. Each slot is first reset to a plain cover, then given
     * overlays by purchase flag and load state. The last row is then reworked to carry the add
     * button.
     */
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a fresh inflation looks up child views; a recycled row recovers the holder stored
        // in its tag.
        if (v == null) {
            v = inflater.inflate(R.layout.activity_bookshelf_item, null);
            holder = new ViewHolder();
            holder.button0 = (ImageView) v.findViewById(R.id.book_0);
            holder.button1 = (ImageView) v.findViewById(R.id.book_1);
            holder.textTry0 = (TextView) v.findViewById(R.id.book_try0);
            holder.textTry1 = (TextView) v.findViewById(R.id.book_try1);
            holder.progress0 = (ProgressBar) v.findViewById(R.id.book_pro_0);
            holder.progress1 = (ProgressBar) v.findViewById(R.id.book_pro_1);
            holder.setting0 = (ImageView) v.findViewById(R.id.book_setting_0);
            holder.setting1 = (ImageView) v.findViewById(R.id.book_setting_1);
            holder.layout0 = (FrameLayout) v.findViewById(R.id.layout0);
            holder.layout1 = (FrameLayout) v.findViewById(R.id.layout1);

            holder.book_download_bg0 = (ImageView) v
                    .findViewById(R.id.book_download_bg_0);
            holder.book_download_bg1 = (ImageView) v
                    .findViewById(R.id.book_download_bg_1);

            holder.download_relayout_0 = (RelativeLayout) v
                    .findViewById(R.id.download_relayout_0);
            holder.download_textpro_0 = (TextView) v
                    .findViewById(R.id.download_textpro_0);
            holder.download_textdef_0 = (TextView) v
                    .findViewById(R.id.download_textdef_0);
            holder.download_linlay_0 = (TextView) v
                    .findViewById(R.id.download_linlay_0);

            holder.download_relayout_1 = (RelativeLayout) v
                    .findViewById(R.id.download_relayout_1);
            holder.download_textpro_1 = (TextView) v
                    .findViewById(R.id.download_textpro_1);
            holder.download_textdef_1 = (TextView) v
                    .findViewById(R.id.download_textdef_1);
            holder.download_linlay_1 = (TextView) v
                    .findViewById(R.id.download_linlay_1);

            // The holder rides on the row view so the else branch can recover it when the list
            // recycles this view.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        Book item0 = null, item1 = null;
        // Book indexes for the two slots; row 2 gives 4 and 5. An index past the end leaves that
        // item null, which hides that slot's cover.
        int pos0 = position * COLUMN_COUNT + 0;
        int pos1 = position * COLUMN_COUNT + 1;
        if (pos0 < bookLists.size())
            item0 = bookLists.get(position * COLUMN_COUNT + 0);
        if (pos1 < bookLists.size())
            item1 = bookLists.get(position * COLUMN_COUNT + 1);
        if (item0 != null) {
            String bookId = item0.getBookId();
            // Only books with an id are registered for live progress updates.
            if (StringUtil.isNotNull(bookId)) {
                // If this id is already tied to a bar, usually one in another recycled row, that
                // bar's tag is blanked and its entry dropped. The entry under this holder's
                // previous id is removed too, so the id ends up pointing only at this row's bar.
                ProgressBar progressBar = progressBars.get(bookId);
                if (progressBar != null) {
                    progressBar.setTag("");
                    progressBars.remove(holder.progress0.getTag());
                    progressBars.remove(bookId);
                }
                // The bar is tagged with the id it now serves, which a later rebind uses to find
                // and drop this entry.
                holder.progress0.setTag(bookId);
                progressBars.put(bookId, holder.progress0);

                // Same bookkeeping for the percentage text, so setCruProgress writes into the view
                // now showing this book.
                TextView textView = textViews.get(bookId);
                if (textView != null) {
                    textView.setTag("");
                    textViews.remove(holder.download_textpro_0.getTag());
                    textViews.remove(bookId);
                }
                holder.download_textpro_0.setTag(bookId);
                textViews.put(bookId, holder.download_textpro_0);

            }

            // A book without a cover URL leaves the left cover invisible and skips all overlay and
            // listener setup.
            if (StringUtil.isNotNull(item0.getBookUrl())) {
                ImageLoader.getInstance().displayImage(item0.getBookUrl(),
                        holder.button0, options, animateFirstListener);
                // Reset the slot to a plain cover: the trial label, bar and settings icon are
                // hidden and every download overlay is gone. The branches below then switch on
                // only what this book's state needs; without the reset, a recycled view would keep
                // the previous book's overlays.
                holder.button0.setVisibility(View.VISIBLE);
                holder.textTry0.setVisibility(View.INVISIBLE);
                holder.progress0.setVisibility(View.INVISIBLE);

                holder.layout0.setVisibility(View.VISIBLE);

                holder.setting0.setVisibility(View.INVISIBLE);
                holder.download_textpro_0.setVisibility(View.GONE);
                holder.download_relayout_0.setVisibility(View.GONE);
                holder.download_textdef_0.setVisibility(View.GONE);
                holder.download_linlay_0.setVisibility(View.GONE);

                // Trial copies show the trial label and no download background, whatever their
                // download record says.
                if (item0.getIsBuy() == TRY_BOOK) {
                    holder.textTry0.setVisibility(View.VISIBLE);
                    holder.book_download_bg0.setVisibility(View.INVISIBLE);
                } else {
                    holder.textTry0.setVisibility(View.INVISIBLE);
                    // A bought book's overlays follow its download record's load state. States
                    // other than 0, 1, 2 and 4 keep the reset layout above.
                    if (item0.getDownLoadBook() != null) {
                        switch (item0.getDownLoadBook().getLoadState()) {
                            // State 0: no bar; the download background and container show the
                            // default text.
                            case 0:
                                holder.progress0.setVisibility(View.GONE);
                                holder.book_download_bg0
                                        .setVisibility(View.VISIBLE);
                                holder.download_relayout_0
                                        .setVisibility(View.VISIBLE);
                                holder.download_textdef_0
                                        .setVisibility(View.VISIBLE);
                                holder.download_linlay_0
                                        .setVisibility(View.GONE);
                                holder.download_textpro_0
                                        .setVisibility(View.GONE);
                                break;
                            // State 1: every overlay is hidden, leaving the bare cover.
                            case 1:
                                holder.book_download_bg0
                                        .setVisibility(View.GONE);
                                holder.progress0.setVisibility(View.GONE);
                                holder.download_relayout_0
                                        .setVisibility(View.GONE);
                                holder.download_textdef_0
                                        .setVisibility(View.GONE);
                                holder.download_linlay_0
                                        .setVisibility(View.GONE);
                                holder.download_textpro_0
                                        .setVisibility(View.GONE);
                                break;
                            // State 2: the bar and the percentage text both show calLoadProgress,
                            // which tops out at 90. For example, 500 of 1000 gives 50, scaled to
                            // 45, shown as 45%.
                            case 2:
                                holder.progress0.setVisibility(View.VISIBLE);
                                holder.download_relayout_0
                                        .setVisibility(View.VISIBLE);
                                holder.download_textdef_0
                                        .setVisibility(View.GONE);
                                holder.download_linlay_0
                                        .setVisibility(View.GONE);
                                holder.book_download_bg0
                                        .setVisibility(View.VISIBLE);
                                holder.download_textpro_0
                                        .setVisibility(View.VISIBLE);
                                holder.progress0.setProgress(calLoadProgress(item0
                                        .getDownLoadBook()));
                                holder.download_textpro_0.setText(calLoadProgress(item0
                                        .getDownLoadBook()) + "%");
                                break;
                            // State 4: bar plus the download_linlay text, with the bar filled from
                            // the raw ratio instead of calLoadProgress.
                            case 4:
                                holder.progress0.setVisibility(View.VISIBLE);
                                holder.download_textpro_0
                                        .setVisibility(View.GONE);
                                holder.download_relayout_0
                                        .setVisibility(View.VISIBLE);
                                holder.download_textdef_0
                                        .setVisibility(View.GONE);
                                holder.download_linlay_0
                                        .setVisibility(View.VISIBLE);
                                holder.book_download_bg0
                                        .setVisibility(View.VISIBLE);
                                // Unscaled percentage: 300 of 1000 gives 30. Equal sizes show 90,
                                // matching calLoadProgress's ceiling. A file size of 0, or a
                                // downloaded size above the file size, leaves 0.
                                int progress = 0;
                                if (item0.getDownLoadBook().getFileSize() != 0) {
                                    if (item0.getDownLoadBook().getDownLoadSize() < item0
                                            .getDownLoadBook().getFileSize()) {
                                        progress = (int) ((long) item0.getDownLoadBook()
                                                .getDownLoadSize()
                                                * 100 / item0.getDownLoadBook()
                                                .getFileSize());
                                    }
                                    if (item0.getDownLoadBook().getDownLoadSize() == item0
                                            .getDownLoadBook().getFileSize()) {
                                        progress = 90;
                                    }
                                }
                                holder.progress0.setProgress(progress);
                                break;
                            default:
                                break;
                        }

                    } else {
                        // No download record: the same overlays as state 0.
                        holder.progress0.setVisibility(View.GONE);
                        holder.book_download_bg0.setVisibility(View.VISIBLE);
                        holder.download_relayout_0.setVisibility(View.VISIBLE);
                        holder.download_textdef_0.setVisibility(View.VISIBLE);
                        holder.download_linlay_0.setVisibility(View.GONE);
                        holder.download_textpro_0.setVisibility(View.GONE);
                    }
                }
                // Clicks and long presses come back to this adapter, where the row index in the
                // tag plus the view id recover the book. Setting these listeners also makes the
                // view clickable and long-clickable again after the last-row block turned that off
                // on an earlier bind.
                holder.button0.setOnClickListener(this);
                holder.button0.setOnLongClickListener(this);
                holder.button0.setTag(position);
            } else {
                holder.button0.setVisibility(View.INVISIBLE);
            }
        } else {
            // Past the end of the list the left cover is hidden; the last-row block below may then
            // turn this slot into the add button.
            holder.button0.setVisibility(View.INVISIBLE);
        }

        // Right slot: the same steps as the left slot, using the views ending in 1 and book
        // position*2+1.
        if (item1 != null) {
            String bookId = item1.getBookId();
            if (StringUtil.isNotNull(bookId)) {
                ProgressBar progressBar = progressBars.get(bookId);
                if (progressBar != null) {
                    progressBar.setTag("");
                    progressBars.remove(holder.progress1.getTag());
                    progressBars.remove(bookId);
                }
                holder.progress1.setTag(bookId);
                progressBars.put(bookId, holder.progress1);

                TextView textView = textViews.get(bookId);
                if (textView != null) {
                    textView.setTag("");
                    textViews.remove(holder.download_textpro_1.getTag());
                    textViews.remove(bookId);
                }
                holder.download_textpro_1.setTag(bookId);
                textViews.put(bookId, holder.download_textpro_1);
            }

            // As on the left, a missing cover URL leaves the right cover invisible with no
            // listeners attached.
            if (StringUtil.isNotNull(item1.getBookUrl())) {
                ImageLoader.getInstance().displayImage(item1.getBookUrl(),
                        holder.button1, options, animateFirstListener);
                holder.button1.setVisibility(View.VISIBLE);
                holder.textTry1.setVisibility(View.INVISIBLE);
                holder.progress1.setVisibility(View.INVISIBLE);

                holder.layout1.setVisibility(View.VISIBLE);
                holder.setting1.setVisibility(View.INVISIBLE);

                holder.download_textpro_1.setVisibility(View.GONE);
                holder.download_relayout_1.setVisibility(View.GONE);
                holder.download_textdef_1.setVisibility(View.GONE);
                holder.download_linlay_1.setVisibility(View.GONE);

                // Trial and load-state handling mirrors the left slot case for case.
                if (item1.getIsBuy() == TRY_BOOK) {
                    holder.textTry1.setVisibility(View.VISIBLE);
                    holder.book_download_bg1.setVisibility(View.INVISIBLE);
                } else {
                    holder.textTry1.setVisibility(View.INVISIBLE);
                    if (item1.getDownLoadBook() != null) {
                        switch (item1.getDownLoadBook().getLoadState()) {
                            case 0:
                                holder.progress1.setVisibility(View.GONE);
                                holder.book_download_bg1
                                        .setVisibility(View.VISIBLE);
                                holder.download_relayout_1
                                        .setVisibility(View.VISIBLE);
                                holder.download_textdef_1
                                        .setVisibility(View.VISIBLE);
                                holder.download_linlay_1
                                        .setVisibility(View.GONE);
                                holder.download_textpro_1
                                        .setVisibility(View.GONE);
                                break;
                            case 1:
                                holder.book_download_bg1
                                        .setVisibility(View.GONE);
                                holder.progress1.setVisibility(View.GONE);
                                holder.download_relayout_1
                                        .setVisibility(View.GONE);
                                holder.download_textdef_1
                                        .setVisibility(View.GONE);
                                holder.download_linlay_1
                                        .setVisibility(View.GONE);
                                holder.download_textpro_1
                                        .setVisibility(View.GONE);
                                break;
                            case 2:
                                holder.progress1.setVisibility(View.VISIBLE);
                                holder.download_relayout_1
                                        .setVisibility(View.VISIBLE);
                                holder.download_textdef_1
                                        .setVisibility(View.GONE);
                                holder.download_linlay_1
                                        .setVisibility(View.GONE);
                                holder.book_download_bg1
                                        .setVisibility(View.VISIBLE);
                                holder.download_textpro_1
                                        .setVisibility(View.VISIBLE);
                                holder.progress1.setProgress(calLoadProgress(item1
                                        .getDownLoadBook()));
                                holder.download_textpro_1.setText(calLoadProgress(item1
                                        .getDownLoadBook()) + "%");
                                break;
                            case 4:
                                holder.progress1.setVisibility(View.VISIBLE);
                                holder.download_textpro_1
                                        .setVisibility(View.GONE);
                                holder.download_relayout_1
                                        .setVisibility(View.VISIBLE);
                                holder.download_textdef_1
                                        .setVisibility(View.GONE);
                                holder.download_linlay_1
                                        .setVisibility(View.VISIBLE);
                                holder.book_download_bg1
                                        .setVisibility(View.VISIBLE);
                                int progress = 0;
                                if (item1.getDownLoadBook().getFileSize() != 0) {
                                    if (item1.getDownLoadBook().getDownLoadSize() < item1
                                            .getDownLoadBook().getFileSize()) {
                                        progress = (int) ((long) item1.getDownLoadBook()
                                                .getDownLoadSize()
                                                * 100 / item1.getDownLoadBook()
                                                .getFileSize());
                                    }
                                    if (item1.getDownLoadBook().getDownLoadSize() == item1
                                            .getDownLoadBook().getFileSize()) {
                                        progress = 90;
                                    }
                                }
                                holder.progress1.setProgress(progress);
                                break;
                            default:
                                break;
                        }

                    } else {
                        holder.progress1.setVisibility(View.GONE);
                        holder.book_download_bg1.setVisibility(View.VISIBLE);
                        holder.download_relayout_1.setVisibility(View.VISIBLE);
                        holder.download_textdef_1.setVisibility(View.VISIBLE);
                        holder.download_linlay_1.setVisibility(View.GONE);
                        holder.download_textpro_1.setVisibility(View.GONE);
                    }

                }

                holder.button1.setOnClickListener(this);
                holder.button1.setOnLongClickListener(this);
                holder.button1.setTag(position);
            } else {
                holder.button1.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.button1.setVisibility(View.INVISIBLE);
        }
        // Row size/2 is the last row. With an even count both slots are empty and the left one
        // becomes the add button. With an odd count the left slot holds the last book and the
        // right one becomes the add button; for 5 books that is row 2, holding book 4.
        if (position == bookLists.size() / 2) {
            // Even count, including an empty list: both covers and overlays are hidden, layout0
            // stays visible with the settings image, and layout1 is hidden.
            if(bookLists.size()%2 == 0){
            holder.textTry0.setVisibility(View.INVISIBLE);
            holder.textTry1.setVisibility(View.INVISIBLE);
            holder.book_download_bg0.setVisibility(View.GONE);
            holder.book_download_bg1.setVisibility(View.GONE);
            holder.progress0.setVisibility(View.GONE);
            holder.progress1.setVisibility(View.GONE);
            holder.button0.setVisibility(View.INVISIBLE);
            holder.button1.setVisibility(View.INVISIBLE);
            // Long clicks on the hidden left cover and clicks on the right one are turned off. A
            // later rebind of this view with a real book restores both through the listener
            // setters.
            holder.button0.setLongClickable(false);
            holder.button0.setClickable(true);
            holder.button1.setClickable(false);
            holder.layout0.setVisibility(View.VISIBLE);
            holder.layout1.setVisibility(View.INVISIBLE);
            holder.setting0.setVisibility(View.VISIBLE);
            holder.setting1.setVisibility(View.INVISIBLE);
            holder.download_relayout_0.setVisibility(View.GONE);
            holder.download_relayout_1.setVisibility(View.GONE);
            // On this row the settings image is the add button; its listener calls addBook.
            holder.setting0.setImageResource(R.drawable.bookshelf_setting_btn_selector);
            setingClickable(holder.setting0);
            }else{
                if (item0 != null) {
                    String bookId = item0.getBookId();
                    if (StringUtil.isNotNull(bookId)) {
                        ProgressBar progressBar = progressBars.get(bookId);
                        if (progressBar != null) {
                            progressBar.setTag("");
                            progressBars.remove(holder.progress0.getTag());
                            progressBars.remove(bookId);
                        }
                        holder.progress0.setTag(bookId);
                        progressBars.put(bookId, holder.progress0);

                        // Unlike the first pass, the old text-view entries are removed here even
                        // when the id had no text view registered.
                        TextView textView = textViews.get(bookId);
                        if (textView != null) {
                            textView.setTag("");
                        }
                        textViews.remove(holder.download_textpro_0.getTag());
                        textViews.remove(bookId);
                        holder.download_textpro_0.setTag(bookId);
                        textViews.put(bookId, holder.download_textpro_0);
                    }

                    if (StringUtil.isNotNull(item0.getBookUrl())) {
                        ImageLoader.getInstance().displayImage(item0.getBookUrl(),
                                holder.button0, options, animateFirstListener);
                        holder.button0.setVisibility(View.VISIBLE);
                        holder.textTry0.setVisibility(View.INVISIBLE);
                        holder.progress0.setVisibility(View.INVISIBLE);
                        holder.layout0.setVisibility(View.VISIBLE);

                        holder.setting0.setVisibility(View.INVISIBLE);
                        holder.download_textpro_0.setVisibility(View.GONE);
                        holder.download_relayout_0.setVisibility(View.GONE);
                        holder.download_textdef_0.setVisibility(View.GONE);
                        holder.download_linlay_0.setVisibility(View.GONE);

                        // In this pass the trial branch leaves book_download_bg0 as the first pass
                        // set it.
                        if (item0.getIsBuy() == TRY_BOOK) {
                            holder.textTry0.setVisibility(View.VISIBLE);
                        } else {
                            holder.textTry0.setVisibility(View.INVISIBLE);
                            if (item0.getDownLoadBook() != null) {
                                switch (item0.getDownLoadBook().getLoadState()) {
                                    case 0:
                                        holder.progress0.setVisibility(View.GONE);
                                        holder.book_download_bg0
                                                .setVisibility(View.VISIBLE);
                                        holder.download_relayout_0
                                                .setVisibility(View.VISIBLE);
                                        holder.download_textdef_0
                                                .setVisibility(View.VISIBLE);
                                        holder.download_linlay_0
                                                .setVisibility(View.GONE);
                                        holder.download_textpro_0
                                                .setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        holder.book_download_bg0
                                                .setVisibility(View.GONE);
                                        holder.progress0.setVisibility(View.GONE);
                                        holder.download_relayout_0
                                                .setVisibility(View.GONE);
                                        holder.download_textdef_0
                                                .setVisibility(View.GONE);
                                        holder.download_linlay_0
                                                .setVisibility(View.GONE);
                                        holder.download_textpro_0
                                                .setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        holder.progress0
                                                .setVisibility(View.VISIBLE);
                                        holder.download_relayout_0
                                                .setVisibility(View.VISIBLE);
                                        holder.download_textdef_0
                                                .setVisibility(View.GONE);
                                        holder.download_linlay_0
                                                .setVisibility(View.GONE);
                                        holder.book_download_bg0
                                                .setVisibility(View.VISIBLE);
                                        holder.download_textpro_0
                                                .setVisibility(View.VISIBLE);
                                        holder.progress0
                                                .setProgress(calLoadProgress(item0
                                                        .getDownLoadBook()));
                                        holder.download_textpro_0
                                                .setText(calLoadProgress(item0
                                                        .getDownLoadBook())
                                                        + "%");
                                        break;
                                    case 4:
                                        holder.progress0.setVisibility(View.VISIBLE);
                                        holder.download_textpro_0
                                                .setVisibility(View.GONE);
                                        holder.download_relayout_0
                                                .setVisibility(View.VISIBLE);
                                        holder.download_textdef_0
                                                .setVisibility(View.GONE);
                                        holder.download_linlay_0
                                                .setVisibility(View.VISIBLE);
                                        holder.book_download_bg0
                                                .setVisibility(View.VISIBLE);
                                        int progress = 0;
                                        if (item0.getDownLoadBook().getFileSize() != 0) {
                                            if (item0.getDownLoadBook().getDownLoadSize() < item0
                                                    .getDownLoadBook().getFileSize()) {
                                                progress = (int) ((long) item0
                                                        .getDownLoadBook()
                                                        .getDownLoadSize()
                                                        * 100 / item0
                                                        .getDownLoadBook()
                                                        .getFileSize());
                                            }
                                            if (item0.getDownLoadBook().getDownLoadSize() == item0
                                                    .getDownLoadBook().getFileSize()) {
                                                progress = 90;
                                            }
                                        }
                                        holder.progress0.setProgress(progress);
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                // Here a bought book with no download record gets every overlay
                                // hidden, while the first pass and every other row show the
                                // default download text. This pass runs last, so its result is
                                // what the last row shows.
                                holder.book_download_bg0.setVisibility(View.GONE);
                                holder.progress0.setVisibility(View.GONE);
                                holder.download_relayout_0.setVisibility(View.GONE);
                                holder.download_textdef_0.setVisibility(View.GONE);
                                holder.download_linlay_0.setVisibility(View.GONE);
                                holder.download_textpro_0.setVisibility(View.GONE);
                            }
                        }

                        holder.button0.setOnClickListener(this);
                        holder.button0.setOnLongClickListener(this);
                        holder.button0.setTag(position);
                    } else {
                        holder.button0.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.button0.setVisibility(View.INVISIBLE);
                }
            // The right slot becomes the add button: cover and overlays hidden, layout1 and
            // setting1 shown, and long clicks on the hidden cover turned off.
            holder.button1.setLongClickable(false);
            holder.button1.setVisibility(View.INVISIBLE);
            holder.textTry1.setVisibility(View.INVISIBLE);
            holder.download_relayout_1.setVisibility(View.GONE);
            holder.progress1.setVisibility(View.GONE);
            holder.layout1.setVisibility(View.VISIBLE);
            holder.setting1.setVisibility(View.VISIBLE);
            holder.book_download_bg1.setVisibility(View.GONE);
            holder.setting1.setImageResource(R.drawable.bookshelf_setting_btn_selector);
            setingClickable(holder.setting1);

            }

        }
        return v;
    }

    /**
     * Attaches a listener that asks the activity to add a book, replacing any earlier one on each
     * bind of the last row. On ordinary rows the settings views are set invisible, and invisible
     * views receive no taps, so a listener left from an earlier bind does not fire there.
     */
    private void setingClickable(ImageView  setting){
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookShelfFragment.addBook();
            }
        });
    }

    /**
     * Swaps in a new book list and empties both id-to-view maps before the base notification.
     * Until rows rebind, progress pushed for an id therefore reaches no view rather than one left
     * over from the old list; getView re-registers views as it binds them.
     */
    public void notifyDataSetChanged(List<Book> goodsInfos) {
        this.bookLists = goodsInfos;
        progressBars.clear();
        textViews.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Pushes a live percentage for one book id to the views getView last registered for it. Ids
     * with no bound row are ignored; their next bind takes progress from the DownLoadBook instead.
     * The value is shown as given, with no 0.9 scaling.
     */
    public void setCruProgress(final String book_id, final int progress) {
        ProgressBar progressBar = progressBars.get(book_id);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }

        TextView textView = textViews.get(book_id);
        if (textView != null) {
            // The text change is posted to the view's message queue so it runs on the UI thread
            // whichever thread calls this method; the bar is set directly.
            textView.post(new Runnable() {
                public void run() {
                    textView.setText(progress + "%");
                }
            });

        }

    }

    /**
     * The tag is the row index set in getView and the view id picks the column, so book_0 in row 2
     * opens book 4 and book_1 opens book 5.
     */
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.book_0:
                Book item0 = bookLists.get(position * COLUMN_COUNT + 0);
                bookShelfFragment.startClick(item0);
                break;
            case R.id.book_1:
                Book item1 = bookLists.get(position * COLUMN_COUNT + 1);
                bookShelfFragment.startClick(item1);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true, so the long click is consumed and onClick does not also fire on release.
     */
    public boolean onLongClick(View v) {
        // Same row-and-column lookup as onClick, forwarded to startLongClick.
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.book_0:
                Book item0 = bookLists.get(position * COLUMN_COUNT + 0);
                bookShelfFragment.startLongClick(item0);
                break;
            case R.id.book_1:
                Book item1 = bookLists.get(position * COLUMN_COUNT + 1);
                bookShelfFragment.startLongClick(item1);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Fades a cover in the first time its URI finishes loading in this process. Later completions
     * of the same URI, such as rebinding a recycled row from cache, show the cover at once.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every adapter instance; one entry is added per distinct URI,
         * and nothing here removes entries. The synchronized wrapper guards each call on its own.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A load with no bitmap is neither animated nor recorded, so a later successful load
            // of that URI can still fade in.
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
     * Child views of one row, looked up once at inflation; fields ending in 0 belong to the left
     * slot and those ending in 1 to the right.
     */
    static class ViewHolder {
        public ImageView button0;
        public ImageView button1;
        public ImageView setting0;
        public ImageView setting1;
        public TextView textTry0;
        public TextView textTry1;
        public ProgressBar progress0;
        public ProgressBar progress1;

        public FrameLayout layout0;
        public FrameLayout layout1;

        public ImageView book_download_bg0;// 图书背景

        public ImageView book_download_bg1;
        public RelativeLayout download_relayout_0;
        public TextView download_textpro_0;
        public TextView download_textdef_0;
        public TextView download_linlay_0;
        public RelativeLayout download_relayout_1;
        public TextView download_textpro_1;
        public TextView download_textdef_1;
        public TextView download_linlay_1;

    }

    /**
     * Percentage for load state 2, scaled to at most 90. The ratio size*100/fileSize is taken with
     * integer division first, then multiplied by 0.9 and truncated: 999 of 1000 gives 99, then 89,
     * and a complete file gives 90. A file size of 0 returns 0 instead of dividing.
     */
    private int calLoadProgress(DownLoadBook item) {
        int progress;
        if (item.getFileSize() == 0) {
            progress = 0;
        } else {
            progress = (int) ((long) item.getDownLoadSize() * 100 / item.getFileSize() * 0.9f);
            // Negative results are clamped to 0. The product size*100 is computed as a long so
            // large files do not overflow.
            if (progress < 0) {
                progress = 0;
            }
        }
        return progress;
    }
}
