/*
 * Shows a book's table of contents and a list of chapters and sections that can produce an exam,
 * and sends the chosen reading position back to the caller. fillData looks for a catalog file
 * under the trial or purchased book directory on external storage, chosen by login and purchase
 * state. It parses the file on a worker thread and then posts to handler. The handler flattens the
 * volumes, chapters and sections into the parallel group/child lists and examItems, then shows the
 * expandable list. If no file is found, a Volley DirectoryRequest is sent, and a true response
 * runs fillData again.
 */
package com.obdera.chinaacc.ebook.read.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.exam.db.ExamRecordService;
import com.obdera.chinaacc.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinaacc.ebook.read.adapter.CatalogExamListAdapter;
import com.obdera.chinaacc.ebook.read.adapter.CatalogTwoAdapter;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.CatalogItemTwo;
import com.obdera.chinaacc.ebook.read.entity.Chapter;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Volume;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.task.DirectoryRequest;
import com.obdera.chinaacc.ebook.view.animalistview.AlphaInAnimationAdapter;
import com.obdera.chinaacc.ebook.view.animalistview.AnimationAdapter;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录界面
 */
public class CatalogActivity2 extends AppBaseActivity {

    private LinearLayout mainLay;

    /**
     * 外部传入书籍ID
     */
    private String bookId;
    /**
     * 二级章节目录界面
     */
    private ExpandableListView expandableListView;

    /**
     * 是否购买书籍
     */
    private boolean isBuy;

    /**
     * Shared instance from BookCatalog.getInstance(), filled by setData on the worker thread and
     * read on the main thread once GET_DATA_SUCCESS arrives.
     */
    private BookCatalog bookCatalog;

    private CatalogTwoAdapter catalogAdapter;
    /**
     * Parallel to group: index i holds the sections shown under group i. Volume headers and
     * chapters without named sections get an empty list, so both lists always have the same size
     * and can be indexed together.
     */
    private List<List<CatalogItemTwo>> child;
    private List<CatalogItemTwo> group;

    /**
     * Chapters and sections whose flag is set, in catalog order; a row position in examListView is
     * an index into this list.
     */
    private ArrayList<CatalogItemTwo> examItems;
    private ListView examListView;
    private CatalogExamListAdapter examAdapter;

    private ModelApplication mode;

    /**
     * What the background parse posts when bookCatalog is ready; it is the only case handler acts
     * on.
     */
    private final int GET_DATA_SUCCESS = 0;
    /**
     * Created during activity construction on the main thread, so list building and view updates
     * run there even though the message comes from the parse thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    bookCatalogData2ListItemData();
                    showCatalogList();
                    break;
            }
        }

        ;
    };

    private Button back;

    private BookshelfService bookshelfService;

    /**
     * Set by onRestart when the purchase state changed, so showCatalogList builds a new adapter
     * instead of reusing one built from the old free flags.
     */
    boolean needUpdateAdapter = false;

    private TextView tv_catalog;
    private TextView tv_exam;

    /**
     * fillData reads bookId and bookshelfService, which init assigns, so it has to run after them.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillData();
    }

    private ExamRecordService ers = null;

    /**
     * 填充目录数据
     */
    private void fillData() {
        // Rebuilt on every fillData call with the current user id and bookId.
        ers = new ExamRecordService(PageExtra.getUid(), bookId);

        dirPath = Environment.getExternalStorageDirectory().toString()
                + File.separator;
        // A null or blank id only shows the failure toast; no lookup or request is made, and the
        // lists stay unset.
        if (bookId == null || bookId.trim().length() == 0) {
            MyToast.showAtCenter(this, "获取目录失败");
        } else {
            filePath = File.separator + bookId;

            // 从本地数据库查询此书籍是否被购买
            isBuy = bookshelfService.selectBookShop(PageExtra.getUid(), bookId);
            // Users who are not logged in or have not bought the book read from the trial
            // directory. For example, a guest gets dirPath + getPathTryBook() + "/" + bookId, and
            // a buyer gets the same path built with getPathBook().
            if (!PageExtra.isLogin() || !isBuy) {
                getBookDirectory(dirPath + PathUtil.getPathTryBook() + filePath,
                        false);
            } else {
                getBookDirectory(dirPath + PathUtil.getPathBook() + filePath,
                        false);
            }

        }

    }

    /**
     * Queries the purchase state again when the screen comes back. Only if it changed does it
     * update the flag shared with ReadActivity and mark the adapter for rebuild. It then reloads
     * from the directory that matches the new state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        boolean nowIsBuy = new BookshelfService(this.mContext).selectBookShop(
                PageExtra.getUid(), bookId);
        if (isBuy != nowIsBuy) {
            isBuy = nowIsBuy;
            ReadActivity.isBuy = nowIsBuy;
            needUpdateAdapter = true;
            fillData();
        }
    }

    String dirPath;
    String filePath;

    /**
     * When newGet is false, a catalog file found on disk is parsed locally. If no file is found,
     * or newGet is true, the catalog is requested from the server. fillData, the only caller here,
     * always passes false.
     */
    private void getBookDirectory(String strPath, boolean newGet) {
        File file = getSDBookDirectory(strPath);
        if (file != null && file.exists() && !newGet) {
            bookCatalog = BookCatalog.getInstance();
            final String path = file.getAbsolutePath();
            new Thread(new Runnable() {
                public void run() {
                    // Parsing happens off the main thread; the message hands control back to
                    // handler once setData returns.
                    bookCatalog.setData(path, bookId);
                    handler.sendEmptyMessage(GET_DATA_SUCCESS);
                }
            }).start();
        } else {
            // 获取当前时间
            String time = DateUtil.getString(new Date());

            // 拼接pkey参数
            String pkey = MD5.getMD5(bookId + time
                    + PathUtil.getPersonkey());
            // 拼接目录信息的网址url参数
            Map<String, String> map = new HashMap<String, String>();
            map.put("pkey", pkey);
            map.put("time", time);
            map.put("ebookid", bookId);
            String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
                    + "/mobile/bookshop/getEbookDirectory.shtm", map);
            //发送获取目录请求
            BaseApplication.getInstance().getRequestQueue()
                    .add(new DirectoryRequest(bookId, PageExtra.isLogin(), isBuy, url, new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            // A true response makes fillData repeat the disk lookup; false and
                            // network errors both end in the same failure toast.
                            if (response) {
                                fillData();
                            } else {
                                MyToast.showAtCenter(CatalogActivity2.this, "获取目录失败");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MyToast.showAtCenter(CatalogActivity2.this, "获取目录失败");
                        }
                    }));
        }
    }

    /**
     * Searches strPath recursively for a file whose lowercased name equals
     * PathUtil.getbookDirectory(). It returns null when the directory is missing or cannot be
     * listed. The search stops at the first match, including one found in a subdirectory.
     */
    public File getSDBookDirectory(String strPath) {
        // Files are checked in the order listFiles returns them, which is not sorted. If several
        // files match, which one is found first depends on that order.
        File dir = new File(strPath);
        File[] files = dir.listFiles();
        File file = null;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) { // 判断是文件还是文件夹
                    file = getSDBookDirectory(files[i].getAbsolutePath()); // 递归查找子目录
                    if (file != null) {
                        break;
                    }
                } else {
                    String fileName = files[i].getName().toLowerCase();// 获取文件名
                    if (PathUtil.getbookDirectory().equals(fileName)) {
                        String FilePath = files[i].getAbsolutePath();// 获取文件绝对路径
                        file = new File(FilePath);
                        break;
                    }
                }
            }
        }
        return file;

    }

    /**
     * 书目章节数据转换
     */
    private void bookCatalogData2ListItemData() {
        group = new ArrayList<CatalogItemTwo>();
        child = new ArrayList<List<CatalogItemTwo>>();
        examItems = new ArrayList<CatalogItemTwo>();
        // Cleared so showExamList builds a new adapter over the new examItems instead of keeping
        // one bound to the previous list.
        examAdapter = null;
        int manyFree = 0;
        if (StringUtil.isNotNull(bookCatalog.audition)) {
            manyFree = Integer.parseInt(bookCatalog.audition);
        }
        int groupCount = 0;
        if (bookCatalog != null && bookCatalog.Volumes != null) {
            groupCount = bookCatalog.Volumes.size();
        }
        for (int i = 0; i < groupCount; i++) {
            Volume bookVolumes = bookCatalog.Volumes.get(i);
            // 封装一级目录数据
            if (StringUtil.isNotNull(bookVolumes.name)) {
                CatalogItemTwo catalogItemTwo = new CatalogItemTwo();
                catalogItemTwo.setType(1);
                catalogItemTwo.setName(bookVolumes.name);
                catalogItemTwo.setLink(bookVolumes.link);
                // 是否免费试读
                if (manyFree > 0 && !isBuy) {
                    catalogItemTwo.setShowFree(true);
                }
                group.add(catalogItemTwo);
                child.add(new ArrayList<CatalogItemTwo>());
            }
            // 封装二级目录数据
            for (Chapter bookChapters : bookVolumes.Chapters) {
                // An unnamed chapter is left out of the lists but still uses up a free slot.
                if (!StringUtil.isNotNull(bookChapters.name)) {
                    manyFree--;
                    continue;
                }
                CatalogItemTwo catalogItemTwo = new CatalogItemTwo();
                catalogItemTwo.setType(2);
                catalogItemTwo.setName(bookChapters.name);
                catalogItemTwo.setLink(bookChapters.link);
                // 有flag标识的可以生成试卷
                catalogItemTwo.setexamAble(bookChapters.flag);
                catalogItemTwo.setChapterID(bookChapters.id);
                catalogItemTwo.setChapterName(bookChapters.name);
                // 是否免费试读
                if (manyFree > 0 && !isBuy) {
                    catalogItemTwo.setShowFree(true);
                }
                // 判断是否可以生成章节测试卷
                if (bookChapters.flag) {
                    examItems.add(catalogItemTwo);
                }
                // The chapter is a group, and its named sections become that group's children.
                group.add(catalogItemTwo);
                ArrayList<CatalogItemTwo> childItem = new ArrayList<CatalogItemTwo>();
                // 封装三级目录数据
                for (Section bookSection : bookChapters.Sections) {
                    if (!StringUtil.isNotNull(bookSection.name)) {
                        continue;
                    }
                    CatalogItemTwo catalogItemThree = new CatalogItemTwo();
                    catalogItemThree.setType(3);
                    catalogItemThree.setName(bookSection.name);
                    catalogItemThree.setLink(bookSection.link);
                    catalogItemThree.setexamAble(bookSection.flag);
                    // 封装节测需要的章数据
                    catalogItemThree.setChapterID(bookChapters.id);
                    catalogItemThree.setChapterName(bookChapters.name);
                    catalogItemThree.setSectionId(bookSection.id);
                    // 是否免费试读
                    if (manyFree > 0 && !isBuy) {
                        catalogItemThree.setShowFree(true);
                    }
                    // 判断是否可以生成节测试卷
                    if (bookSection.flag) {
                        examItems.add(catalogItemThree);
                    }
                    childItem.add(catalogItemThree);
                }
                // Added even when empty, to keep child aligned with group.
                child.add(childItem);
                manyFree--;
            }
            // 如果没有二级目录
            if ((bookVolumes.Chapters == null || bookVolumes.Chapters.size() == 0)
                    && StringUtil.isNotNull(bookVolumes.link))
                manyFree--;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_read_catalog_two);
    }

    @Override
    protected void init() {
        // A missing extra leaves bookId null, which fillData turns into the failure toast.
        bookId = getIntent().getStringExtra("bookId");
        mode = (ModelApplication) getApplication();
        bookshelfService=new BookshelfService(this);
    }

    @Override
    protected void findViews() {
        mainLay = (LinearLayout) findViewById(R.id.main_lay);
        expandableListView = (ExpandableListView) findViewById(R.id.catalog_list);
        examListView = (ListView) findViewById(R.id.catalog_exam_list);
        back = (Button) findViewById(R.id.back);
        tv_catalog=(TextView)findViewById(R.id.tv_catalog);
        tv_exam=(TextView)findViewById(R.id.tv_exam);
    }

    @Override
    protected void setListeners() {
        expandableListView.setOnChildClickListener(onChildClickListener);
        expandableListView.setOnGroupExpandListener(onGroupExpandListener);
        back.setOnClickListener(backClick);
        examListView.setOnItemClickListener(onItemClickListener);
        tv_catalog.setOnClickListener(optionClick);
        tv_exam.setOnClickListener(optionClick);
    }

    @Override
    protected void handleMessage() {
        // Config.DIRECTORY_SUCCESS reloads the catalog the same way a successful request does, and
        // DIRECTORY_FAULT shows the same failure toast.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case Config.DIRECTORY_SUCCESS:
                        fillData();
                        break;
                    case Config.DIRECTORY_FAULT:
                        MyToast.showAtCenter(CatalogActivity2.this, "获取目录失败");
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    // 返回
    private View.OnClickListener backClick = new View.OnClickListener() {
        public void onClick(View v) {
            CatalogActivity2.this.finish();
        }
    };

    // 展开没有子目录但有链接的条目时直接跳转到对应页
    private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        // Expanding a group with no children but a link counts as choosing that entry. The page
        // index counts one for each earlier group that has no children but a link, and the child
        // count for each other group. Example: G0 has no children and no link (0) and G1 has 3
        // sections (3), so expanding a linked, childless G2 returns pageIndex 3.
        @Override
        public void onGroupExpand(int groupPosition) {
            if (child.get(groupPosition).size() == 0
                    && StringUtil.isNotNull(group.get(groupPosition).getLink())) {
                if (ReadActivity.isBuy
                        || group.get(groupPosition).isShowFree()) {
                    int pageIndex = 0;
                    for (int i = 0; i < groupPosition; i++) {
                        if (child.get(i).size() == 0
                                && StringUtil.isNotNull(group.get(i)
                                .getLink())) {
                            pageIndex++;
                        } else {
                            pageIndex += child.get(i).size();
                        }

                    }
                    Intent intent = new Intent();
                    // The caller receives position 0 and the flat pageIndex; finishing closes the
                    // catalog so the reader can jump.
                    intent.putExtra("position", 0);// 页面索引
                    intent.putExtra("pageIndex", pageIndex);// 顺序索引
                    setResult(RESULT_OK, intent);
                    CatalogActivity2.this.finish();
                    return;
                } else {
                    // Locked entries open the purchase screen for the book ReadActivity holds, and
                    // the catalog stays open.
                    Intent intent = new Intent(mContext,
                            ReadBuyActivity.class);
                    intent.putExtra("bookid", ReadActivity.cruBookId);
                    startActivity(intent);
                    return;
                }
            }

        }
    };

    // expandableListView点击目录得到第几页
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        // Uses the same prefix count as onGroupExpand, plus the child's position in its group.
        // Example: G0 is childless with a link (1), G1 has 2 sections (2), so child 1 of G2 gives
        // 1+2+1 = 4. Access is decided by the group's free flag, not the child's.
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            if (ReadActivity.isBuy || group.get(groupPosition).isShowFree()) {
                int pageIndex = 0;
                for (int i = 0; i < groupPosition; i++) {
                    if (child.get(i).size() == 0
                            && StringUtil
                            .isNotNull(group.get(i).getLink())) {
                        pageIndex++;
                    } else {
                        pageIndex += child.get(i).size();
                    }

                }
                pageIndex += childPosition;
                Intent intent = new Intent();
                intent.putExtra("position", 0);// 页面索引
                intent.putExtra("pageIndex", pageIndex);// 顺序索引
                setResult(RESULT_OK, intent);
                CatalogActivity2.this.finish();
                return false;
            }

            // 跳转到购买页面
            Intent intent = new Intent(mContext, ReadBuyActivity.class);
            intent.putExtra("bookid", ReadActivity.cruBookId);
            startActivity(intent);
            return false;
        }
    };

    /**
     * Styles the catalog tab as selected and hides the exam list. With no groups, the expandable
     * list is not made visible.
     */
    private void showCatalogList() {

        examListView.setVisibility(View.GONE);

        tv_catalog
                .setBackgroundResource(R.drawable.btn_read_note_left_white);
        tv_catalog.setTextColor(Color.GRAY);
        tv_exam.setBackgroundResource(R.drawable.btn_read_note_right_black);
        tv_exam.setTextColor(Color.WHITE);

        if (group != null && group.size() > 0 && child != null
                && child.size() > 0) {
            expandableListView.setVisibility(View.VISIBLE);
            if (catalogAdapter == null) {
                catalogAdapter = new CatalogTwoAdapter(this, group, child);
            } else if (needUpdateAdapter) {
                catalogAdapter = new CatalogTwoAdapter(this, group, child);
                needUpdateAdapter = false;
            }
            expandableListView.setAdapter(catalogAdapter);
            // Read right after setAdapter, before any group is expanded, so it equals the number
            // of groups.
            int groupCount = expandableListView.getCount();
            for (int i = 0; i < groupCount; i++) {
                // Groups with no children but a link stay collapsed, so that a tap expands them
                // and triggers the jump in onGroupExpand. All other groups open at once.
                if (child.get(i).size() != 0
                        || !StringUtil.isNotNull(group.get(i).getLink()))
                    expandableListView.expandGroup(i);
            }
        }
    }

    private ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Access is decided by the exam item's own free flag. The item supplies chapter id and
            // name, its own name, and the section id; chapter items have no section id set.
            if (ReadActivity.isBuy || examItems.get(position).isShowFree()) {
                Intent intent = new Intent(CatalogActivity2.this,
                        ExamPagerActivity.class);
                intent.putExtra("chapterID", examItems.get(position)
                        .getChapterID());
                intent.putExtra("subjectName", examItems.get(position)
                        .getChapterName());
                intent.putExtra("ebookID", ReadActivity.cruBookId);
                intent.putExtra("sectionName", examItems.get(position)
                        .getName());
                intent.putExtra("sectionID", examItems.get(position)
                        .getSectionId());// sectionID
                intent.putExtra("source_type", 10); // 来源类型
                startActivity(intent);

            } else {
                // 跳转到购买页面
                Intent intent = new Intent(CatalogActivity2.this,
                        ReadBuyActivity.class);
                intent.putExtra("bookid", ReadActivity.cruBookId);
                startActivity(intent);
            }

        }
    };

    private void showExamList() {

        // Styles the exam tab as selected and hides the catalog. If examItems is empty or unset,
        // the exam list is not made visible.
        expandableListView.setVisibility(View.GONE);

        tv_catalog
                .setBackgroundResource(R.drawable.btn_read_note_left_black);
        tv_catalog.setTextColor(Color.WHITE);
        tv_exam.setBackgroundResource(R.drawable.btn_read_note_right_while);
        tv_exam.setTextColor(Color.GRAY);

        if (examItems != null && examItems.size() > 0) {
            examListView.setVisibility(View.VISIBLE);
            // The exam adapter is built once per exam list. A fresh fade-in wrapper is put around it on every
            // tab switch.
            if (examAdapter == null) {
                examAdapter = new CatalogExamListAdapter(
                        CatalogActivity2.this, examItems);
            }
            AnimationAdapter animAdapter = new AlphaInAnimationAdapter(
                    examAdapter);
            animAdapter.setAbsListView(examListView);
            examListView.setAdapter(animAdapter);
        }
    }

    /**
     * The two tab labels switch between the catalog view and the exam view; other ids are ignored.
     */
    private View.OnClickListener optionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_catalog:
                    showCatalogList();
                    break;
                case R.id.tv_exam:
                    showExamList();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        // Drops any GET_DATA_SUCCESS still queued, so a parse that finished just before
        // destruction does not rebuild lists or touch views afterwards.
        handler.removeCallbacksAndMessages(null);

    }


}
