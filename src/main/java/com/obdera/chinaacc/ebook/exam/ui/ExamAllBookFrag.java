/*
 * Shows the current user's exam books in a pull-to-refresh list. An edit mode lets the user delete
 * a book's exercises, and tapping a book opens it either directly or through a data-download
 * dialog. A refresh runs ExamSyncTask when online, and the handler passed to it answers any
 * message by calling z().b for id 0; offline, that call is made at once. The id-and-Bundle method
 * queries ExamEbookProvider for the current uid, and the Cursor method hands the result to the
 * adapter, switches between the list and a NoQuesFrag empty page, and stops the refresh animation.
 * Deletion runs through a confirm dialog, ExamDeleteTask and deleteCallback, which reloads the
 * list and clears local error records on a background thread.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.o;
import android.support.v4.app.s;
import android.support.v4.content.d;
import android.support.v4.content.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.AppConfig;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.BaseDialogFragment;
import com.obdera.chinaacc.ebook.exam.adapter.ExamBookAdapter;
import com.obdera.chinaacc.ebook.exam.db.ExamErrorRecordDao;
import com.obdera.chinaacc.ebook.exam.task.ExamDeleteTask;
import com.obdera.chinaacc.ebook.exam.task.ExamSyncTask;
import com.obdera.chinaacc.ebook.exam.provider.ExamEbookProvider;
import com.obdera.chinaacc.ebook.exam.ui.base.ExamBaseFrag;
import com.obdera.chinaacc.ebook.exam.ui.dialog.ExamGetDataDialog;
import com.obdera.chinaacc.ebook.exam.ui.dialog.NoQuesFrag;
import com.obdera.chinaacc.ebook.scan.callback.ScanCallback;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.view.xlist.XListView;
import com.obdera.frame.log.Logger;
import com.obdera.frame.net.NetUtil;

/**
 * 刷题目录
 */
public class ExamAllBookFrag extends ExamBaseFrag implements s.a_2<Cursor>, XListView.RefreshListener {
    /**
     * Set to activity when the view is built and then used for toasts, network checks and the
     * dialog Intent, so those paths expect the view to have been created first.
     */
    public Context context;
    private XListView bookListView;
    private TextView titleView;
    private ImageView backIcon;
    private TextView editView;
    /**
     * Built only while null, so one instance lives across repeated calls to d. Its edit-mode flag
     * decides whether a book click deletes or opens.
     */
    private ExamBookAdapter adapter;
    /**
     * Created in d before onRefresh runs, because onRefresh passes it to ExamSyncTask.
     */
    private Handler handler;

    /**
     * Holds the latest delete task; each confirmed deletion replaces it.
     */
    private ExamDeleteTask deleteTask;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(activity, R.layout.fragment_exam_book, null);
        context = activity;
        bookListView = (XListView) rootView.findViewById(R.id.all_book_list);
        titleView = (TextView) rootView.findViewById(R.id.tv_head_title);
        backIcon = (ImageView) rootView.findViewById(R.id.iv_head_left);
        editView = (TextView) rootView.findViewById(R.id.tv_head_right);
        bookListView.setPullLoadEnable(false);
        bookListView.setRefreshListener(this);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTextSize(19);
        titleView.setText("书籍选择");
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).toggleMenu();
            }
        });
        editView.setVisibility(View.VISIBLE);
        editView.setText("编辑");
        return rootView;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Because the adapter survives repeated calls, its book click listener is only attached
        // once.
        if (adapter == null) {
            adapter = new ExamBookAdapter(n(), null, 2);
            adapter.setOnBookClickListener(new ExamBookAdapter.OnBookClickListener() {
                @Override
                public void onBookClick(String bookId, String bookNumStr) {
                    onBookClicked(bookId, bookNumStr);
                }
            });
        }
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between edit and view mode; setEditMode also relabels this header button.
                setEditMode(!adapter.isEditMode());

            }
        });
        bookListView.setAdapter(adapter);
        // Starts the refresh indicator; stopRefreshTask ends it once the Cursor callback runs.
        bookListView.startRefresh();
        // Must exist before onRefresh below, which hands it to ExamSyncTask.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message contents are ignored, so any report from the sync task leads to the
                // same reload call for id 0.
                z().b(0, null, ExamAllBookFrag.this);
            }
        };
        // Offline, onRefresh makes the reload call itself; online, the reload waits for the sync
        // handler.
        onRefresh();
        z().a(0, null, ExamAllBookFrag.this);
    }

    // 设置编辑模式
    public void setEditMode(boolean edited) {
        // Does nothing until both the list and the adapter exist. Setting the adapter again
        // redraws every row so the new edit state shows at once, and the header reads 完成 while
        // editing and 编辑 otherwise.
        if (bookListView != null && adapter != null) {
            if (edited) {
                editView.setText("完成");
            } else {
                editView.setText("编辑");
            }
            adapter.setEditMode(edited);
            bookListView.setAdapter(adapter);
        }
    }

    // 删除确认框
    private void showDeleteConfirm(final String bookId) {
        // Deletion needs the server, so when offline only a toast appears and the dialog never
        // opens.
        if (!NetUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.please_online, Toast.LENGTH_SHORT).show();
            return;
        }
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setMessage("是否删除此书的全部习题?").setNegativeText("取消").setPositiveText("确定", R.color.common_blue)
                .setDialogListener(new BaseDialogFragment.OnDialogClickListener() {
            @Override
            public void onCancel() {
                // 取消删除
            }

            @Override
            public void onConfirm() {
                // 确认删除
                deleteTask = new ExamDeleteTask(bookId, deleteCallback);
                // The task reports back through deleteCallback. Edit mode is left right away here,
                // and left again when the result arrives.
                deleteTask.start();
                setEditMode(false);
            }
        }).a(r(), "deleteBookConfirmDialog");
    }

    private ScanCallback deleteCallback = new ScanCallback() {
        @Override
        public void onResult(Message msg) {
            // Result codes: 100 means success, and msg.obj carries the book id used for the local
            // cleanup; 101 shows a retry toast; any other code only leaves edit mode.
            setEditMode(false);
            switch (msg.what) {
                case 100:
                    Logger.info("ExamAllBookFrag", "删除我的习题 网络请求成功");
                    // The list reload and the local record cleanup below run independently of each
                    // other.
                    onRefresh();
                    // 开始异步清空这本书的全部习题
                    deleteAllQuestions(msg.obj.toString());
                    break;
                case 101:
                    Toast.makeText(ExamAllBookFrag.this.n(), "删除失败！当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * The database delete runs on a plain thread so it does not block the UI. Nothing waits for it
     * or reports back; deleteByBook gets the current uid, the book id and true.
     */
    private void deleteAllQuestions(final String bookId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ExamErrorRecordDao dao = new ExamErrorRecordDao();
                dao.deleteByBook(PageExtra.getUid(), bookId, true);
            }
        }).start();

    }

    // 根据用户ID加载书籍列表
    @Override
    public e<Cursor> a(int id, Bundle args) {
        // The selection "uid = ?" limits rows to the signed-in user; the id and args parameters
        // are not used.
        String[] selectionArgs = {PageExtra.getUid()};
        return new d(activity.getApplicationContext(), ExamEbookProvider.CONTENT_URI, null, "uid = ?", selectionArgs, null);
    }

    @Override
    public void a(e<Cursor> loader, Cursor data) {
        // A null cursor and an empty one both take the else branch. The adapter still receives it,
        // the title becomes 我的习题, the empty page is shown and the edit label is hidden so nothing
        // can be deleted.
        if (data != null && data.getCount() > 0) {
            adapter.b(data);
            titleView.setText("书籍选择");
            hideNoQuestions();
            editView.setVisibility(View.VISIBLE);
        } else {
            adapter.b(data);
            titleView.setText("我的习题");
            showNoQuestions();
            editView.setVisibility(View.GONE);
        }
        // Ends the refresh animation by posting onto the list's own queue, on both branches.
        bookListView.post(stopRefreshTask);
    }

    @Override
    public void a(e<Cursor> loader) {
        adapter.b(null);
    }


    Runnable stopRefreshTask = new Runnable() {

        @Override
        public void run() {
            bookListView.stopRefresh();
        }
    };

    private void onBookClicked(String bookId, String bookNumStr) {
        // 判断当前处于编辑状态还是查看状态
        if (adapter.isEditMode()) {
            showDeleteConfirm(bookId);
        } else {
            // bookNumStr must be a decimal integer, or parseInt throws NumberFormatException. For
            // example, "150" goes through ExamGetDataDialog first, while "100" goes straight to
            // content 202; both paths store the book id first.
            int bookNum = Integer.parseInt(bookNumStr);
            if (bookNum > 100) {
                AppConfig.getInstance().setExamBookId(bookId);
                startExamDialog(bookId, bookNum);
            } else {
                AppConfig.getInstance().setExamBookId(bookId);
                ((MainActivity) activity).switchContent(202);
            }
        }
    }

    // 显示无题目的提示页
    private void showNoQuestions() {
        // Reuses the NoQuesFrag tagged "mNoQuesFrag" if present and only shows it again, so
        // repeated empty results do not stack copies in list_container.
        NoQuesFrag noQuesFrag = (NoQuesFrag) s().a("mNoQuesFrag");
        o ft = s().a();
        if (noQuesFrag == null) {
            noQuesFrag = new NoQuesFrag();
            Bundle bundle = new Bundle();
            noQuesFrag.g(bundle);
            ft.a(R.id.list_container, noQuesFrag, "mNoQuesFrag");
        } else {
            ft.c(noQuesFrag);
        }
        ft.d();
    }

    // 隐藏无题目的提示界面
    private void hideNoQuestions() {
        // No-op when the empty page was never added.
        NoQuesFrag noQuesFrag = (NoQuesFrag) s().a("mNoQuesFrag");
        if (noQuesFrag != null) {
            o ft = s().a();
            ft.b(noQuesFrag);
            ft.d();
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the sync is skipped and the local provider is requeried straight away through
        // z().b with id 0.
        if (NetUtil.isNetworkAvailable(activity)) {
            new ExamSyncTask(handler).execute();
        } else {
            z().b(0, null, ExamAllBookFrag.this);
        }
    }

    @Override
    public void onLoadMore() {
        // 不适用

    }

    public void startExamDialog(String examBookId, int bookNum) {
        // The book id and count go to the dialog as extras, and request code 1001 is matched in
        // the result method below.
        Intent intent = new Intent(context, ExamGetDataDialog.class);
        intent.putExtra("examBookId", examBookId);
        intent.putExtra("bookNum", bookNum);
        a(intent, 1001);

    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        // Only result 1002 for request 1001 goes on. The book id is taken from the returned Intent
        // rather than from the click, so a 1002 result is expected to carry an examBookId extra.
        // Any other result leaves the list as it is.
        if (requestCode == 1001 && resultCode == 1002) {
            AppConfig.getInstance().setExamBookId(data.getStringExtra("examBookId"));
            ((MainActivity) activity).switchContent(202);
        }
    }

}
