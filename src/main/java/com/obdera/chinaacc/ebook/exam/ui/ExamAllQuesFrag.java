/*
 * Lists the user's error-record questions for the scope held in ExamCatalogAdapter.LoadState,
 * which is a chapter, section or book. The isRecycleBin argument switches the list into a
 * recycle-bin view. Each load passes id 11 and arguments from buildLoadArgs to z(), and the loader
 * built from those arguments posts its results into ExamQuesAdapter. updateStartExamView then
 * chooses between a StartExamFrag child carrying the scope, filter and count, or a NoQuesFrag
 * empty page. Two broadcast receivers, registered in a and unregistered in D, apply a text filter
 * and trigger reloads.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.o;
import android.support.v4.app.s;
import android.support.v4.content.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.exam.adapter.ExamCatalogAdapter.LoadState;
import com.obdera.chinaacc.ebook.exam.adapter.ExamQuesAdapter;
import com.obdera.chinaacc.ebook.exam.entity.ErrorRecordData;
import com.obdera.chinaacc.ebook.exam.task.ExamLoadType;
import com.obdera.chinaacc.ebook.exam.ui.base.ExamBaseFrag;
import com.obdera.chinaacc.ebook.exam.ui.dialog.NoQuesFrag;
import com.obdera.chinaacc.ebook.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/** 全部错题 */
public class ExamAllQuesFrag extends ExamBaseFrag implements s.a_2<List<ErrorRecordData>>, XListView.RefreshListener {

    /**
     * Created in d with an empty list; getQuesCount allows for it still being null.
     */
    private ExamQuesAdapter quesAdapter;
    private XListView quesListView;
    private FilterReceiver filterReceiver;
    /**
     * Holds the current filter text: "ALL_QUES" after d, then whatever the last differing filter
     * broadcast carried, possibly null. It is passed on to StartExamFrag.
     */
    private String filter;
    private StartExamFrag startExamFrag;
    private NoQuesFrag noQuesFrag;
    private View startExamContainer;
    /**
     * Read from the fragment arguments when the view is built. Recycle-bin mode hides the
     * start-exam area and uses different empty-page tips.
     */
    private boolean isRecycleBin;
    private RefreshReceiver refreshReceiver;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Both receivers are registered on the activity here and must be unregistered in D, or the
        // activity keeps references to this fragment.
        filterReceiver = new FilterReceiver();
        IntentFilter filter = new IntentFilter("com.obdera.chinaacc.ACTION_FILTER_QUES");
        activity.registerReceiver(filterReceiver, filter);

        refreshReceiver = new RefreshReceiver();
        IntentFilter filter1 = new IntentFilter("com.obdera.chinaacc.exam.ACTION_REFRESH");
        activity.registerReceiver(refreshReceiver, filter1);
    }

    @Override
    public void D() {
        super.D();
        activity.unregisterReceiver(filterReceiver);
        activity.unregisterReceiver(refreshReceiver);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ques_view = inflater.inflate(R.layout.frag_allques_frag, container, false);
        startExamContainer = ques_view.findViewById(R.id.start_exam_container);
        quesListView = (XListView) ques_view.findViewById(R.id.all_ques_list);
        quesListView.setPullLoadEnable(false);
        quesListView.setRefreshListener(this);
        Bundle bundle = l();
        // Expects the arguments Bundle to exist; a missing flag reads as false.
        isRecycleBin = bundle.getBoolean("isRecycleBin");
        if (isRecycleBin) {
            startExamContainer.setVisibility(View.GONE);
        } else {
            startExamContainer.setVisibility(View.VISIBLE);
        }
        return ques_view;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        quesAdapter = new ExamQuesAdapter(activity, new ArrayList<ErrorRecordData>());
        quesListView.setAdapter(quesAdapter);
        quesAdapter.setRecycleBin(isRecycleBin);
        // The filter is set before the first load so later broadcasts are compared against a known
        // value.
        filter = "ALL_QUES";
        quesListView.setFilterText(filter);
        // Starts the refresh indicator from the list's queue; it is stopped when results arrive.
        quesListView.post(new Runnable() {

            @Override
            public void run() {
                // 执行刷新
                quesListView.startRefresh();
            }
        });
        Bundle args = buildLoadArgs();
        // The first load uses id 11 with arguments built from the shared LoadState.
        z().a(11, args, this);

    }

    @Override
    public void onRefresh() {
        // The indicator is started here as well because RefreshReceiver calls onRefresh directly,
        // not only the pull gesture. The arguments are built inside the delayed runnable, so a
        // LoadState change within that second is picked up.
        quesListView.startRefresh();
        // 1秒后重新加载
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Bundle args = buildLoadArgs();
                z().b(11, args, ExamAllQuesFrag.this);
            }
        }, 1000);
    }

    private Bundle buildLoadArgs() {
        // Writes into the bundle returned by l(). Only the key for the current loadType is
        // replaced: after switching from CHAPTER_ID to BOOK_ID, an earlier chapterID stays beside
        // the new ebookID, so which key applies depends on loadType.
        Bundle args = l();
        args.remove("loadType");
        args.putSerializable("loadType", LoadState.loadType);
        args.putBoolean("isRecycleBin", l().getBoolean("isRecycleBin"));
        switch (LoadState.loadType) {
        case CHAPTER_ID:
            args.remove("chapterID");
            args.putString("chapterID", LoadState.loadId);
            break;
        case SECTION_ID:
            args.remove("sectionID");
            args.putString("sectionID", LoadState.loadId);
            break;
        case BOOK_ID:
            args.remove("ebookID");
            args.putString("ebookID", LoadState.loadId);

            break;
        default:
            break;
        }
        return args;
    }

    @Override
    public void onLoadMore() {

    }

    // 全部习题
    @Override
    public e<List<ErrorRecordData>> a(int arg0, Bundle bundle) {
        // paperID and questionID are never set by buildLoadArgs; they are present only if the
        // incoming arguments already hold them.
        String examBookID = bundle.getString("ebookID");
        String paperID = bundle.getString("paperID");
        String quesID = bundle.getString("questionID");
        String chapterID = bundle.getString("chapterID");
        String sectionID = bundle.getString("sectionID");
        boolean isRecycleBin = bundle.getBoolean("isRecycleBin");
        ExamLoadType loader = new ExamLoadType(activity, PageExtra.getUid(), examBookID, chapterID, sectionID, paperID, quesID);
        // The type is taken from LoadState when the loader is created, not from the bundle's
        // loadType entry.
        loader.setLoadType(LoadState.loadType);
        loader.setRecycleBin(isRecycleBin);
        loader.setAllQuestions(true);
        return loader;
    }

    @Override
    public void a(e<List<ErrorRecordData>> loader, final List<ErrorRecordData> listEntities) {
        // 停止刷新
        quesListView.stopRefresh();
        // stopRefresh runs at once, while the adapter update is posted. updateStartExamView reads
        // the adapter count, so it has to follow setData.
        quesListView.post(new Runnable() {

            @Override
            public void run() {
                quesAdapter.setData(listEntities);
                quesAdapter.notifyDataSetChanged();
                updateStartExamView();
            }
        });
    }

    private void updateStartExamView() {
        // In main mode with questions, the start-exam area is shown and StartExamFrag is created
        // once under the tag "mStartExamFrag", with scope, filter and count as arguments; later
        // calls update it through setters. With no questions, the area is hidden and the empty
        // page shown. Recycle-bin mode only toggles the empty page.
        if (!isRecycleBin) {
            int quesCount = quesAdapter.getCount();
            if (quesCount > 0) {
                startExamContainer.setVisibility(View.VISIBLE);

                startExamFrag = (StartExamFrag) s().a("mStartExamFrag");
                if (startExamFrag == null) {
                    o ft = s().a();
                    startExamFrag = new StartExamFrag();
                    // 设置StartExamFrag参数
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("loadType", LoadState.loadType);
                    bundle.putString("loadID", LoadState.loadId);
                    bundle.putString("filter", filter);
                    bundle.putInt("quesCnt", quesAdapter.getCount());
                    startExamFrag.g(bundle);
                    ft.a(R.id.start_exam_container, startExamFrag, "mStartExamFrag");
                    ft.d();
                } else {
                    startExamFrag.setLoadType(LoadState.loadType);
                    startExamFrag.setLoadId(LoadState.loadId);
                    startExamFrag.setFilter(filter);
                    startExamFrag.setQuesCount(quesAdapter.getCount());
                }
                hideNoQuesView();
            } else {
                startExamContainer.setVisibility(View.GONE);
                showNoQuesView();
            }
        } else {
            if (quesAdapter.getCount() > 0) {
                hideNoQuesView();
            } else {
                showNoQuesView();
            }
        }
    }

    private final class FilterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra gives null, which is passed on when it differs from
            // filter.
            String newFilter = intent.getStringExtra("filter");
            // The list is refiltered only on a real change: "ALL_QUES" to null counts as a change,
            // null to null does not. When filtering completes, the start-exam area is recalculated
            // from the new count.
            if (filter == null ? newFilter != null : !filter.equals(newFilter)) {
                quesListView.filter(newFilter, new Filter.FilterListener() {

                    @Override
                    public void onFilterComplete(int count) {
                        updateStartExamView();
                    }
                });
                // updateStartExamView, run from the completion callback, passes this stored value
                // on to StartExamFrag.
                filter = newFilter;
            }

        }
    }

    private final class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every refresh broadcast reloads after the one-second delay in onRefresh.
            onRefresh();
        }
    }

    private void showNoQuesView() {
        // Stores the looked-up fragment in the field. A new empty page gets the collector tips in
        // recycle-bin mode and an empty bundle otherwise.
        noQuesFrag = (NoQuesFrag) s().a("mNoQuesFrag");
        o ft = s().a();
        if (noQuesFrag == null) {
            noQuesFrag = new NoQuesFrag();
            // 设置NoQuesFrag参数
            Bundle bundle = new Bundle();
            if (isRecycleBin)// 错题本显示收藏题空页面
            {
                String tip1 = activity.getResources().getString(R.string.exam_collector_no_ques_tip);
                String tip2 = activity.getResources().getString(R.string.exam_collector_no_ques_tip1);
                bundle.putString("tip1", tip1);
                bundle.putString("tip2", tip2);
            }
            noQuesFrag.g(bundle);
            ft.a(R.id.all_ques_container, noQuesFrag, "mNoQuesFrag");
        } else {
            ft.c(noQuesFrag);
        }
        ft.d();
    }

    private void hideNoQuesView() {
        // No-op when no empty page has been added.
        noQuesFrag = (NoQuesFrag) s().a("mNoQuesFrag");
        if (noQuesFrag != null) {
            o ft = s().a();
            ft.b(noQuesFrag);
            ft.d();
        }
    }

    @Override
    public void a(e<List<ErrorRecordData>> arg0) {

    }

    public int getQuesCount() {
        // Returns 0 until d has created the adapter.
        return quesAdapter == null ? 0 : quesAdapter.getCount();
    }
}
