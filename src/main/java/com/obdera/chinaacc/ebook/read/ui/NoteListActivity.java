/*
 * Shows the reader's notes for the current book in two lists, one for the chapter at ReadView's
 * current html index and one for the whole book, switched by two tabs. initdata loads both lists
 * through ReadDBHelper, wraps each NoteListAdapter in an alpha-in animation adapter and wires the
 * item events. Deleting a note in either list removes every entry with that oid from both lists
 * and from the database, so the two tabs stay in step. Tapping a note finishes with RESULT_OK plus
 * pid, pageIndex and offset extras when they parse; back finishes with RESULT_OK and no extras.
 */
package com.obdera.chinaacc.ebook.read.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.read.adapter.NoteListAdapter;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Sign;
import com.obdera.chinaacc.ebook.read.view.ReadView;
import com.obdera.chinaacc.ebook.view.animalistview.AlphaInAnimationAdapter;
import com.obdera.chinaacc.ebook.view.animalistview.AnimationAdapter;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * 随堂笔记列表界面
 */
public class NoteListActivity extends AppBaseActivity {

    private ModelApplication model;

    private LinearLayout mainLay;
    private Button back, right;
    private TextView chapter, all;
    private ListView NoteListOfChapter, NoteListOfAll;
    private LinearLayout noDataLay;

    private static final int CODE_CHAPTER_SHOWING = 1;
    private static final int CODE_ALL_SHOWING = 2;

    /**
     * rightClick compares whichIsShow with the literal 1, so any other value, including this
     * initial 0, makes it act on the whole-book list.
     */
    private int whichIsShow = 0;// 0默认,1当前,2全部

    /**
     * noteChapter is null when getNoteChapter finds no valid current section; both lists are
     * handed to the adapter constructors and then pruned in place by removeByOid.
     */
    private List<Sign> noteChapter;
    private List<Sign> noteAll;

    private NoteListAdapter adapterChapter;
    private NoteListAdapter adapterAll;

    private ReadDBHelper readActionService = new ReadDBHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initdata dereferences NoteListOfChapter, NoteListOfAll and noDataLay, so those views
        // must already be bound by findViews when it runs.
        initdata();
    }

    private void initdata() {
        noteAll = getNoteAll();
        noteChapter = getNoteChapter();
        // A null noteChapter is passed on as is; removeByOid and the no-data checks below allow
        // for it.
        adapterChapter = new NoteListAdapter(noteChapter);
        adapterAll = new NoteListAdapter(noteAll);
        adapterChapter.setOnItemDeleteBtnClickListener(new NoteListAdapter.OnNoteListEventListener() {

            @Override
            public void onItemDeleteBtnClick(int position) {
                //根据oid查到全部笔记的所有对象
                if (position < 0 || noteChapter.size() <= position) {
                    return;
                }
                // position was checked against noteChapter above, so this read stays in range.
                String oid = noteChapter.get(position).oid;
                // The oid was read before any removal, because pruning noteChapter shifts
                // positions and position would then point at a different note.
                removeByOid(noteAll, adapterAll, oid);
                adapterAll.notifyDataSetChanged();
                // 从数据库定点删除数据
                readActionService.deleteSignByOid(oid);
                // The clicked list is pruned last, after the other list and the database row,
                // since nothing after this uses position.
                removeByOid(noteChapter, adapterChapter, oid);
                adapterChapter.notifyDataSetChanged();
                // The placeholder only follows the chapter list here, because this listener fires
                // from the chapter tab.
                if (noteChapter == null || noteChapter.size() == 0) {
                    noDataLay.setVisibility(View.VISIBLE);
                } else {
                    noDataLay.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemClick(int position) {
                String pid = null;
                String offset = null;
                try {
                    // jsonText is read as "pid:offset;..." and only the first segment is used, so
                    // "p12:340;p13:8" gives pid "p12" and offset "340"; a missing ':' or null text
                    // leaves both null through the ignored exception.
                    String[] arr = noteChapter.get(position).jsonText.split(";")[0].split(":");
                    pid = arr[0];
                    offset = arr[1];
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent();
                    // When either part is missing the intent carries no extras, yet the result is
                    // still RESULT_OK.
                    if (StringUtil.isNotNull(pid) && StringUtil.isNotNull(offset)) {
                        intent.putExtra("pid", pid);
                        // If html_index or offset is not a number, parseInt throws before
                        // setResult, and the catch below leaves the activity open with no result
                        // set.
                        intent.putExtra("pageIndex", Integer.parseInt(noteChapter.get(position).html_index));
                        intent.putExtra("offset", Integer.parseInt(offset));
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
                // The adapter's own long-click event marks the row and makes the view it passes
                // visible, the same effect as the ListView listener below.
                adapterChapter.setDeleteShowPosition(position);
                v.setVisibility(View.VISIBLE);
            }
        });

        adapterAll.setOnItemDeleteBtnClickListener(new NoteListAdapter.OnNoteListEventListener() {

            @Override
            public void onItemDeleteBtnClick(int position) {
                // 根据oid查到当前章内全部笔记的所有对象
                String oid = noteAll.get(position).oid;
                // Same order as the chapter listener, mirrored: the other list first, then the
                // database row, then the clicked list.
                removeByOid(noteChapter, adapterChapter, oid);
                adapterChapter.notifyDataSetChanged();
                // 从数据库定点删除数据
                readActionService.deleteSignByOid(oid);
                removeByOid(noteAll, adapterAll, oid);
                adapterAll.notifyDataSetChanged();
                if (noteAll == null || noteAll.size() == 0) {
                    noDataLay.setVisibility(View.VISIBLE);
                } else {
                    noDataLay.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemClick(int position) {

                String pid = null;
                String offset = null;
                try {
                    String[] arr = noteAll.get(position).jsonText.split(";")[0].split(":");
                    pid = arr[0];
                    offset = arr[1];
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent();
                    if (StringUtil.isNotNull(pid) && StringUtil.isNotNull(offset)) {
                        intent.putExtra("pid", pid);
                        intent.putExtra("pageIndex", Integer.parseInt(noteAll.get(position).html_index));
                        intent.putExtra("offset", Integer.parseInt(offset));
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
                adapterAll.setDeleteShowPosition(position);
                v.setVisibility(View.VISIBLE);
            }
        });
        // Both ListView listeners show the row's delete view at once and return false, reporting
        // the long press as unhandled to the ListView.
        NoteListOfChapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // 长按显示删除按钮
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                adapterChapter.setDeleteShowPosition(position);
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                return false;
            }
        });
        NoteListOfAll.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // 长按显示删除按钮
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                adapterAll.setDeleteShowPosition(position);
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Each adapter is wrapped for the fade-in effect, and the wrapper is told its list view
        // before being set as that list's adapter.
        AnimationAdapter animAdapterChapter = new AlphaInAnimationAdapter(adapterChapter);
        animAdapterChapter.setAbsListView(NoteListOfChapter);
        NoteListOfChapter.setAdapter(animAdapterChapter);
        AnimationAdapter animAdapterAll = new AlphaInAnimationAdapter(adapterAll);
        animAdapterAll.setAbsListView(NoteListOfAll);
        NoteListOfAll.setAdapter(animAdapterAll);
        // The initial placeholder follows the chapter list, matching the chapter tab that
        // findViews selects.
        if (noteChapter != null && noteChapter.size() != 0) {
            noDataLay.setVisibility(View.INVISIBLE);
        } else {
            noDataLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从列表删去这一标注（oid）下的全部笔记：删了标注，同一标注的笔记都不再显示。从后往前删，不跳过相邻的同oid项；
     * noteChapter 在没有有效章节时为null
     */
    private static void removeByOid(List<Sign> list, NoteListAdapter adapter, String oid) {
        // Starting at size-1 (or -1 for a null list, so the loop never runs) keeps indices valid
        // while removing; with oids [a, a, b] and oid a, i=2 is kept, then i=1 and i=0 are
        // removed, leaving [b].
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            if (list.get(i).oid.equals(oid)) {
                list.remove(i);
                // The adapter is given the same index i, in the same back-to-front order as the
                // removal from list.
                adapter.removeListDelete(i);
            }
        }
    }

    /**
     * 获取全部笔记数据列表
     */
    private List<Sign> getNoteAll() {
        // The book comes from the static ReadActivity.cruBookId and the user from PageExtra, so
        // both must be set before this screen opens.
        return readActionService.selectNoteInBook(PageExtra.getUid(), ReadActivity.cruBookId);
    }

    /**
     * 获取当前章笔记数据列表
     */
    private List<Sign> getNoteChapter() {
        // The chapter is looked up only when the section list exists and the html index is inside
        // it; with 5 sections, index 5 or -1 yields null instead of a query.
        return BookCatalog.getInstance().getAllSection() != null
                && ReadView.getHtmlIndex() >= 0
                && BookCatalog.getInstance().getAllSection().size() > ReadView.getHtmlIndex() ? readActionService
                .selectNoteInCruChapter(PageExtra.getUid(),
                        ((Section) BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())).chapterId,
                        ReadActivity.cruBookId) : null;
    }

    /**
     * 设置当前章笔记列表显示
     */
    private void setChapterListShow() {
        // Selecting a tab swaps the white and black button drawables and text colours between the
        // two tab views and hides the other list.
        whichIsShow = CODE_CHAPTER_SHOWING;
        chapter.setBackgroundResource(R.drawable.btn_read_note_left_white);
        chapter.setTextColor(Color.GRAY);
        all.setBackgroundResource(R.drawable.btn_read_note_right_black);
        all.setTextColor(Color.WHITE);
        NoteListOfChapter.setVisibility(View.VISIBLE);
        NoteListOfAll.setVisibility(View.INVISIBLE);
        // adapterChapter is null-checked because findViews calls this method, and the right
        // button's icon is only updated once an adapter exists.
        if (adapterChapter != null) {
            if (adapterChapter.deleteState) {
                right.setBackgroundResource(R.drawable.read_btn_check);
            } else {
                right.setBackgroundResource(R.drawable.read_btn_delete);
            }
        }
        // The no-data layout is refreshed on each tab switch, since the two lists can differ in
        // emptiness.
        if (noteChapter != null && noteChapter.size() != 0) {
            noDataLay.setVisibility(View.INVISIBLE);
        } else {
            noDataLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置全部笔记列表显示
     */
    private void setAllListShow() {
        // Same as setChapterListShow with the roles reversed, reading adapterAll's delete state
        // for the right button's icon.
        whichIsShow = CODE_ALL_SHOWING;
        all.setBackgroundResource(R.drawable.btn_read_note_right_while);
        all.setTextColor(Color.GRAY);
        chapter.setBackgroundResource(R.drawable.btn_read_note_left_black);
        chapter.setTextColor(Color.WHITE);
        NoteListOfAll.setVisibility(View.VISIBLE);
        NoteListOfChapter.setVisibility(View.INVISIBLE);
        if (adapterChapter != null) {
            if (adapterAll.deleteState) {
                right.setBackgroundResource(R.drawable.read_btn_check);
            } else {
                right.setBackgroundResource(R.drawable.read_btn_delete);
            }

        }
        // An empty or null whole-book list shows the placeholder.
        if (noteAll != null && noteAll.size() != 0) {
            noDataLay.setVisibility(View.INVISIBLE);
        } else {
            noDataLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控制键响应事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it finishes with a RESULT_OK result instead of the
        // default back handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backToRead();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 从笔记界面返回到阅读界面
     */
    private void backToRead() {
        // The empty intent gives the caller RESULT_OK with no pid, pageIndex or offset, unlike a
        // note tap.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToRead();
        }
    };
    private View.OnClickListener rightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the list of the shown tab toggles, so each adapter keeps its own deleteState
            // across tab switches.
            if (whichIsShow == 1) {
                // initListDelete runs before either toggle direction, and notifyDataSetChanged
                // redraws the rows in the new mode.
                adapterChapter.initListDelete();
                if (adapterChapter.deleteState) {
                    right.setBackgroundResource(R.drawable.read_btn_delete);
                    adapterChapter.deleteState = false;
                    adapterChapter.notifyDataSetChanged();
                } else {
                    right.setBackgroundResource(R.drawable.read_btn_check);
                    adapterChapter.deleteState = true;
                    adapterChapter.notifyDataSetChanged();
                }
            } else {
                adapterAll.initListDelete();
                if (adapterAll.deleteState) {
                    right.setBackgroundResource(R.drawable.read_btn_delete);
                    adapterAll.deleteState = false;
                    adapterAll.notifyDataSetChanged();
                } else {
                    right.setBackgroundResource(R.drawable.read_btn_check);
                    adapterAll.deleteState = true;
                    adapterAll.notifyDataSetChanged();
                }
            }
        }
    };
    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both tabs and dispatches by view id; any other id is ignored.
            if (v.getId() == R.id.chapter) {
                setChapterListShow();
            } else if (v.getId() == R.id.all) {
                setAllListShow();
            }
        }
    };

    /**
     * 设置界面布局
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_read_notelist);
    }

    /***
     * activity变量初始化
     */
    @Override
    protected void init() {
        model = (ModelApplication) getApplication();
    }

    /***
     * 给控件绑定查找,此方法一定要根据view的类别,转化成对应的控件类型
     */
    @Override
    protected void findViews() {
        mainLay = (LinearLayout) findViewById(R.id.main_lay);
        NoteListOfChapter = (ListView) findViewById(R.id.chapter_list);
        noDataLay = (LinearLayout) findViewById(R.id.no_data_lay);
        NoteListOfAll = (ListView) findViewById(R.id.all_list);
        back = (Button) findViewById(R.id.back);
        right = (Button) findViewById(R.id.right);
        chapter = (TextView) findViewById(R.id.chapter);
        all = (TextView) findViewById(R.id.all);
        // The chapter tab is selected as the start state, which sets whichIsShow to 1 before any
        // adapter exists.
        setChapterListShow();

    }

    /***
     * 设置监听
     */
    @Override
    protected void setListeners() {
        // Listeners are attached to the views bound in findViews, so they must be set after it.
        chapter.setOnClickListener(tabClick);
        all.setOnClickListener(tabClick);
        back.setOnClickListener(backClick);
        right.setOnClickListener(rightClick);
    }

    @Override
    protected void handleMessage() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }

}
