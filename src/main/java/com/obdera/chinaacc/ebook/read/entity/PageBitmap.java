/*
 * Keeps three page images for the reader, previous, current and next, as static slots that
 * getInstance hands out for 1, 2 or 3. A caller passes the current section and page to setIndex.
 * Each slot works out its own section and page from that position, then either adopts a given
 * bitmap or calls makeBitmap, which paints the background, the page's labels through drawContent
 * and the PageWordRect overlay for that slot. stateOfBitmap tells the caller whether the image is
 * ready, lacks its file, lies past either end of the book, or failed.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;

import java.io.File;
import java.util.List;

/**
 * 页面的bitmap类
 */
public class PageBitmap {

    private static PageBitmap prePageBitmap;
    private static PageBitmap nexPageBitmap;
    private static PageBitmap cruPageBitmap;
    public static final int STATE_OF_BITMAP_INIT = 0;
    public static final int STATE_OF_BITMAP_READY = 1;
    public static final int STATE_OF_BITMAP_NOFILE = 2;
    public static final int STATE_OF_BITMAP_NOPAGE = 3;
    public static final int STATE_OF_BITMAP_FAIL = 4;
    /**
     * Slot number fixed at creation (1 previous, 2 current, 3 next); setIndex and the drawing
     * calls use it to choose their behavior and the matching PageWordRect.
     */
    private int witchPage = 1;
    /**
     * Section (htmlIndex) and page within it that this slot shows; -1 when unset or when there is
     * no such page.
     */
    public int pageIndex = -1;
    public int htmlIndex = -1;
    public int stateOfBitmap = STATE_OF_BITMAP_INIT;
    public Bitmap bitmap;

    private PageBitmap(int witchPage) {
        this.witchPage = witchPage;
    }

    /**
     * Frees this slot's pixels and drops the reference, and asks for a garbage collection only
     * when a live bitmap was actually recycled.
     */
    public void recyle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        bitmap = null;
    }

    /**
     * Recycles each slot's bitmap and also nulls the static slots themselves, so any PageBitmap
     * still held by a caller is detached and the next getInstance creates a new one.
     */
    public static void recyleAll() {
        if (prePageBitmap != null) {
            if (prePageBitmap.bitmap != null && !prePageBitmap.bitmap.isRecycled()) {
                prePageBitmap.bitmap.recycle();
            }
            prePageBitmap.bitmap = null;
            prePageBitmap = null;
        }
        if (cruPageBitmap != null) {
            if (cruPageBitmap.bitmap != null && !cruPageBitmap.bitmap.isRecycled()) {
                cruPageBitmap.bitmap.recycle();
            }
            cruPageBitmap.bitmap = null;
            cruPageBitmap = null;
        }
        if (nexPageBitmap != null) {
            if (nexPageBitmap.bitmap != null && !nexPageBitmap.bitmap.isRecycled()) {
                nexPageBitmap.bitmap.recycle();
            }
            nexPageBitmap.bitmap = null;
            nexPageBitmap = null;
        }
        System.gc();
    }

    public void setIndex(Context mContext, int htmlIndexs, int pageIndexs,
                         Bitmap bitmaps) {
        // Resets the state first so a slot never keeps READY from an earlier page while its
        // indexes change.
        stateOfBitmap = STATE_OF_BITMAP_INIT;
        if (htmlIndexs < 0 || pageIndexs < 0) {
            htmlIndex = htmlIndexs;
            pageIndex = pageIndexs;
            stateOfBitmap = STATE_OF_BITMAP_FAIL;
            bitmap = null;
            return;
        }
        switch (witchPage) {
            case 2:// 当前页
                htmlIndex = htmlIndexs;
                pageIndex = pageIndexs;
                break;
            case 1:// 上一页
                // Previous page: step back one page in the same section; at page 0, step into the
                // previous section's last page. For example, section 2 page 0, with section 1
                // having 5 pages, gives section 1 page 4, clamped to 0 if that section has no
                // pages. At section 0 page 0 there is no previous page.
                if (pageIndexs > 0) {
                    this.htmlIndex = htmlIndexs;
                    this.pageIndex = pageIndexs - 1;
                } else if (pageIndexs == 0 && htmlIndexs > 0) {
                    this.htmlIndex = htmlIndexs - 1;
                    this.pageIndex = BookCatalog.getInstance().getAllSection()
                            .get(this.htmlIndex).getPageReads(mContext).size() - 1;
                    this.pageIndex = this.pageIndex < 0 ? 0 : this.pageIndex;
                } else {
                    this.htmlIndex = -1;
                    this.pageIndex = -1;
                    stateOfBitmap = STATE_OF_BITMAP_NOPAGE;
                    bitmap = null;
                    return;
                }

                break;
            case 3:// 下一页
                // Next page: step forward within the section while not on its last page; from the
                // last page, move to page 0 of the next section. For example, in a book of 4
                // sections, section 2 with 3 pages at page 2 gives section 3 page 0. From the last
                // page of the last section there is no next page.
                if (pageIndexs < BookCatalog.getInstance().getAllSection()
                        .get(htmlIndexs).getPageReads(mContext).size() - 1) {
                    this.htmlIndex = htmlIndexs;
                    this.pageIndex = pageIndexs + 1;
                } else if (pageIndexs >= BookCatalog.getInstance()
                        .getAllSection().get(htmlIndexs).getPageReads(mContext)
                        .size() - 1
                        && htmlIndexs <= BookCatalog.getInstance().getAllSection()
                        .size() - 2) {
                    this.htmlIndex = htmlIndexs + 1;
                    this.pageIndex = 0;
                } else {
                    this.htmlIndex = -1;
                    this.pageIndex = -1;
                    stateOfBitmap = STATE_OF_BITMAP_NOPAGE;
                    bitmap = null;
                    return;
                }
                break;
            default:
                return;
        }
        // A bitmap passed in is adopted as is and marked ready, so the caller can hand over an
        // already drawn page instead of having it redrawn.
        if (bitmaps != null) {
            bitmap = bitmaps;
            stateOfBitmap = STATE_OF_BITMAP_READY;
        } else {
            makeBitmap(mContext);
        }
    }

    /**
     * Returns the slot for 1 previous, 2 current or 3 next, creating it on first use; any other
     * number gives null.
     */
    public static PageBitmap getInstance(int whichpage) {
        PageBitmap b = null;
        switch (whichpage) {
            case 1:
                if (prePageBitmap == null)
                    prePageBitmap = new PageBitmap(whichpage);
                b = prePageBitmap;
                break;
            case 2:
                if (cruPageBitmap == null)
                    cruPageBitmap = new PageBitmap(whichpage);
                b = cruPageBitmap;
                break;
            case 3:
                if (nexPageBitmap == null)
                    nexPageBitmap = new PageBitmap(whichpage);
                b = nexPageBitmap;
                break;
        }
        return b;
    }

    /**
     * 制作该页的bitmap
     */
    private void makeBitmap(Context mContext) {
        List<PageRead> pagerRead = null;
        List<BasicLabel> resuleList = null;
        try {
            pagerRead = BookCatalog.getInstance().getAllSection().get(htmlIndex)
                    .getPageReads(mContext);
            resuleList = BookCatalog.getInstance().getAllSection()
                    .get(htmlIndex).getCruLabels(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the section's pages or labels could not be loaded, or the page index lies outside
        // them, only a background page is painted. The state becomes NOFILE if the section's htm
        // file does not exist; that file is named by the last part of the section's link, under
        // ReadActivity.path or freePath as chosen by isBuy. Otherwise the state keeps the value
        // setIndex left.
        if (pagerRead == null || pagerRead.size() == 0 || resuleList == null
                || resuleList.size() == 0 || pageIndex < 0
                || pageIndex > pagerRead.size()) {
            String path = "";
            if (BookCatalog.getInstance().getAllSection().size() > htmlIndex
                    && BookCatalog.getInstance().getAllSection().get(htmlIndex) != null
                    && BookCatalog.getInstance().getAllSection().get(htmlIndex).link != null) {

                String[] t = BookCatalog.getInstance().getAllSection().get(
                        htmlIndex).link.split("/");
                if (t != null && t.length > 0) {
                    path = t[t.length - 1];
                }
            }
            File f = new File((ReadActivity.isBuy ? ReadActivity.path
                    : ReadActivity.freePath)
                    + "/"
                    + ReadActivity.cruBookId
                    + "/htm"
                    + "/"
                    + path);
            if (f == null || !f.exists()) {
                stateOfBitmap = STATE_OF_BITMAP_NOFILE;
            }
            // The page image is device-sized RGB_565, with the shared background stretched over
            // it.
            bitmap = Bitmap.createBitmap(Settings.deviceWidth,
                    Settings.deviceHeigh, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(ReadActivity.backgroundBitmap, new Rect(0, 0,
                    ReadActivity.backgroundBitmap.getWidth(),
                    ReadActivity.backgroundBitmap.getHeight()), new Rect(0, 0,
                    Settings.deviceWidth, Settings.deviceHeigh), new Paint());
            return;
        }

        bitmap = Bitmap.createBitmap(Settings.deviceWidth, Settings.deviceHeigh, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(ReadActivity.backgroundBitmap, new Rect(0, 0,
                ReadActivity.backgroundBitmap.getWidth(),
                ReadActivity.backgroundBitmap.getHeight()), new Rect(0, 0,
                Settings.deviceWidth, Settings.deviceHeigh), new Paint());

        // Text is drawn after the background, and the PageWordRect marks after the text, so the
        // marks are painted last.
        drawContent(mContext, canvas, htmlIndex, pageIndex, witchPage);
        PageWordRect.getInstance(witchPage).drawRect(canvas);
        stateOfBitmap = STATE_OF_BITMAP_READY;
    }

    private void drawContent(Context context, Canvas canvas, int htmlIndex,
                             int pageIndex, int witchReadPage) {
        BasicLabel resu = null;
        boolean draw_rect = false;
        if (PageWordRect.getInstance(witchReadPage).isClear()) {
            draw_rect = true;
        }
        if (BookCatalog.SectionHtmlPageexExist(context, htmlIndex, pageIndex)) {
            List<PageRead> pagerRead = BookCatalog.getInstance().getAllSection()
                    .get(htmlIndex).getPageReads(context);
            List<BasicLabel> resuleList = BookCatalog.getInstance()
                    .getAllSection().get(htmlIndex).getCruLabels(context);
            if (pagerRead == null || resuleList == null
                    || pagerRead.size() == 0 || resuleList.size() == 0) {
                return;
            } else {
                // i is the label this page starts with and j the character offset inside it; only
                // the first label starts mid-text, and each later one starts at offset 0.
                int i = pagerRead.get(pageIndex).BasicLabelsIndex;
                int j = pagerRead.get(pageIndex).textIndex;
                if (pagerRead != null
                        && pagerRead.size() > pageIndex
                        && resuleList != null) {
                    // Drawing starts at the left margin and the top of the canvas; each label
                    // returns the point where the next one continues.
                    Point p = new Point();
                    p.x = Settings.getMaginLeft();
                    p.y = 0;
                    do {
                        resu = resuleList.get(i);
                        p = resu.drawContent(context, canvas, p, j, draw_rect,
                                witchReadPage);
                        // -1987 表示该页已画满
                        if (p.x == -1987) {
                            return;
                        }
                        j = 0;

                    } while (pagerRead != null && ++i < resuleList.size());
                }
            }
        }
    }

    /**
     * Redraws this slot from its stored htmlIndex and pageIndex, without recomputing them the way
     * setIndex does.
     */
    public void refreshBitmap(Context context) {
        makeBitmap(context);
    }
}
