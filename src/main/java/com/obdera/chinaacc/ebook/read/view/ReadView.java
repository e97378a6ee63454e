/*
 * Renders one e-book page at a time and turns pages with horizontal drags, either as a plain slide
 * or as a curl drawn by TurnPageAnim. It also handles text selection, highlights, underlines,
 * notes, bookmarks and taps on embedded images, exercises, videos and Q&A marks. The reading
 * position lives in the static htmlIndex (section) and pageIndex (page within the section).
 * setPageIndex realigns three cached slots (previous, current, next) of PageBitmap, PageWordRect
 * and ReadActionCruHTML so that an already rendered neighbour is reused after a turn. onTouchEvent
 * drives the turn through animVector, downAction and eatTouchAction, and computeScroll or
 * runUnfinishedAnim completes the turn by calling turnToPre or turnToNext. A listener must be set
 * before pages are turned, because those methods call it unconditionally.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.ui.FaqDetailActivity;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.Bookmark;
import com.obdera.chinaacc.ebook.read.entity.Note;
import com.obdera.chinaacc.ebook.read.entity.PageBitmap;
import com.obdera.chinaacc.ebook.read.entity.PageRead;
import com.obdera.chinaacc.ebook.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.read.entity.ReadAction;
import com.obdera.chinaacc.ebook.read.entity.ReadActionCruHTML;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Settings;
import com.obdera.chinaacc.ebook.read.entity.TurnPageAnim;
import com.obdera.chinaacc.ebook.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.read.label.ImgLabel;
import com.obdera.chinaacc.ebook.read.label.TextLabel;
import com.obdera.chinaacc.ebook.read.label.VideoLabel;
import com.obdera.chinaacc.ebook.read.service.LaunchOhterAppService;
import com.obdera.chinaacc.ebook.read.task.DownLoadImgTask;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Receives gesture callbacks from its own GestureDetector, where only onLongPress does any work,
 * and image download results from DownLoadImgTask. The NewApi lint check is suppressed because
 * setLayerType is only called behind a runtime SDK check.
 */
@SuppressLint("NewApi")
public class ReadView extends View implements GestureDetector.OnGestureListener, DownLoadImgTask.DownLoadReadyListener {

    /**
     * Slot keys passed to PageBitmap, PageWordRect and ReadActionCruHTML getInstance to choose the
     * previous, current or next page cache.
     */
    public static final int CODE_OF_PRE_PAGE  = 1;
    public static final int CODE_OF_CRU_PAGE  = 2;
    public static final int CODE_OF_NEX_PAGE  = 3;
    /**
     * The codes below are the message codes handled by handle: one steps the slide animation, one
     * shows the first-page toast, and one opens the share popup on the last page.
     */
    public static final int MSG_ANIM_RUN      = 1506;
    public static final int MSG_FIRST_PAGE    = 1517;
    public static final int MSG_LAST_PAGE     = 1518;
    // / 当前在section中的页数
    private static int                     pageIndex       = 0;
    // / 当前section在BookCatalog中的序号
    private static int                     htmlIndex       = 0;
    // / 是否不需要回收
    public static boolean                  noNeedRecyle    = false;
    /**
     * Every touch event is fed to this detector at the end of onTouchEvent, and so is a release
     * that ends a long press, so that a long press can be recognised.
     */
    private GestureDetector                gd;
    /**
     * Signed horizontal drag distance of the page turn in progress. Zero means no turn is running,
     * a positive value moves toward the previous page and a negative value toward the next page.
     * Once a direction is chosen during a drag, the value is pinned at 1 or -1 instead of crossing
     * zero.
     */
    public int                             animVector;
    /**
     * Value of animVector at the last redraw in slide mode, so that move events that do not change
     * the offset do not trigger invalidate.
     */
    private int                            oldAnimVector;
    /**
     * Drawn by PageWordRect.drawDrop at the two ends of a selection. Their heights offset the
     * dragged handle position and the menu placement, and both are recycled in onDestroy.
     */
    private Bitmap                         startHandle;
    private Bitmap                         endHandle;
    /**
     * turnToNext and turnToPre call refreshHtmlIndex(false). true is passed when an unbought
     * reader tries to go past the last page of a section into a section that is not free.
     */
    ReadViewActionListener                 mReadViewActionListener;                                                 // 界面逻辑响应接口
    /**
     * False while the curl scroller in computeScroll is still moving. onDraw draws the resting
     * current bitmap only while this is true.
     */
    boolean                                isAnimDone      = true;
    /**
     * Loaded from Preference in init. onTouchEvent also has a branch for 0: in that mode only
     * animVector is tracked during the drag, and the release commits the turn at once without
     * drawing any animation.
     */
    private int                            animType        = 2;                                                     // 翻页动画类型;1为平移,2为仿真
    /**
     * Selection menu, inflated on first use and attached to the parent view by showPopView.
     * hidePopView detaches it from whatever parent it has.
     */
    private LinearLayout                   pop;
    // 反查相关
    public String                          cruPageBookMarkPids = "";
    /**
     * Bookmark entries of the whole current section, read from the database. null makes
     * hasBookMark reload them, so the field is nulled whenever the section changes or a bookmark
     * is added or removed.
     */
    public List<String>                    cruHtmlBookMarkPids;
    // 翻页快 相关
    private Bitmap                         font;                                                                    // 正在编辑的page图片
    private Bitmap                         back;                                                                    // 即将拖到page图片
    /**
     * Set by onLongPress so the rest of that gesture neither turns the page nor counts as a tap.
     * It is cleared on the release.
     */
    private boolean                        isLongPress     = false;
    /**
     * Coordinates of the last down event, and the largest absolute distance from them seen during
     * the gesture. Both distances are reset on each down and compared with moveResponse * density
     * to tell a tap from a drag.
     */
    private int                            downX, xjuli = 0;
    private int                            downY, yjuli = 0;
    /**
     * Threshold in density-independent units, always multiplied by Settings.density. For example,
     * with density 2 a finger must travel more than 20 px before a turn starts or a tap is ruled
     * out.
     */
    private int                            moveResponse    = 10;                                                   // 水平
                                                                                                                    // /竖直移动的偏差值
    private int                            downAction;
    /**
     * Menu offering view and delete actions for the marks under a tap. It is inflated on first use
     * in useUpAction.
     */
    private LinearLayout                   delText;                                                                 // 删除面膜
    private ReadDBHelper                   readActionService;                                                       // 阅读状况管理类
    private TurnPageAnim                   mTurnPageAnim;                                                           // 仿真翻页
    /**
     * Set when a drag has already turned the page without animation, or has hit the purchase gate.
     * The remaining move and up events of that gesture are swallowed, and the flag is cleared on
     * the up event or on the next down event.
     */
    private boolean                        eatTouchAction  = false;
    /**
     * Opened from the last-page message, and dismissed in onDestroy or by childViewBack.
     */
    private SharePopupWindow               sharePop;

    // 在弹出菜单上的点击触发
    OnClickListener                        popBtnOnClickListener;
    /**
     * Same object as getContext(). It is used to launch videos and to open a single Q&A item for
     * result.
     */
    private Context                        mContext;
    /**
     * Created on the first tap on an image that is already on disk. childViewBack hands back
     * presses to it.
     */
    ImageScaleView                         imageScaleView;

    /**
     * Each of the three constructors keeps the context and runs init, so all of them end in the
     * same state.
     */
    public ReadView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Builds the shared menu click handler, the database helper, the download registration, the
     * turn mode, the curl animator, the gesture detector and the handle bitmaps. All of these must
     * exist before the first touch or draw.
     */
    private void init() {
        // setLayerType exists only from API 11, so the call is guarded. The level is parsed from
        // the string SDK field.
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            // 使用软件绘制
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // One handler serves both the selection menu and the marks menu. The ask, note and
        // look_note branches return early. Every other branch falls through to the shared cleanup
        // at the end, which hides the selection and menu, rebuilds the page caches and redraws.
        popBtnOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that the next touch is not treated as a continuation of a
                // handle drag.
                downAction = 0;

                // 如果点击了笔记或者课件问答,跳转笔记成功答疑界面
                if (v.getId() == R.id.ask_btn) {
                    // Asking is allowed only for a bought book. Otherwise the reader is sent to
                    // ReadBuyActivity for result, with the current book id.
                    if (ReadActivity.isBuy) {
                        hidePopView();
                        mReadViewActionListener.askBtnClick();
                    } else {
                        Toast.makeText(getContext(), R.string.please_buy_book, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getContext(), ReadBuyActivity.class);
                        intent.putExtra("bookid", ReadActivity.cruBookId);
                        ((Activity) getContext()).startActivityForResult(intent, 1987);
                    }
                    // Returning skips the shared cleanup, so the selection stays visible and the
                    // caches are not rebuilt.
                    return;
                }

                // 如果点击了笔记或者课件问答,跳转笔记成功答疑界面
                else if (v.getId() == R.id.note_btn) {
                    // The selection is left in place; saveNote later builds its mark from the
                    // current selection through markReadAction.
                    hidePopView();
                    mReadViewActionListener.EditNoteClick(0, "");
                    return;
                }
                // 如果点击了重点或划线标注
                else if (v.getId() == R.id.high_btn) {
                    // Type 3 is stored in the in-memory importants list and in the database. The
                    // shared cleanup then rebuilds the bitmaps so the new mark is drawn.
                    ReadAction readAction = PageWordRect.getInstance().markReadAction(getUid(), 3);
                    readAction.htmlIndex = htmlIndex;
                    readAction.type = 3;
                    ReadActionCruHTML.getInstance().importants.add(readAction);
                    readActionService.insertReadAction(readAction);// 数据库记录

                } else if (v.getId() == R.id.line_btn) {
                    // Same as the highlight branch above, with type 2 kept in the waves list.
                    ReadAction readAction = PageWordRect.getInstance().markReadAction(getUid(), 2);
                    readAction.htmlIndex = htmlIndex;
                    readAction.type = 2;
                    ReadActionCruHTML.getInstance().waves.add(readAction);
                    readActionService.insertReadAction(readAction);// 数据库记录
                }
                // 看课件问答
                else if (v.getId() == R.id.look_faq) {
                    // useUpAction puts the askId in the tag. If the tag is null or the lookup
                    // returns null, only the shared cleanup runs.
                    hideDelView();
                    if (v.getTag() != null) {
                        ArrayList<Faq> list = readActionService.selectfaq((String) v.getTag());
                        if (list != null) {
                            // 如果只有一个问答，直接打开
                            if (list.size() == 1) {
                                Intent intent = new Intent(getContext(), FaqDetailActivity.class);
                                intent.putExtra("faq", list.get(0));
                                getContext().startActivity(intent);
                            }
                            // 否则去问答列表
                            else {
                                mReadViewActionListener.actionFaqBtnClick(list);
                            }
                        }
                    }
                }
                // 笔记
                else if (v.getId() == R.id.look_note) {
                    hideDelView();
                    // The tag holds the noteId set by useUpAction. One note opens in the editor
                    // with operate 1, and any other count goes to the list. Either way the method
                    // returns before the shared cleanup.
                    ArrayList<Note> list = readActionService.selectNoteByOid((String) v.getTag());
                    if (list != null) {
                        // 如果只有一个笔记，直接打开
                        if (list.size() == 1) {
                            mReadViewActionListener.EditNoteClick(1, list.get(0));
                            return;
                        }
                        // 否则去笔记列表
                        else {
                            mReadViewActionListener.actionNoteBtnClick(list);
                        }
                    }
                    return;
                }

                else if (v.getId() == R.id.delete_high) {
                    hideDelView();
                    if (v.getTag() != null) {
                        readActionService.deleteSignByOid((String) v.getTag());// 数据库记录
                    }
                }

                else if (v.getId() == R.id.delete_wave) {
                    hideDelView();
                    if (v.getTag() != null) {
                        readActionService.deleteSignByOid((String) v.getTag());// 数据库记录
                    }
                }

                else if (v.getId() == R.id.del) {
                    hideDelView();
                }

                // Shared cleanup for every branch that did not return above.
                PageWordRect.getInstance().HideDrop();
                hidePopView();
                refreshPageWordRect();
                invalidate();
            }
        };
        readActionService = new ReadDBHelper();// 阅读状况管理类
        // Registers this view so that image downloads queued in useUpAction report back through
        // downLoadReady.
        DownLoadImgTask.getInstanc().setDownLoadReadyListener(this); // 下载图片管理类

        // animVector starts at 0, which means no turn is in progress.
        animType = Preference.getInstance().readModelOfTurnPage();
        animVector = 0;
        mTurnPageAnim = new TurnPageAnim(getContext());
        gd = new GestureDetector(this); // 用来判断你在触摸屏上的手势

        // Both handles are decoded through getBitmapFromResources, so they use the 16-bit format.
        startHandle = getBitmapFromResources(getContext(), R.drawable.btn_read_mark_top); // 选中区域的拖动柄
        endHandle = getBitmapFromResources(getContext(), R.drawable.btn_read_mark_bottom);

    }

    /**
     * RGB_565 stores 2 bytes per pixel, half the memory of ARGB_8888, and keeps no alpha channel.
     */
    public static Bitmap getBitmapFromResources(Context act, int resId) {
        Resources res = act.getResources();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图
        return BitmapFactory.decodeResource(res, resId, opt);
    }

    /**
     * Draws nothing of its own when the section or page at the static indices does not exist.
     * While animVector is non-zero it draws the turn animation. Otherwise it draws the current
     * slot bitmap plus the selection overlay, and returns early without calling super when that
     * bitmap is not in state 1.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (!BookCatalog.SectionHtmlPageexExist(getContext(), htmlIndex, pageIndex)) {
            super.onDraw(canvas);
            return;
        }

        // Both signs take the same path, and drawAnim uses the sign itself.
        if (animVector < 0) {
            drawAnim(canvas, animVector);
        } else if (animVector > 0) {
            drawAnim(canvas, animVector);
        } else {
            if (PageBitmap.getInstance(CODE_OF_CRU_PAGE).stateOfBitmap == 1
                    && PageBitmap.getInstance(CODE_OF_CRU_PAGE).bitmap != null) {
                // The resting bitmap is skipped until computeScroll marks the curl finished, and
                // is never drawn once recycled.
                if (isAnimDone && !PageBitmap.getInstance(CODE_OF_CRU_PAGE).bitmap.isRecycled()) {
                    canvas.drawBitmap(PageBitmap.getInstance(CODE_OF_CRU_PAGE).bitmap, 0, 0, new Paint());
                }
                PageWordRect.getInstance().drawDrop(canvas, startHandle, endHandle);
            } else {
                return;
            }
        }

        super.onDraw(canvas);
    }

    /**
     * 画动画
     * 
     * @param canvas
     * @param animVector
     */
    private void drawAnim(Canvas canvas, int animVector) {
        if (animVector > 0) {// 右滑，前一页
            animVector = animVector - Settings.deviceWidth;
        }
        if (animType == 1) {
            if (back != null && !back.isRecycled()) {
                canvas.drawBitmap(back, 0, 0, new Paint());
            }
            if (font != null && !font.isRecycled()) {
                canvas.drawBitmap(font, animVector, 0, new Paint());
            }
        } else if (animType == 2) {
            mTurnPageAnim.pageDraw(canvas);
        }
    }

    /**
     * The order of checks matters. Swallowed gestures come first, then the distance reset, then
     * selection-handle drags, then interrupting a running curl, then the per-action logic, and
     * finally the gesture detector. Returning false on a down event stops delivery of the rest of
     * that gesture to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A down event clears the flag and then falls through, so a new gesture is handled
        // normally.
        if (eatTouchAction) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                eatTouchAction = false;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                eatTouchAction = false;
            }
        }

        // 按下时重置移动距离
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            xjuli = 0;
            yjuli = 0;
        }
        // 判断有没有以及弹出提示框
        if (event.getAction() == MotionEvent.ACTION_DOWN && PageWordRect.getInstance().DropIsShowing()) {
            // 确定哪个柄被点了
            downAction = PageWordRect.getInstance().downInDrop((int) event.getX(), (int) event.getY());
            // A down event outside both handles dismisses the selection and menu, and returning
            // false gives up the rest of the gesture. A hit on a handle keeps the gesture.
            if (downAction == 0) {// 没有点到
                PageWordRect.getInstance().HideDrop();// 隐藏对话框
                hidePopView();
                this.invalidate();
                return false;
            }
            return true;
        }
        // / 如果哪个柄上了，移动到哪里
        else if (downAction > 0 && (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)) {

            // 要使点到最后一点
            if (downAction != 3) {
                int hx = downAction == 1 ? (int) event.getY() - startHandle.getHeight() / 2 : (int) event.getY()
                        + startHandle.getHeight() / 2;
                // The y passed to moveDrop is shifted by one handle height: down for handle 1 and
                // up for the other handle. For example, with a handle 40 px tall and the finger at
                // y 500, handle 1 moves to 540 and handle 2 moves to 460.
                int addy = downAction == 1 ? startHandle.getHeight() : 0 - startHandle.getHeight();

                PageWordRect.getInstance().moveDrop(downAction, (int) event.getX(), (int) event.getY() + addy);
                this.invalidate();
            }
            // The menu is hidden while the handle moves and shown again, at the new selection, on
            // release.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                hidePopView();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                showPopView();
            }
            return true;
        }
        // 如果是动画进行时用户点了
        else if (event.getAction() == MotionEvent.ACTION_DOWN && animVector != 0) {
            // A touch during a slide or direct turn is rejected. In curl mode, a touch while the
            // current bitmap is in state 1 or 2 stops the scroller. The turn is committed when the
            // scroll was heading to the side matching the drag, as computeScroll would do at its
            // end.
            if (animType != 2) {
                return false;
            }
            if (PageBitmap.getInstance(CODE_OF_CRU_PAGE).stateOfBitmap == 1
                    || PageBitmap.getInstance(CODE_OF_CRU_PAGE).stateOfBitmap == 2) {
                mTurnPageAnim.abortAnimation();
                isAnimDone = true;
                if (animVector > 0 && mTurnPageAnim.mScroller.getFinalX() > 0) {
                    // 左划动画则在动画结束后翻页
                    turnToPre();
                } else if (animVector < 0 && mTurnPageAnim.mScroller.getFinalX() < 0) {
                    turnToNext();
                }
                animVector = 0;
                oldAnimVector = 0;
            }
        }

        // The down position is the origin for every distance and drag vector in this gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 记录DOWN事件的x,y坐标
            downX = (int) event.getX();
            downY = (int) event.getY();
        }
        /*
         * 抬起时 ,如果水平和数字方向的移动超过设置的移动响应范围都是canvas移动，否则选中文字，如果在关键点上则跳到链接
         */
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing a long press ends the gesture here. The detector still sees the up event,
            // but the release is not taken as a tap or a turn.
            if (isLongPress) {
                isLongPress = false;
                gd.onTouchEvent(event);
                return false;
            }

            // A release counts as a tap only when both the x and y travel stayed under the
            // threshold. useUpAction runs only in that case, because the && short-circuits. For
            // example, with density 3 the threshold is 30 px, so a 12 px wobble still counts as a
            // tap. The listener's onclick fires only when useUpAction handled nothing.
            if (animVector == 0) {
                if (((xjuli < moveResponse * Settings.density) && (yjuli < moveResponse * Settings.density))
                        && !useUpAction(PageWordRect.getInstance().touchInActionType(getContext(),
                                (int) event.getX(), (int) event.getY()), (int) event.getY())) {
                    // 如果没有超过移动响应值且没有点在可操作的标识上,则响应点击
                    if (mReadViewActionListener != null) {
                        mReadViewActionListener.onclick();
                    }
                }
            } 
            else if (animType == 1) {
                // The slide mode finishes the turn through repeated handler messages.
                runUnfinishedAnim();
            } 
            else if (animType == 2) {
                // The curl mode hands the release to TurnPageAnim, whose scroller computeScroll
                // then follows to the end.
                mTurnPageAnim.doTouchEvent(this, event, animVector);
            }
            else {
                // Any other mode commits the turn at once. The purchase gate applies when the
                // reader has not bought the book, is on the last page of the section and the
                // following section is not free. For example, with 4 pages and pageIndex 3, 4 - 1
                // <= 3 holds. In that case the listener is told to offer the purchase and the turn
                // is dropped. The same gate recurs in the move handling below.
                if (animVector < 0) {
                    if (!ReadActivity.isBuy
                            && BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 1 <= pageIndex
                            && BookCatalog.getInstance().getAllSection().size() > htmlIndex + 1
                            && !BookCatalog.getInstance().getAllSection().get(htmlIndex + 1).isFree) {
                        mReadViewActionListener.refreshHtmlIndex(true);
                        isAnimDone = true;
                        animVector = 0;
                        oldAnimVector = 0;
                        return false;
                    }
                    turnToNext();
                } else if (animVector > 0) {
                    turnToPre();
                }
                animVector = 0;
                oldAnimVector = 0;
                this.invalidate();
            }
        }
        // 移动时
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves after a long press only extend the selection through the detector, so they
            // must not start a page turn.
            if (isLongPress) {
                return true;
            }
            // Keeps the largest distance of the gesture, not the current one, so a drag that
            // returns to its start is still not a tap.
            xjuli = (int) (xjuli > Math.abs(downX - event.getX()) ? xjuli : Math.abs(downX - event.getX()));// 取较大值
            yjuli = (int) (yjuli > Math.abs(downY - event.getY()) ? yjuli : Math.abs(downY - event.getY()));
            // Mode 0 only tracks the vector. No bitmaps are assigned and nothing is invalidated
            // here.
            if (animType == 0) {
                if (animVector == 0) {
                    // Crossing the threshold to the right starts a backward turn when the previous
                    // slot is in state 1 or 2. State 3 queues the first-page toast after 300 ms,
                    // and removing any pending message first means repeated moves show it only
                    // once.
                    if (event.getX() - downX > moveResponse * Settings.density) {
                        if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 1
                                || PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 2) {
                            animVector = (int) (event.getX() - downX);
                        } else if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 3) {
                            // 提示已是第一页
                            handle.removeMessages(MSG_FIRST_PAGE);
                            handle.sendEmptyMessageDelayed(MSG_FIRST_PAGE, 300);
                            return false;
                        }
                    } else if (event.getX() - downX < -moveResponse * Settings.density) {
                        if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 1
                                || PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 2) {
                            animVector = (int) (event.getX() - downX);
                        } else if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 3) {
                            handle.removeMessages(MSG_LAST_PAGE);
                            handle.sendEmptyMessageDelayed(MSG_LAST_PAGE, 300);
                            return false;
                        }
                    }
                } 
                else if (animVector > 0) {
                    // After the direction is chosen, dragging back past the start pins the vector
                    // at 1 instead of 0. For example, x = downX - 5 gives 1, so the turn stays
                    // active in the same direction.
                    animVector = (int) (event.getX() - downX);
                    if (animVector <= 0) {
                        animVector = 1;
                    }
                } 
                else if (animVector < 0) {
                    animVector = (int) (event.getX() - downX);
                    if (animVector >= 0) {
                        animVector = -1;
                    }
                }
            }
            else if (animType == 2) {
                // Curl mode: the first move past the threshold picks the direction, loads the two
                // bitmaps into TurnPageAnim, fixes the curl corner from that point, and starts
                // following the finger.
                if (animVector == 0) {
                    if (event.getX() - downX > moveResponse * Settings.density) {
                        if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 1
                                || PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 2) {
                            // A previous slot in state 2 is turned to at once without a curl, and
                            // the rest of the gesture is swallowed.
                            if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 2) {
                                turnToPre();
                                invalidate();
                                eatTouchAction = true;
                                return false;
                            }

                            // Backward curl: the previous page is the sheet being turned over the
                            // current page. setBitmaps runs only when both bitmaps exist.
                            font = PageBitmap.getInstance(CODE_OF_PRE_PAGE).bitmap;
                            back = PageBitmap.getInstance(CODE_OF_CRU_PAGE).bitmap;

                            animVector = (int) (event.getX() - downX);

                            if (font != null && back != null) {
                                mTurnPageAnim.setBitmaps(font, back);
                                this.invalidate();
                            }
                            mTurnPageAnim.calcCornerXY(event.getX(), event.getY(), animVector);
                            mTurnPageAnim.doTouchEvent(this, event, animVector);
                        } else if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 3) {
                            // 提示已是第一页
                            handle.removeMessages(MSG_FIRST_PAGE);
                            handle.sendEmptyMessageDelayed(MSG_FIRST_PAGE, 300);
                            return false;
                        }

                    } else if (event.getX() - downX < -moveResponse * Settings.density) {
                        if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 1
                                || PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 2) {

                            // Purchase gate for a forward curl, using the same conditions as the
                            // gate in the release handling.
                            if (!ReadActivity.isBuy
                                    && BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 1 <= pageIndex
                                    && BookCatalog.getInstance().getAllSection().size() > htmlIndex + 1
                                    && !BookCatalog.getInstance().getAllSection().get(htmlIndex + 1).isFree) {
                                mReadViewActionListener.refreshHtmlIndex(true);
                                isAnimDone = true;
                                animVector = 0;
                                oldAnimVector = 0;
                                eatTouchAction = true;
                                return false;
                            }

                            // A next slot in state 2 is turned to at once without a curl, as in
                            // the backward case.
                            if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 2) {
                                turnToNext();
                                invalidate();
                                eatTouchAction = true;
                                return false;
                            }
                            // Forward curl: the current page is turned over the next page.
                            font = PageBitmap.getInstance(CODE_OF_CRU_PAGE).bitmap;
                            back = PageBitmap.getInstance(CODE_OF_NEX_PAGE).bitmap;
                            animVector = (int) (event.getX() - downX);

                            if (font != null && back != null) {
                                mTurnPageAnim.setBitmaps(font, back);
                                this.invalidate();
                            }
                            mTurnPageAnim.calcCornerXY(event.getX(), event.getY(), animVector);
                            mTurnPageAnim.doTouchEvent(this, event, animVector);

                        } else if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 3) {
                            handle.removeMessages(MSG_LAST_PAGE);
                            handle.sendEmptyMessageDelayed(MSG_LAST_PAGE, 300);
                            return false;
                        }
                    }

                } else if (animVector > 0) {
                    // The pinned vector is passed on so the curl keeps its direction while the
                    // finger moves back.
                    animVector = (int) (event.getX() - downX);
                    if (animVector <= 0) {
                        animVector = 1;
                    }
                    mTurnPageAnim.doTouchEvent(this, event, animVector);
                } else if (animVector < 0) {
                    animVector = (int) (event.getX() - downX);
                    if (animVector >= 0) {
                        animVector = -1;
                    }
                    mTurnPageAnim.doTouchEvent(this, event, animVector);
                }

            } else if (animType == 1) {
                // Slide mode: the purchase gate is checked before the next slot's state, then font
                // and back are chosen for the direction just as in curl mode.
                if (animVector == 0) {
                    if (event.getX() - downX > moveResponse * Settings.density) {
                        if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 1
                                || PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 2) {

                            font = PageBitmap.getInstance(CODE_OF_PRE_PAGE).bitmap;
                            back = PageBitmap.getInstance(CODE_OF_CRU_PAGE).bitmap;

                            animVector = (int) (event.getX() - downX);
                        } else if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 3) {
                            // 提示已是第一页
                            handle.removeMessages(MSG_FIRST_PAGE);
                            handle.sendEmptyMessageDelayed(MSG_FIRST_PAGE, 300);
                            return false;
                        }
                    } else if (event.getX() - downX < -moveResponse * Settings.density) {
                        if (!ReadActivity.isBuy
                                && BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 1 <= pageIndex
                                && BookCatalog.getInstance().getAllSection().size() > htmlIndex + 1
                                && !BookCatalog.getInstance().getAllSection().get(htmlIndex + 1).isFree) {
                            mReadViewActionListener.refreshHtmlIndex(true);
                            isAnimDone = true;
                            animVector = 0;
                            oldAnimVector = 0;
                            eatTouchAction = true;
                            return false;
                        }

                        if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 1
                                || PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 2) {

                            font = PageBitmap.getInstance(CODE_OF_CRU_PAGE).bitmap;
                            back = PageBitmap.getInstance(CODE_OF_NEX_PAGE).bitmap;
                            animVector = (int) (event.getX() - downX);

                        } else if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 3) {
                            handle.removeMessages(MSG_LAST_PAGE);
                            handle.sendEmptyMessageDelayed(MSG_LAST_PAGE, 300);
                            return false;
                        }
                    }

                } else if (animVector > 0) {
                    animVector = (int) (event.getX() - downX);
                    if (animVector <= 0) {
                        animVector = 1;
                    }

                } else if (animVector < 0) {
                    animVector = (int) (event.getX() - downX);
                    if (animVector >= 0) {
                        animVector = -1;
                    }
                }

                // Redraws only when the offset changed, which avoids an invalidate on every
                // identical move event.
                if (oldAnimVector != animVector) {
                    oldAnimVector = animVector;
                    ReadView.this.invalidate();
                }

            }
        }
        // Every event that gets this far reaches the detector, which is what lets onLongPress
        // fire.
        gd.onTouchEvent(event);// 截取触屏动作
        return true;
    }

    /**
     * 翻到下一页
     */
    public void turnToNext() {

        // When the next slot is in any state other than 1, the view moves to page 0 of the
        // following section. Otherwise it goes to the next page in the section if there is one,
        // else to the start of the next section if one exists. If neither applies, nothing changes
        // and the listener is not called.
        if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap != 1) {
            cruPageBookMarkPids = "";
            cruHtmlBookMarkPids = null;
            // The section is set before the page because setPageIndex reads htmlIndex to rebuild
            // the caches. clearSectionLabels then acts on the new section.
            setHtmlIndex(htmlIndex + 1);
            setPageIndex(0);
            BookCatalog.getInstance().clearSectionLabels(htmlIndex);// 清除页面的自定义的标签
            mReadViewActionListener.refreshHtmlIndex(false);

        } else {
            // 如果当前html还有下一页
            if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 1 > pageIndex) {
                // For example, with 5 pages and pageIndex 2, the check 4 > 2 holds and the page
                // becomes 3. The section's bookmark list stays, because the section is unchanged.
                cruPageBookMarkPids = "";
                setPageIndex(pageIndex + 1);
                mReadViewActionListener.refreshHtmlIndex(false);
            }
            // 否则使下一个html
            else if (BookCatalog.getInstance().getAllSection().size() - 1 > htmlIndex
                    && BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() > 0) {
                // Reached on the last page of a section, and only when a following section exists
                // and the current one has pages.
                cruPageBookMarkPids = "";
                cruHtmlBookMarkPids = null;
                setHtmlIndex(htmlIndex + 1);
                setPageIndex(0);
                BookCatalog.getInstance().clearSectionLabels(htmlIndex);// 清除页面的自定义的标签
                mReadViewActionListener.refreshHtmlIndex(false);
            }
        }
    }

    /**
     * 翻到上一页
     */
    public void turnToPre() {
        // When the previous slot is in any state other than 1, the view moves to page 0 of the
        // preceding section (clamped at 0 by setHtmlIndex), not to its last page.
        if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap != 1) {
            cruPageBookMarkPids = "";
            cruHtmlBookMarkPids = null;
            setHtmlIndex(htmlIndex - 1);
            setPageIndex(0);
            BookCatalog.getInstance().clearSectionLabels(htmlIndex);
            mReadViewActionListener.refreshHtmlIndex(false);
        } else {
            // Staying inside the section, only the page bookmark cache is cleared.
            if (pageIndex > 0) {
                cruPageBookMarkPids = "";
                setPageIndex(pageIndex - 1);
                mReadViewActionListener.refreshHtmlIndex(false);
            } else if (htmlIndex > 0 &&
            // 当前的index>0,说明前面有页
                    BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() > 0) {
                // getPageReads is read after setHtmlIndex, so it counts the preceding section. For
                // example, 6 pages there give page 5.
                cruPageBookMarkPids = "";
                cruHtmlBookMarkPids = null;
                setHtmlIndex(htmlIndex - 1);
                setPageIndex(BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext()).size() - 1);
                BookCatalog.getInstance().clearSectionLabels(htmlIndex);
                mReadViewActionListener.refreshHtmlIndex(false);
            }
        }
    }

    /**
     * onTouchEvent ignores the detector's return value, so these callbacks that return false have
     * no effect on event delivery.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Starts a selection at the press point only if the finger has not moved past the threshold
     * horizontally; the vertical travel is not checked. It marks the gesture as a long press and
     * shows the menu.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (xjuli < moveResponse * Settings.density) {
            isLongPress = true;
            PageWordRect.getInstance().longTouch((int) e.getX(), (int) e.getY());// 记下当前
            this.invalidate();
            showPopView();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * 隐藏pop
     */
    private void hidePopView() {
        // Detaching from the current parent lets showPopView add the same instance again later.
        if (pop != null && pop.getParent() != null) {
            ((ViewGroup) pop.getParent()).removeView(pop);
        }
    }

    /**
     * 显示pop
     */
    private void showPopView() {
        // 如果对话框已经显示
        if (PageWordRect.getInstance().DropIsShowing()) {

            // The menu sits on a full-size overlay and is positioned through its top and left
            // padding. For example, with density 2 the menu is 570 by 120 px. A selection from y
            // 300 to 360 is shorter than 120, and 300 + 360 < view height 1800 (midpoint in the
            // upper half), so the menu goes below ey plus the handle height. It is centred on x
            // 540 at left 255, or clamped to an edge when it would overflow. A taller selection
            // centres the menu inside it.
            int x = (PageWordRect.getInstance().DropStartX + PageWordRect.getInstance().DropEndX) / 2;// 选中区域的水平中点
            int sy = PageWordRect.getInstance().DropStartY;
            int ey = PageWordRect.getInstance().DropEndY;
            // 如果没有初始化
            if (pop == null) {
                // Listeners are attached once, when the menu is inflated.
                pop = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_popview, null);
                pop.findViewById(R.id.ask_btn).setOnClickListener(popBtnOnClickListener);
                pop.findViewById(R.id.note_btn).setOnClickListener(popBtnOnClickListener);
                pop.findViewById(R.id.high_btn).setOnClickListener(popBtnOnClickListener);
                pop.findViewById(R.id.line_btn).setOnClickListener(popBtnOnClickListener);
            }
            // Adding only when detached avoids adding the same child twice while the menu is
            // already visible.
            if (pop.getParent() == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                int popw = (int) (285 * Settings.density);
                int poph = (int) (60 * Settings.density);
                // 如果选中区域高度小于菜单高度,则在选区下方或上方显示
                if (ey - sy < poph) {
                    // 如果可以在下边显示
                    if (sy + ey < getHeight()) {
                        if (x - popw / 2 < 0)
                            pop.setPadding(0, ey + endHandle.getHeight(), 0, 0);
                        else if (popw / 2 + x > getWidth())
                            pop.setPadding(getWidth() - popw, ey + endHandle.getHeight(), 0, 0);
                        else
                            pop.setPadding(x - popw / 2, ey + endHandle.getHeight(), 0, 0);
                    }
                    // 否则在上边显示
                    else {
                        if (x - popw / 2 < 0)
                            pop.setPadding(0, sy - poph - endHandle.getHeight(), 0, 0);
                        else if (popw / 2 + x > getWidth())
                            pop.setPadding(getWidth() - popw, sy - poph - endHandle.getHeight(), 0, 0);
                        else
                            pop.setPadding(x - popw / 2, sy - poph - endHandle.getHeight(), 0, 0);
                    }
                }
                // 否则在选区中间显示
                else {
                    pop.setPadding(getWidth() / 2 - popw / 2, (ey - sy) / 2 + sy - poph / 2, 0, 0);
                }
                ((ViewGroup) this.getParent()).addView(pop, lp);
            }
        }
    }

    /**
     * 保存笔记内容
     * 
     * @param str
     */
    public void saveNote(String str) {
        // 标注并添加笔记时的标注
        ReadAction action = PageWordRect.getInstance().markReadAction(getUid(), 4);
        // If markReadAction returns null, nothing is saved and the selection stays. Otherwise a
        // type 4 mark carrying the text is stored, and a Note row sharing the mark's oid is
        // inserted. selectNoteByOid can therefore reach the note from a tap on the mark.
        if (action != null) {

            // 1
            action.noteContent = str;
            action.htmlIndex = htmlIndex;
            action.type = 4;
            ReadActionCruHTML.getInstance().notes.add(action);
            readActionService.insertReadAction(action);// 数据库记录

            // 2
            Note noteInfo = new Note();
            // Book, chapter and date come from the mark. Section id and name come from the section
            // at getHtmlIndex, which is never negative.
            noteInfo.setBook_id(action.book_id); // book_id
            noteInfo.setBook_name(BookCatalog.getInstance().name); // bookName
            noteInfo.setChapter_id(action.chapter_id); // chapter_id
            noteInfo.setChapter_name(action.chapter_name); // ChapterName
            noteInfo.setNote_content(str); // note_content
            // Each note gets a fresh random id, so saving the same text twice creates two notes.
            noteInfo.setNote_id(UUID.randomUUID().toString()); // note_id
            noteInfo.setOid(action.oid);// noteInfo.oid
            noteInfo.setSelection_id(BookCatalog.getInstance().getAllSection().get(getHtmlIndex()).id); // selection_id
            noteInfo.setSelection_name(BookCatalog.getInstance().getAllSection().get(getHtmlIndex()).name); // selection_name
            noteInfo.setSubmit_date(action.date);
            readActionService.insertNote(noteInfo);

            // Hides the selection and rebuilds the caches so the new note mark is drawn.
            PageWordRect.getInstance().HideDrop();
            refreshPageWordRect();
            this.invalidate();
        }
    }

    /**
     * 根据点击类型执行相关操作(有些跳转,有些保存)
     */
    private boolean useUpAction(Map<Integer, Object> actionType, int addy) {
        // Interprets the map that PageWordRect.touchInActionType returns for the tap point. The
        // first match wins, in this order: an image, an exam paper, a question, a video, then
        // notes, Q&A items, highlights and underlines. Returns true when something was handled,
        // which stops onTouchEvent from calling the listener's onclick. addy is the tap's y.
        boolean result = false;

        // Each key is read with instanceof, so a missing key or a value of another type gives null
        // or an empty string.
        ImgLabel imgLabel = actionType.get(5) instanceof ImgLabel ? (ImgLabel) actionType
                .get(5) : null;
        String questionID = actionType.get(7) instanceof String ? (String) actionType
                .get(7) : "";
        String paperID = actionType.get(6) instanceof String ? (String) actionType
                .get(6) : "";

        VideoLabel videoLabel = actionType.get(9) instanceof VideoLabel ? (VideoLabel) actionType
                .get(9) : null;

        String askId = actionType.get(8) instanceof String ? (String) actionType
                .get(8) : "";
        String noteId = actionType.get(4) instanceof String ? (String) actionType
                .get(4) : "";
        String chaoyue = actionType.get(3) instanceof String ? (String) actionType
                .get(3) : "";
        String sanxian = actionType.get(2) instanceof String ? (String) actionType
                .get(2) : "";

        // Only sources longer than 3 characters are used. For example, a labelSrc of
        // "../img/a.png" gives root/bookId/img/a.png through substring(2) here, and the same file
        // through replace in the download target below. The root is the bought or free path
        // depending on isBuy.
        if (imgLabel != null && StringUtil.isNotNull(imgLabel.labelSrc) && imgLabel.labelSrc.length() > 3) {

            if (imgLabel.fileExists) { // 图片存在,
                String imgPath = (ReadActivity.isBuy ? ReadActivity.path : ReadActivity.freePath) + "/"
                        + ReadActivity.cruBookId
                        + imgLabel.labelSrc.substring(2);
                if (imageScaleView == null) {
                    imageScaleView = new ImageScaleView(getContext(), this);
                }
                imageScaleView.showImage(imgPath);
            } else {
                if (NetUtil.detectAvailable(getContext())) {
                    Toast.makeText(getContext(), "图片获取中...", Toast.LENGTH_SHORT).show();
                    // The task id has the form "htmlIndex-labelId", the same form downLoadReady
                    // compares against each slot's label range to decide which page to redraw.
                    String taskId = htmlIndex + "-" + imgLabel.labelId;
                    String source = imgLabel.HtmlSrc + imgLabel.labelSrc.replace("../", "");
                    String target = (ReadActivity.isBuy ? ReadActivity.path : ReadActivity.freePath) + "/"
                            + ReadActivity.cruBookId + "/"
                            + imgLabel.labelSrc.replace("../", "");
                    DownLoadImgTask.getInstanc().addTask(taskId, source, target);
                } else {
                    Toast.makeText(getContext(), "亲，请检查您的网络！", Toast.LENGTH_SHORT).show();
                }
            }

            // The tap counts as handled whether the image is shown, queued for download or refused
            // because there is no network.
            result = true;
        }

        // start 点击试卷标识，打开考试页面
        else if (StringUtil.isNotNull(paperID)) {
            Intent intent = new Intent(getContext(), ExamPagerActivity.class);
            intent.putExtra("chapterID", BookCatalog.getInstance().getAllSection().get(htmlIndex).chapterId);
            String sectionId = BookCatalog.getInstance().getAllSection().get(htmlIndex).id;
            // The section id is sent as blank when it is empty or equal to the chapter id.
            if (!StringUtil.isNotNull(sectionId)
                    || sectionId.equals(BookCatalog.getInstance().getAllSection().get(htmlIndex).chapterId)) {
                sectionId = "";
            }
            intent.putExtra("sectionID", sectionId);
            intent.putExtra("paperID", paperID);
            intent.putExtra("subjectName", BookCatalog.getInstance().getAllSection().get(htmlIndex).ChapterName);
            intent.putExtra("ebookID", ReadActivity.cruBookId);
            intent.putExtra("sectionName", BookCatalog.getInstance().getAllSection().get(htmlIndex).name);
            intent.putExtra("source_type", 11);
            ((Activity) getContext()).startActivityForResult(intent, 1987);
            result = true;
        }
        // start 点击习题标识，打开考试页面
        else if (StringUtil.isNotNull(questionID)) {

            // Same launch as the paper branch above, but it passes questionID instead of paperID.
            Intent intent = new Intent(getContext(), ExamPagerActivity.class);
            intent.putExtra("chapterID", BookCatalog.getInstance().getAllSection().get(htmlIndex).chapterId);
            String sectionId = BookCatalog.getInstance().getAllSection().get(htmlIndex).id;
            if (!StringUtil.isNotNull(sectionId)
                    || sectionId.equals(BookCatalog.getInstance().getAllSection().get(htmlIndex).chapterId)) {
                sectionId = "";
            }
            intent.putExtra("sectionID", sectionId);
            intent.putExtra("questionID", questionID);
            intent.putExtra("subjectName", BookCatalog.getInstance().getAllSection().get(htmlIndex).ChapterName);
            intent.putExtra("ebookID", ReadActivity.cruBookId);
            intent.putExtra("sectionName", BookCatalog.getInstance().getAllSection().get(htmlIndex).name);
            intent.putExtra("source_type", 11);
            ((Activity) getContext()).startActivityForResult(intent, 1987);
            result = true;
        }
        // start 点击视频标识，打开相应的视频
        else if (videoLabel != null) {
            // The video label is handed to LaunchOhterAppService, which does the launching.
            LaunchOhterAppService launchOhterAppService = new LaunchOhterAppService(mContext);
            launchOhterAppService.launchOhterApp(videoLabel);
            result = true;
        }
        // start 笔记
        else if (StringUtil.isNotNull(noteId) || StringUtil.isNotNull(chaoyue) || StringUtil.isNotNull(sanxian)
                || StringUtil.isNotNull(askId)) {

            // 如果只有笔记标识存在
            if (StringUtil.isNotNull(noteId) && !StringUtil.isNotNull(chaoyue) && !StringUtil.isNotNull(sanxian)
                    && !StringUtil.isNotNull(askId)) {
                // Only a note mark is present: one note opens in the editor, and any other count
                // opens the note list.
                ArrayList<Note> list = readActionService.selectNoteByOid(noteId);
                if (list != null) {
                    // 如果只有一个笔记，直接打开
                    if (list.size() == 1) {
                        mReadViewActionListener.EditNoteClick(1, list.get(0));
                    }
                    // 否则去笔记列表
                    else {
                        mReadViewActionListener.actionNoteBtnClick(list);
                    }
                }
                result = true;

            }
            // 如果只有问答标识存在
            else if (StringUtil.isNotNull(askId) && !StringUtil.isNotNull(chaoyue) && !StringUtil.isNotNull(sanxian)
                    && !StringUtil.isNotNull(noteId)) {
                // Only a Q&A mark is present: one item opens FaqDetailActivity for result, and any
                // other count opens the list.
                ArrayList<Faq> list = readActionService.selectfaq(askId);
                if (list != null) {
                    // 如果只有一个问答，直接打开
                    if (list.size() == 1) {
                        Intent intent = new Intent(getContext(), FaqDetailActivity.class);
                        intent.putExtra("faq", list.get(0));
                        ((Activity) mContext).startActivityForResult(intent, 1987);
                    }
                    // 否则去问答列表
                    else {
                        mReadViewActionListener.actionFaqBtnClick(list);
                    }
                }
                result = true;

            } else {
                // Any other mix, including a highlight or underline alone, opens the marks menu.
                // Every item is hidden first and then shown, with its id as tag, for each mark
                // that is present.
                if (delText == null) {
                    delText = (LinearLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.view_delview, null);
                }
                LinearLayout look_note = (LinearLayout) delText.findViewById(R.id.look_note);
                TextView look_faq = (TextView) delText.findViewById(R.id.look_faq);
                LinearLayout delete_high = (LinearLayout) delText.findViewById(R.id.delete_high);
                LinearLayout delete_wave = (LinearLayout) delText.findViewById(R.id.delete_wave);

                View look_note_line = delText.findViewById(R.id.look_note_line);
                View delete_high_line = delText.findViewById(R.id.delete_high_line);
                View delete_wave_line = delText.findViewById(R.id.delete_wave_line);

                // 默认全显示
                look_note_line.setVisibility(View.VISIBLE);
                delete_high_line.setVisibility(View.VISIBLE);
                delete_wave_line.setVisibility(View.VISIBLE);

                look_note.setVisibility(View.GONE);
                look_faq.setVisibility(View.GONE);
                delete_high.setVisibility(View.GONE);
                delete_wave.setVisibility(View.GONE);

                // Listeners are set on every call. The delete items rely on their tags, which are
                // set below.
                look_note.setOnClickListener(popBtnOnClickListener);
                look_faq.setOnClickListener(popBtnOnClickListener);
                delete_high.setOnClickListener(popBtnOnClickListener);
                delete_wave.setOnClickListener(popBtnOnClickListener);
                delText.setOnClickListener(popBtnOnClickListener);
                // The menu is detached first because adding a view that already has a parent
                // throws IllegalStateException.
                if (delText.getParent() != null) {
                    ((ViewGroup) delText.getParent()).removeView(delText);
                }

                // Track which earlier items are visible, for the divider rule.
                boolean isLookFaqfBury = false;
                boolean isLookNoteBury = false;
                boolean isDeleteHighBury = false;

                // 如果问答出现
                if (StringUtil.isNotNull(askId)) {
                    look_faq.setVisibility(View.VISIBLE);
                    look_faq.setTag(askId);
                    isLookFaqfBury = true;
                }
                // 笔记存在
                if (StringUtil.isNotNull(noteId)) {
                    look_note.setVisibility(View.VISIBLE);
                    look_note.setTag(noteId);
                    isLookNoteBury = true;

                    if (!isLookFaqfBury) {
                        look_note_line.setVisibility(View.GONE);
                    }

                }
                // 如果重点标注存在
                if (StringUtil.isNotNull(chaoyue)) {
                    delete_high.setVisibility(View.VISIBLE);
                    delete_high.setTag(chaoyue);
                    isDeleteHighBury = true;
                    if (!isLookFaqfBury && !isLookNoteBury) {
                        delete_high_line.setVisibility(View.GONE);
                    }
                }
                // 如果划线标注存在
                if (StringUtil.isNotNull(sanxian)) {
                    delete_wave.setVisibility(View.VISIBLE);
                    delete_wave.setTag(sanxian);
                    if (!isLookFaqfBury && !isLookNoteBury && !isDeleteHighBury) {
                        delete_wave_line.setVisibility(View.GONE);
                    }
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT);
                // The menu's top padding is the tap's y, so it appears at the height that was
                // tapped.
                delText.setPadding(0, addy, 0, 0);
                ((ViewGroup) this.getParent()).addView(delText, lp);
                result = true;
            }

        }

        return result;
    }

    // 隐藏删除框
    public void hideDelView() {
        ((ViewGroup) this.getParent()).removeView(delText);
    }

    // / 释放资源，在activty的destroy中调用
    public void onDestroy() {
        // The share popup is closed, the reading position saved, the handle bitmaps recycled and
        // nulled, and the shared page caches and download queue cleared.
        if (sharePop != null && sharePop.isShowing()) {
            sharePop.dismiss();
        }
        recordReadPosition();
        if (startHandle != null) {
            startHandle.recycle();
            startHandle = null;
        }
        if (endHandle != null) {
            endHandle.recycle();
            endHandle = null;
        }
        PageWordRect.clearAllData();
        PageBitmap.recyleAll();
        DownLoadImgTask.getInstanc().clear();
    }

    /**
     * 在activty的onstop中调用,回收位置图片
     */
    public void onstop() {
        // The page bitmaps are freed on stop unless noNeedRecyle is set. onActivityResume clears
        // that flag again, so it lasts for a single stop.
        if (!ReadView.noNeedRecyle) {
            Logger.d("ReadView", "-------  onstop  ------");
            PageBitmap.recyleAll();
        }
    }

    /**
     * 在activity的paused中调用
     */
    public void onActivityPaused() {
    }

    /**
     * activity的onResume中调用
     */
    public void onActivityResume() {
        noNeedRecyle = false;
    }

    /**
     * Must be called before any page turn or menu action, since those paths call the listener
     * without checking it.
     */
    public void setReadViewActionListener(ReadViewActionListener readViewActionListener) {
        this.mReadViewActionListener = readViewActionListener;
    }

    /**
     * 记录阅读位置
     */
    public void recordReadPosition() {

        // The position is saved only when both indices are valid for the loaded catalogue. The
        // record stores the page's starting label index as a string and the progress text.
        if (htmlIndex < 0 || pageIndex < 0 || BookCatalog.getInstance().getAllSection() == null) {
            return;
        }

        if (BookCatalog.getInstance().getAllSection().size() <= htmlIndex
                || BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads == null
                || BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() <= pageIndex) {
            return;
        }

        String progressStr = BookCatalog.getInstance().getProgress(getContext(), htmlIndex, pageIndex);
        readActionService.insertPositionRecord(getUid(), ReadActivity.cruBookId, htmlIndex, ""
                + BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex).BasicLabelsIndex,
                progressStr);// 数据库记录
    }

    /**
     * 设置书签
     */
    public void setBookMark() {
        // Toggles the bookmark. If hasBookMark found entries for this page they are deleted.
        // Otherwise a bookmark is created whose preview is the text from the first non-blank text
        // label at or after the page start, beginning at the page's text offset. For example, with
        // content of length 200 and offset 30 the preview is characters 30 to 79. Labels of type 1
        // or 2 get a fixed placeholder text.
        List<PageRead> pageReads = null;
        List<BasicLabel> cruLabels = null;
        try {
            pageReads = BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext());
            cruLabels = BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Nothing happens when the section has no pages or labels, or when pageIndex is out of
        // range.
        if (pageReads == null || pageReads.size() == 0 || cruLabels == null || cruLabels.size() == 0 || pageIndex < 0
                || pageIndex >= pageReads.size()) {
            return;// 如果当前页没有标签则不做处理
        }

        if (StringUtil.isNotNull(cruPageBookMarkPids)) {
            // 数据库操作
            readActionService.deleteBookMarkByPid(getUid(), ReadActivity.cruBookId, htmlIndex, cruPageBookMarkPids); // 删除书签
            cruPageBookMarkPids = "";
            cruHtmlBookMarkPids = null;
            return;
        }

        int cruBasicLabelsIndex = BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads
                .get(pageIndex).BasicLabelsIndex;
        int cruTextlength = BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads
                .get(pageIndex).textIndex;

        Bookmark bookmark = new Bookmark();
        bookmark.setBookId(ReadActivity.cruBookId);
        bookmark.setProgressStr(BookCatalog.getInstance().getProgress(getContext(), htmlIndex, pageIndex));

        // i outlives the loop. When no label qualified, it equals the list size and the saved pid
        // falls back to the page's starting label.
        int i = cruBasicLabelsIndex;
        for (; i < BookCatalog.getInstance().getAllSection().get(htmlIndex).cruLabels.size(); i++) {
            if (BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i).type == 0) {
                if (StringUtil.isNotNull(((TextLabel) BookCatalog.getInstance().getAllSection().get(htmlIndex)
                        .getCruLabels(getContext()).get(i)).content.trim())) {

                    String str = ((TextLabel) BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext())
                            .get(i)).content;
                    if (str.length() > cruTextlength + 50) {
                        str = str.substring(cruTextlength, cruTextlength + 50);
                    } else {
                        str = str.substring(cruTextlength, str.length());
                    }
                    bookmark.setContent(str);
                    break;
                }
            } else if (BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i).type == 1) {
                bookmark.setContent("图片");
                break;
            } else if (BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i).type == 2) {
                bookmark.setContent("表格");
                break;
            }
        }
        // Bookmark times are stored to the minute.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        bookmark.setDate(formatter.format(new Date()));// time
        // Stored as "labelId:textOffset", which hasBookMark splits on ':' to find the page a
        // bookmark belongs to.
        bookmark.setPidAndOffset(BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i < cruLabels.size() ? i : cruBasicLabelsIndex).labelId
                + ":" + cruTextlength);
        bookmark.setSectionIndex(htmlIndex);
        bookmark.setUid(getUid());
        // 数据库操作
        readActionService.insertBookMark(bookmark);
        // Forces the next hasBookMark to reload the section's entries, including the new one.
        cruHtmlBookMarkPids = null;
    }

    /**
     * 判断当前页是否有书签
     * 
     * @return
     */
    public boolean hasBookMark() {
        // A bookmark belongs to the page when its position is at or after the page start and
        // before the next page start. Positions are compared first by label id through
        // ReadActionCruHTML.compareTo, then by text offset when the label ids are equal. The last
        // page of a section has no upper bound. For example, if the page starts at "p5" offset 120
        // and the next page at "p7" offset 0, assuming compareTo orders p5 before p7, "p5:130"
        // matches and "p7:0" does not.
        List<PageRead> pageReads = null;
        List<BasicLabel> cruLabels = null;
        try {
            pageReads = BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext());
            cruLabels = BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (pageReads == null || pageReads.size() == 0 || cruLabels == null || cruLabels.size() == 0 || pageIndex < 0
                || pageIndex >= pageReads.size()) {
            return false;// 如果当前页没有标签则不做处理
        }

        // 如果之前曾被调用过,直接返回之前的结果
        if (StringUtil.isNotNull(cruPageBookMarkPids)) {
            return true;
        }

        // 数据库操作,得到所有的书签记录
        if (cruHtmlBookMarkPids == null) {
            getBookMarkPids();
        }

        int cruBasicLabelsIndex = BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads
                .get(pageIndex).BasicLabelsIndex;

        // -1 marks the last page of the section, which has no upper bound.
        int nextcruBasicLabelsIndex = -1;
        if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() > pageIndex + 1) {
            nextcruBasicLabelsIndex = BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads
                    .get(pageIndex + 1).BasicLabelsIndex;
        }

        for (String pidAndOffset : cruHtmlBookMarkPids) {
            try {
                // An entry without ':' or with a non-numeric offset throws, and the catch below
                // skips it.
                String pid = pidAndOffset.split(":")[0];
                int textIndex = Integer.parseInt(pidAndOffset.split(":")[1]);// textIndex

                // 如果与当前页起始标签的labelid相同,比较两个textIndex的大小
                if (ReadActionCruHTML.compareTo(
                        pid,
                        BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(cruBasicLabelsIndex).labelId) == 0) {

                    if (textIndex >= BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads
                            .get(pageIndex).textIndex) {
                        if (nextcruBasicLabelsIndex == -1) {
                            cruPageBookMarkPids += pidAndOffset + ";"; // 书签可用
                        } else if (ReadActionCruHTML.compareTo(
                                pid,
                                BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext())
                                        .get(nextcruBasicLabelsIndex).labelId) < 0) {
                            cruPageBookMarkPids += pidAndOffset + ";"; // 书签可用
                        } else if (ReadActionCruHTML.compareTo(
                                pid,
                                BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext())
                                        .get(nextcruBasicLabelsIndex).labelId) == 0
                                && textIndex < BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads
                                        .get(pageIndex + 1).textIndex) {
                            cruPageBookMarkPids += pidAndOffset + ";"; // 书签可用
                        }
                    }
                }
                // 否则书签的labelid在当前页起始标签之后时,判断是否在下一页之前
                else if (ReadActionCruHTML.compareTo(
                        pid,
                        BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(cruBasicLabelsIndex).labelId) > 0) {
                    if (nextcruBasicLabelsIndex == -1) {
                        cruPageBookMarkPids += pidAndOffset + ";"; // 书签可用
                    } else if (ReadActionCruHTML.compareTo(
                            pid,
                            BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext())
                                    .get(nextcruBasicLabelsIndex).labelId) < 0) {
                        cruPageBookMarkPids += pidAndOffset + ";"; // 书签可用
                    } else if (ReadActionCruHTML.compareTo(
                            pid,
                            BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext())
                                    .get(nextcruBasicLabelsIndex).labelId) == 0
                            && textIndex < BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads
                                    .get(pageIndex + 1).textIndex) {
                        cruPageBookMarkPids += pidAndOffset + ";"; // 书签可用
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }

        }

        return StringUtil.isNotNull(cruPageBookMarkPids);
    }

    /**
     * Loads all bookmark entries of the current section for the current user and book.
     */
    public void getBookMarkPids() {
        cruHtmlBookMarkPids = readActionService.selectBookmarkPids(getUid(), ReadActivity.cruBookId, htmlIndex);
    }

    /**
     * Negative values are clamped to 0. The static field is shared by every ReadView instance.
     */
    public void setHtmlIndex(int i) {
        if (htmlIndex != i) {
            htmlIndex = i < 0 ? 0 : i;// 防止为负数
        }
    }

    /**
     * A negative index is repaired to 0 here as well, so callers never see one.
     */
    public static int getHtmlIndex() {
        if (htmlIndex < 0) {// 防止为负数
            htmlIndex = 0;
        }
        return htmlIndex;
    }

    /**
     * Sets the page and realigns the three neighbour caches. The ReadActionCruHTML mark lists copy
     * the current section's list, except at a section boundary, where the previous or next slot
     * loads the adjacent section. The PageBitmap and PageWordRect slots are compared with where
     * each one points now, which detects a one- or two-page move and reuses a rendered bitmap. Any
     * exception is printed, and the caches may then be partly updated.
     */
    public void setPageIndex(int i) {

        try {
            // Does nothing while the activity is finishing. This assumes the view's context is an
            // Activity.
            if (((Activity) this.getContext()).isFinishing()) {
                return;
            }

            pageIndex = i < 0 ? 0 : i;// 防止为负数
            if (htmlIndex >= 0 && pageIndex >= 0) {
                // 重置ActionCrtHTML
                ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE).setHtmlIndex(getUid(), getHtmlIndex());
                // Page 0 means the previous page lies in the preceding section. The last page
                // means the next page lies in the following section.
                if (pageIndex == 0) {
                    ReadActionCruHTML.getInstance(CODE_OF_PRE_PAGE).setHtmlIndex(getUid(), getHtmlIndex() - 1);
                } else {
                    ReadActionCruHTML.getInstance(CODE_OF_PRE_PAGE).copy(ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE));
                }
                if (pageIndex == BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext()).size() - 1) {
                    ReadActionCruHTML.getInstance(CODE_OF_NEX_PAGE).setHtmlIndex(getUid(), getHtmlIndex() + 1);
                } else {
                    ReadActionCruHTML.getInstance(CODE_OF_NEX_PAGE).copy(ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE));
                }

                // 重新计算各页的bitmap
                PageBitmap pre = PageBitmap.getInstance(CODE_OF_PRE_PAGE);
                PageBitmap cru = PageBitmap.getInstance(CODE_OF_CRU_PAGE);
                PageBitmap nex = PageBitmap.getInstance(CODE_OF_NEX_PAGE);

                // 前一页刚刚进行了翻页
                if (pre.htmlIndex == htmlIndex && pre.pageIndex == pageIndex) {
                    PageWordRect.setValue(CODE_OF_NEX_PAGE, PageWordRect.getInstance(CODE_OF_CRU_PAGE));
                    PageWordRect.setValue(CODE_OF_CRU_PAGE, PageWordRect.getInstance(CODE_OF_PRE_PAGE));
                    PageWordRect.newInstance(CODE_OF_PRE_PAGE);

                    nex.recyle();
                    nex.setIndex(getContext(), htmlIndex, pageIndex, (cru.stateOfBitmap == 1) ? cru.bitmap
                            : null);
                    cru.setIndex(getContext(), htmlIndex, pageIndex, (pre.stateOfBitmap == 1) ? pre.bitmap
                            : null);
                    pre.setIndex(getContext(), htmlIndex, pageIndex, null);
                }
                // 当前页刚刚进行划屏而页页未翻
                else if (cru.htmlIndex == htmlIndex && cru.pageIndex == pageIndex) {
                    PageWordRect.clearAllData();
                    pre.recyle();
                    cru.recyle();
                    nex.recyle();
                    pre.setIndex(getContext(), htmlIndex, pageIndex, null);
                    cru.setIndex(getContext(), htmlIndex, pageIndex, null);
                    nex.setIndex(getContext(), htmlIndex, pageIndex, null);
                }
                // 后一页刚刚进行过翻页
                else if (nex.htmlIndex == htmlIndex && nex.pageIndex == pageIndex) {
                    PageWordRect.setValue(CODE_OF_PRE_PAGE, PageWordRect.getInstance(CODE_OF_CRU_PAGE));
                    PageWordRect.setValue(CODE_OF_CRU_PAGE, PageWordRect.getInstance(CODE_OF_NEX_PAGE));
                    PageWordRect.newInstance(CODE_OF_NEX_PAGE);

                    pre.recyle();
                    pre.setIndex(getContext(), htmlIndex, pageIndex, (cru.stateOfBitmap == 1) ? cru.bitmap
                            : null);
                    cru.setIndex(getContext(), htmlIndex, pageIndex, (nex.stateOfBitmap == 1) ? nex.bitmap
                            : null);
                    nex.setIndex(getContext(), htmlIndex, pageIndex, null);
                }
                // 后一页刚刚进行了划屏而页页未翻
                else if (nex.htmlIndex == htmlIndex && nex.pageIndex == pageIndex - 1 && pageIndex >= 1) {
                    PageWordRect.setValue(CODE_OF_PRE_PAGE, PageWordRect.getInstance(CODE_OF_NEX_PAGE));
                    PageWordRect.newInstance(CODE_OF_CRU_PAGE);
                    PageWordRect.newInstance(CODE_OF_NEX_PAGE);

                    pre.recyle();
                    cru.recyle();
                    pre.setIndex(getContext(), htmlIndex, pageIndex, (nex.stateOfBitmap == 1) ? nex.bitmap
                            : null);
                    cru.setIndex(getContext(), htmlIndex, pageIndex, null);
                    nex.setIndex(getContext(), htmlIndex, pageIndex, null);
                }
                // 前一页刚刚进行了划屏而页页未翻
                else if (pre.htmlIndex == htmlIndex && pre.pageIndex == pageIndex + 1) {
                    PageWordRect.setValue(CODE_OF_NEX_PAGE, PageWordRect.getInstance(CODE_OF_PRE_PAGE));
                    PageWordRect.newInstance(CODE_OF_PRE_PAGE);
                    PageWordRect.newInstance(CODE_OF_CRU_PAGE);

                    nex.recyle();
                    cru.recyle();
                    nex.setIndex(getContext(), htmlIndex, pageIndex, (pre.stateOfBitmap == 1) ? pre.bitmap
                            : null);
                    pre.setIndex(getContext(), htmlIndex, pageIndex, null);
                    cru.setIndex(getContext(), htmlIndex, pageIndex, null);
                }

                // 页面经过跳页
                else {
                    PageWordRect.clearAllData();
                    pre.recyle();
                    cru.recyle();
                    nex.recyle();

                    pre.setIndex(getContext(), htmlIndex, pageIndex, null);
                    cru.setIndex(getContext(), htmlIndex, pageIndex, null);
                    nex.setIndex(getContext(), htmlIndex, pageIndex, null);
                }
            }
            // 索引无效时清空当前PageWordRect和PageBitmap
            else {
                PageWordRect.clearAllData();
                PageBitmap.getInstance(CODE_OF_PRE_PAGE).recyle();
                PageBitmap.getInstance(CODE_OF_CRU_PAGE).recyle();
                PageBitmap.getInstance(CODE_OF_NEX_PAGE).recyle();

                PageBitmap.getInstance(CODE_OF_PRE_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null);
                PageBitmap.getInstance(CODE_OF_CRU_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null);
                PageBitmap.getInstance(CODE_OF_NEX_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前页在section中的页数
     */
    public static int getPageIndex() {
        return pageIndex;
    }

    /**
     * 重新设置
     */

    public void refreshPageWordRect() {
        // Drops every bitmap and word rect and reloads the current section's marks. The previous
        // and next mark lists copy the current one unless that neighbour lies in another section,
        // in which case they keep their own lists. All three bitmap slots are then pointed at the
        // current position again.
        PageBitmap.recyleAll();
        PageWordRect.clearAllData();

        ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE).refresh(getUid());
        if (pageIndex != 0 || getHtmlIndex() <= 0) {
            ReadActionCruHTML.getInstance(CODE_OF_PRE_PAGE).copy(ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE));
        }
        if (pageIndex != BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext()).size() - 1
                || getHtmlIndex() >= BookCatalog.getInstance().getAllSection().size() - 1) {
            ReadActionCruHTML.getInstance(CODE_OF_NEX_PAGE).copy(
                    ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE));
        }

        PageBitmap.getInstance(CODE_OF_CRU_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null);
        PageBitmap.getInstance(CODE_OF_PRE_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null);
        PageBitmap.getInstance(CODE_OF_NEX_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null);
    }

    /***
     * 处理未完成的动画效果
     */

    public void runUnfinishedAnim() {
        // Completes a slide turn in steps of one eighth of the width, one handler message per
        // step. For example, with width 1080 the step is 135, so a drag of 300 goes to 435, 570,
        // 705, 840 and 975, snaps to 1080, and then turns the page. Every slide release is
        // completed, however short the drag.
        int astype = Settings.deviceWidth / 8;
        if (animVector > 0 && animVector < Settings.deviceWidth - astype) {
            animVector = animVector + astype;// 如果移动距离大于deviceWidth，则滑动完成
        } else if (animVector < 0 && animVector > astype - Settings.deviceWidth) {
            animVector = animVector - astype;
        } else if (animVector >= Settings.deviceWidth - astype && animVector < Settings.deviceWidth) {
            animVector = Settings.deviceWidth;
        } else if (animVector <= astype - Settings.deviceWidth && animVector > -Settings.deviceWidth) {
            animVector = -Settings.deviceWidth;
        } else {
            // The final step cancels pending messages, commits the turn in the drag's direction,
            // and drops the bitmap references.
            handle.removeMessages(ReadView.MSG_ANIM_RUN);

            if (animVector > 0) {// 左划动画则在动画结束后翻页
                turnToPre();
            } else {
                turnToNext();
            }
            animVector = 0;
            oldAnimVector = 0;
            this.invalidate();
            font = null;
            back = null;
            return;
        }
        this.invalidate();
        handle.removeMessages(ReadView.MSG_ANIM_RUN);
        handle.sendEmptyMessage(ReadView.MSG_ANIM_RUN);
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the view.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ANIM_RUN) {
                runUnfinishedAnim();
            } else if (msg.what == MSG_FIRST_PAGE) {
                Toast.makeText(getContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
            } else if (msg.what == MSG_LAST_PAGE) {
                // The share popup is opened only if one is not already showing.
                if (sharePop == null || !sharePop.isShowing()) {
                    sharePop = new SharePopupWindow(getContext());
                    sharePop.showAtLocation(ReadView.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        }
    };

    /**
     * The view system calls this while drawing. It follows the curl scroller and stops it once
     * close to the target: within moveResponse * density of a negative final X, or within 1 px of
     * a positive one. For example, with density 2 and a final X of -1080, it stops at -1060 or
     * beyond. At that point it commits the turn that matches both the drag sign and the scroll
     * side.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // 先判断mScroller滚动是否完成
        if (mTurnPageAnim.mScroller.computeScrollOffset()) {
            if ((mTurnPageAnim.mScroller.getFinalX() < 0 && mTurnPageAnim.mScroller.getFinalX() + moveResponse
                    * Settings.density >= mTurnPageAnim.mScroller.getCurrX())
                    || (mTurnPageAnim.mScroller.getFinalX() > 0 && mTurnPageAnim.mScroller.getFinalX() - 1 <= mTurnPageAnim.mScroller
                            .getCurrX())) {
                mTurnPageAnim.mScroller.abortAnimation();
                isAnimDone = true;
                if (animVector > 0 && mTurnPageAnim.mScroller.getFinalX() > 0) {// 左划动画则在动画结束后翻页
                    turnToPre();
                } else if (animVector < 0 && mTurnPageAnim.mScroller.getFinalX() < 0) {
                    turnToNext();
                }
                animVector = 0;
                oldAnimVector = 0;
                postInvalidate();
            } else {
                // While scrolling, the scroller's point becomes the curl's touch point and another
                // frame is posted.
                isAnimDone = false;
                float x = mTurnPageAnim.mScroller.getCurrX();
                float y = mTurnPageAnim.mScroller.getCurrY() + 0.01f;
                mTurnPageAnim.mTouch.x = x;
                mTurnPageAnim.mTouch.y = y;
                postInvalidate();
            }
        } else {
            // When the scroller is idle, the animation is marked done once.
            if (isAnimDone) {
                return;
            } else {
                isAnimDone = true;
            }
        }
    }

    public void setAnimType(int type) {
        animType = type;// 置换动画类型
    }

    /**
     * Returns false when a back press was used here to close the share popup. Otherwise it returns
     * the image viewer's answer, or true when no viewer exists.
     */
    public boolean childViewBack() {
        boolean haveViewActing = true;
        if (imageScaleView != null) {
            haveViewActing = imageScaleView.childViewBack();
        }
        if (sharePop != null && sharePop.isShowing()) {
            sharePop.dismiss();
            haveViewActing = false;
        }
        return haveViewActing;
    }

    private String getUid() {
        return PageExtra.getUid();
    }

    // ReadViewActionListtener
    public interface ReadViewActionListener {
        /**
         * true asks the host to handle the purchase gate. false follows every completed page
         * change.
         */
        public void refreshHtmlIndex(boolean toBuy);

        /**
         * The view passes operate 1 with an existing note to open it. From the selection menu it
         * uses the String overload with 0 and an empty oid for a new note.
         */
        public void EditNoteClick(int operate, Note note);

        public void EditNoteClick(int operate, String oid);

        public void askBtnClick();

        public void onclick();

        public void actionFaqBtnClick(ArrayList<Faq> list);

        public void actionNoteBtnClick(ArrayList<Note> list);

    }

    @Override
    public void downLoadReady(final boolean successed, final String taskId) {
        // Posted so that the cache refresh and the toast run on the UI thread. On success, the
        // download's "htmlIndex-labelId" task id is compared with the label range of each slot,
        // and only the slot whose range contains it is re-rendered. If any lookup throws, the ids
        // stay null and no slot is refreshed.
        post(new Runnable() {
            @Override
            public void run() {
                if (successed) {
                    String preLabelId = null;
                    String cruLabelId = null;
                    String nexLabelId = null;
                    String allEndId = null;

                    try {
                        int preLabelIndex = BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_PRE_PAGE).htmlIndex).pageReads
                                .get(PageBitmap.getInstance(CODE_OF_PRE_PAGE).pageIndex).BasicLabelsIndex;
                        int cruLabelIndex = BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_CRU_PAGE).htmlIndex).pageReads
                                .get(PageBitmap.getInstance(CODE_OF_CRU_PAGE).pageIndex).BasicLabelsIndex;
                        int nexLabelIndex = BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).pageReads
                                .get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).pageIndex).BasicLabelsIndex;
                        int allEndIndex = -1;

                        // The upper bound of the next slot is the first label of the page after
                        // it. On the last page of its section it is the section's last label, so a
                        // label exactly at that end is not counted.
                        if (BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).pageReads
                                .size() > PageBitmap.getInstance(CODE_OF_NEX_PAGE).pageIndex + 1) {
                            allEndIndex = BookCatalog.getInstance().getAllSection()
                                    .get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).pageReads
                                    .get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).pageIndex + 1).BasicLabelsIndex;
                        } else {
                            allEndIndex = BookCatalog.getInstance().getAllSection()
                                    .get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).cruLabels.size() - 1;
                        }

                        preLabelId = PageBitmap.getInstance(CODE_OF_PRE_PAGE).htmlIndex
                                + "-"
                                + (BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_PRE_PAGE).htmlIndex).cruLabels
                                        .get(preLabelIndex).labelId);

                        cruLabelId = PageBitmap.getInstance(CODE_OF_CRU_PAGE).htmlIndex
                                + "-"
                                + (BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_CRU_PAGE).htmlIndex).cruLabels
                                        .get(cruLabelIndex).labelId);

                        nexLabelId = (PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex + "-" + (BookCatalog
                                .getInstance().getAllSection()
                                .get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).cruLabels.get(nexLabelIndex).labelId));

                        allEndId = (PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex + "-" + (BookCatalog.getInstance()
                                .getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).cruLabels
                                .get(allEndIndex).labelId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each range is half-open, running from a slot's first label up to the first
                    // label of the following slot, both compared with ReadActionCruHTML.compareTo.
                    if (StringUtil.isNotNull(preLabelId) && StringUtil.isNotNull(cruLabelId) && StringUtil.isNotNull(nexLabelId)) {
                        // 下载完成的的在前页范围内，刷新前页
                        if (ReadActionCruHTML.compareTo(taskId, preLabelId) >= 0
                                && ReadActionCruHTML.compareTo(taskId, cruLabelId) < 0) {
                            PageBitmap.getInstance(CODE_OF_PRE_PAGE).refreshBitmap(getContext());
                            ReadView.this.invalidate();
                        }
                        // 下载完成的的在当前页范围内，刷新当前页
                        else if (ReadActionCruHTML.compareTo(taskId, cruLabelId) >= 0
                                && ReadActionCruHTML.compareTo(taskId, nexLabelId) < 0) {
                            PageBitmap.getInstance(CODE_OF_CRU_PAGE).refreshBitmap(getContext());
                            ReadView.this.invalidate();
                        }
                        // 下载完成的的在后页范围内，刷新后页
                        else if (ReadActionCruHTML.compareTo(taskId, nexLabelId) >= 0
                                && ReadActionCruHTML.compareTo(taskId, allEndId) < 0) {
                            PageBitmap.getInstance(CODE_OF_NEX_PAGE).refreshBitmap(getContext());
                            ReadView.this.invalidate();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "图片获取失败。", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
