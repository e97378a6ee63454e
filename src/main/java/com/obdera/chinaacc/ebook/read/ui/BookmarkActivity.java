/*
 * Shows the signed-in user's bookmarks for the book in ReadActivity.cruBookId, loaded through
 * ReadDBHelper into a fade-in list. The user can delete bookmarks, or pick one to return its place
 * to the calling screen. onCreate builds the list and adapter. The adapter's delete callback, the
 * item click and the long press all index the shared list by row position. The right button
 * switches the adapter between normal and delete mode, and a no-data panel is shown whenever the
 * list is empty.
 */
package com.obdera.chinaacc.ebook.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.read.adapter.BookmarkAdapter;
import com.obdera.chinaacc.ebook.read.entity.Bookmark;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.view.animalistview.AlphaInAnimationAdapter;
import com.obdera.chinaacc.ebook.view.animalistview.AnimationAdapter;

import java.util.List;

/**
 * 书签列表页
 */
public class BookmarkActivity extends AppBaseActivity {
    private LinearLayout noDataText;
    private Button back; // 返回
    private Button right;
    private ListView BookmarkList; // 书签列表
    private BookmarkAdapter bookmarkAdapter; // 书签列表适配器
    /**
     * Rows are looked up here by their list-view position, so it must stay in the same order as
     * the adapter's rows.
     */
    private List<Bookmark> list;
    private ModelApplication model;
    private ReadDBHelper readDBHelp;

    /**
     * 初始化数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData uses readDBHelp and the views, so init and findViews must already have run.
        initData();
    }

    private void initData() {
        makeData();
        bookmarkAdapter = new BookmarkAdapter(list);
        bookmarkAdapter.setOnBookmarkEventListener(new BookmarkAdapter.OnBookmarkEventListener() {
            /**
             * 删除书签回调
             * @param position
             */
            @Override
            public void onItemDeleteBtnClick(int position) {
                // The database delete reads list.get(position), so it must come before
                // list.remove(position). Otherwise a different bookmark, or none, would be
                // deleted.
                readDBHelp.deleteBookMark(list.get(position));
                bookmarkAdapter.removeListDelete(position);
                list.remove(position);
                bookmarkAdapter.notifyDataSetChanged();
                // This re-checks emptiness after each removal, so deleting the last bookmark
                // brings the no-data panel back.
                if (null != list && list.size() != 0) {
                    noDataText.setVisibility(View.INVISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        });
        // The bookmark adapter is wrapped for the fade-in animation, and the wrapper, not
        // bookmarkAdapter, is what the ListView holds.
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(bookmarkAdapter);
        animAdapter.setAbsListView(BookmarkList);
        BookmarkList.setAdapter(animAdapter);

        if (null != list && list.size() != 0) {
            noDataText.setVisibility(View.INVISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    private void makeData() {
        // The query is scoped to both the current user and the open book, so bookmarks from other
        // books never appear.
        list = readDBHelp.selectBookmark(PageExtra.getUid(), ReadActivity.cruBookId);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_read_bookmark);
    }

    @Override
    protected void init() {
        model = (ModelApplication) getApplication();
        readDBHelp = new ReadDBHelper();
    }

    @Override
    protected void findViews() {
        BookmarkList = (ListView) findViewById(R.id.mark_list);
        back = (Button) findViewById(R.id.back);
        right = (Button) findViewById(R.id.right);
        noDataText = (LinearLayout) findViewById(R.id.no_data_lay);
    }

    @Override
    protected void setListeners() {
        back.setOnClickListener(backClick);
        right.setOnClickListener(rightClick);
        BookmarkList.setOnItemClickListener(itemClickListener);
        BookmarkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning true consumes the long press, so the item click does not also fire and
                // close the screen. The adapter records the row, and that row's delete view is
                // shown at once without a refresh.
                bookmarkAdapter.setDeleteShowPosition(position);
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                return true;
            }

        });
    }

    @Override
    protected void handleMessage() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 点击跳转到跳转的书签位置
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            Intent intent = new Intent();
            // pageIndex is always sent, even when the pid and offset below cannot be read.
            intent.putExtra("pageIndex", list.get(position).getSectionIndex());
            try {
                // Only the part before the first ";" is used. For example, "12:345;..." gives
                // "12:345", then ["12","345"], so pid is "12" and offset is 345.
                String[] string = list.get(position).getPidAndOffset()
                        .split(";")[0].split(":");
                int offset = Integer.parseInt(string[1]);
                // pid is added only after parseInt succeeds. A missing ":" or a non-numeric offset
                // throws first and leaves both extras out.
                intent.putExtra("pid", string[0]);
                intent.putExtra("offset", offset);
            } catch (Exception e) {
                // Without a readable "pid:offset" no pid is sent, and the caller opens the
                // bookmark's section at its start.
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 返回点击事件
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * 右边按钮点击事件
     */
    private View.OnClickListener rightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both branches reset the adapter's delete marks and redraw. They differ only in the
            // icon and the new deleteState, so each tap toggles delete mode on or off.
            if (bookmarkAdapter.deleteState) {
                bookmarkAdapter.initListDelete();
                right.setBackgroundResource(R.drawable.read_btn_delete);
                bookmarkAdapter.deleteState = false;
                bookmarkAdapter.notifyDataSetChanged();
            } else {
                bookmarkAdapter.initListDelete();
                right.setBackgroundResource(R.drawable.read_btn_check);
                bookmarkAdapter.deleteState = true;
                bookmarkAdapter.notifyDataSetChanged();
            }

        }
    };

}
