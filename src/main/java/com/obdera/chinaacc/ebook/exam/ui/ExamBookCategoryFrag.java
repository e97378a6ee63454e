/*
 * Shows one exam book's cover, name, question count and expandable catalog, with a start-exam
 * panel below. Data comes from ExamBookInfoLoader, built by the id-and-Bundle method. When the
 * book info is not null, the result method fills the header and ExamCatalogAdapter and shows
 * StartExamFrag scoped to the whole book. When it is null, the catalog and panel are hidden and a
 * NoQuesFrag appears. A loading view is shown on rl_category_container before each load and hidden
 * when a result arrives. A refresh broadcast repeats the load through reloadData, and the switch
 * button clears the stored exam book id and sends MainActivity to content 102.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.o;
import android.support.v4.app.s;
import android.support.v4.content.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.b.a.d;
import com.b.a.b.d_2;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.AppConfig;
import com.obdera.chinaacc.ebook.exam.adapter.ExamCatalogAdapter;
import com.obdera.chinaacc.ebook.exam.entity.ExamBookInfo;
import com.obdera.chinaacc.ebook.exam.task.ExamBookInfoLoader;
import com.obdera.chinaacc.ebook.exam.task.ExamLoadType;
import com.obdera.chinaacc.ebook.exam.ui.base.ExamBaseFrag;
import com.obdera.chinaacc.ebook.exam.ui.dialog.NoQuesFrag;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

/**
 * 显示某书目录的fragment
 */
public class ExamBookCategoryFrag extends ExamBaseFrag implements s.a_2<ExamBookInfo> {
    private RefreshReceiver refreshReceiver;
    private ExpandableListView catalogList;
    /**
     * Public and static, so one options object is shared by every instance and by other classes.
     * It uses img_book and RGB_565 bitmaps.
     */
    public static com.b.a.b.c_2 displayOptions = new com.b.a.b.c_2.a_2().a(R.drawable.img_book).c(R.drawable.img_book)
            .a(Bitmap.Config.RGB_565).b().c().a(d.EXACTLY).a().d();
    private ExamCatalogAdapter catalogAdapter;
    private TextView bookNameView;
    private TextView quesCountView;
    private ImageView bookIcon;
    private Button switchButton;
    /**
     * Set by the tag lookup in showStartExam. hideStartExam reads only this field, so it hides
     * nothing until showStartExam has run.
     */
    private StartExamFrag startExamFrag;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Registered here and unregistered in D, so refresh broadcasts reach this fragment only
        // between those two calls.
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter1 = new IntentFilter("com.obdera.chinaacc.exam.ACTION_REFRESH");
        activity.registerReceiver(refreshReceiver, filter1);
    }

    @Override
    public void D() {
        super.D();
        activity.unregisterReceiver(refreshReceiver);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup layout, Bundle savedInstanceState) {
        View catalogView = inflater.inflate(R.layout.frag_book_category, layout, false);
        bookIcon = (ImageView) catalogView.findViewById(R.id.book_icon_iv);
        bookNameView = (TextView) catalogView.findViewById(R.id.bookname_tv);
        switchButton = (Button) catalogView.findViewById(R.id.book_switch_btn);
        quesCountView = (TextView) catalogView.findViewById(R.id.book_ques_cnt_tv);
        catalogList = (ExpandableListView) catalogView.findViewById(R.id.exam_catalog_list);
        bindSwitchButton();
        return catalogView;
    }

    private void bindSwitchButton() {
        // Stores an empty id, so no book is chosen when content 102 opens.
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到选择书籍界面
                AppConfig.getInstance().setExamBookId("");
                ((MainActivity) activity).switchContent(102);
            }
        });

    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // The loading overlay is posted to the list's queue, while the load call below runs right
        // away.
        catalogList.post(new Runnable() {

            @Override
            public void run() {
                showLoading(R.id.rl_category_container);
            }
        });
        // 某一本书的加载
        z().a(0, null, this);

    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
    }

    @Override
    public e<ExamBookInfo> a(int arg0, Bundle bundle) {
        // Only the activity is passed to the loader, and both the id and the bundle are ignored.
        return new ExamBookInfoLoader(activity);
    }

    @Override
    public void a(e<ExamBookInfo> loader, ExamBookInfo bookInfo) {
        if (bookInfo != null) {
            d_2.a().a(bookInfo.getImageUrl(), bookIcon, displayOptions, null);
            bookNameView.setText(bookInfo.getBookName());
            // Formats the count as 习题：N道; for example, 35 gives 习题：35道.
            String quesNumInBook = String.format("习题：%s道", Integer.valueOf(bookInfo.getQuesCount()));
            quesCountView.setText(quesNumInBook);
            // A new adapter is built for every result, so the catalog is rebuilt from scratch
            // after each reload.
            catalogAdapter = new ExamCatalogAdapter(activity, bookInfo.getCatalogs());
            catalogList.setAdapter(catalogAdapter);
            catalogList.setVisibility(View.VISIBLE);

            showStartExam(bookInfo);
            hideNoQuesView();
        } else {
            catalogList.setVisibility(View.GONE);
            hideStartExam();
            showNoQuesView();
        }
        // Runs on both branches and ends the loading view started in d or reloadData.
        hideLoading();
    }

    // 隐藏开始答题的fragment
    private void hideStartExam() {
        // Only acts once showStartExam has set the field.
        if (startExamFrag != null) {
            o ft = s().a();
            ft.b(startExamFrag);
            ft.d();
        }
    }

    private void showStartExam(ExamBookInfo bookInfo) {
        // An attached panel is found by tag, updated through setters and shown again, so a panel
        // hidden after a null result comes back on the next good load. The scope is always BOOK_ID
        // with this book's id.
        startExamFrag = (StartExamFrag) s().a("mStartExamFrag");
        o ft = s().a();
        if (startExamFrag == null) {
            startExamFrag = new StartExamFrag();
            // 设置StartExamFrag参数
            Bundle bundle = new Bundle();
            bundle.putInt("quesCnt", bookInfo.getQuesCount());
            bundle.putSerializable("loadType", ExamLoadType.Type.BOOK_ID);
            bundle.putString("loadID", bookInfo.getBookId());
            startExamFrag.g(bundle);
            ft.a(R.id.start_exam_container, startExamFrag, "mStartExamFrag");
        } else {
            startExamFrag.setQuesCount(bookInfo.getQuesCount());
            startExamFrag.setLoadType(ExamLoadType.Type.BOOK_ID);
            startExamFrag.setLoadId(bookInfo.getBookId());
            ft.c(startExamFrag);
        }
        ft.d();

    }

    @Override
    public void a(e<ExamBookInfo> loader) {
    }

    private final class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
        }
    }

    public void reloadData() {
        // Unlike the first load, showLoading is called directly here; the receiver calls this on
        // the main thread.
        showLoading(R.id.rl_category_container);
        // 某一本书的加载
        z().b(0, null, this);
    }

    // 显示无题目的提示页
    private void showNoQuesView() {
        // The empty page is added to rl_category_container, the same container the loading view
        // uses, and an existing one is only shown again.
        NoQuesFrag noQuesFrag = (NoQuesFrag) s().a("mNoQuesFrag");
        o ft = s().a();
        if (noQuesFrag == null) {
            noQuesFrag = new NoQuesFrag();
            // 设置NoQuesFrag参数
            Bundle bundle = new Bundle();
            noQuesFrag.g(bundle);
            ft.a(R.id.rl_category_container, noQuesFrag, "mNoQuesFrag");
        } else {
            ft.c(noQuesFrag);
        }
        ft.d();
    }

    private void hideNoQuesView() {
        // No-op when no empty page has been added.
        NoQuesFrag noQuesFrag = (NoQuesFrag) s().a("mNoQuesFrag");
        if (noQuesFrag != null) {
            o ft = s().a();
            ft.b(noQuesFrag);
            ft.d();
        }
    }

}
