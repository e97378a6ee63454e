/*
 * Pull-to-refresh list of exam books that loads through a three-step callback chain. refresh reads
 * the stored user id and asks for questions from the network. Each completion callback starts the
 * next step: books from the network, then books from the local database. The last callback fills
 * the adapter and ends the refresh. Each step ignores isSuccess, so the database read happens even
 * when the network steps fail.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.adapter.ExamBookAdapter;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.exam.model.getter.ExamGetter;
import com.obdera.chinaacc.ebook.exam.model.getter.GetQuesFromNetRequest;
import com.obdera.chinaacc.ebook.exam.model.getter.GetSimpleBookFromDBRequest;
import com.obdera.chinaacc.ebook.exam.model.getter.GetSimpleBookFromNetRequest;

import java.util.ArrayList;
import java.util.List;

public class AllBookXListHolder extends BaseExamXList implements ExamGetter.GetQuesFromNetCallback,
        ExamGetter.GetSimpleBookFromNetCallback,
        ExamGetter.GetSimpleBookFromDBCallback {
    private ExamGetter examGetter;//获取考试相关信息
    private GetQuesFromNetRequest getQuesFromNetRequest;//从网络上 获取试题数据
    private GetSimpleBookFromNetRequest getSimpleBookFromNetRequest;//从网络上获取考试相关信息
    private GetSimpleBookFromDBRequest getSimpleBookFromDBRequest;//从db 里面获取考试相关信息
    private ExamMyQuesService ems;
    private ExamBookAdapter examBookAdapter;// 我的考试列表的Adapter
    private String uid;


    public AllBookXListHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init runs after the base constructor, so the inherited context field is already set.
        init();
    }

    public AllBookXListHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AllBookXListHolder(Context context) {
        super(context);
        init();
    }

    private void init(){
        ems = new ExamMyQuesService(context);
        examGetter = new ExamGetter();

        examGetter.setGetQuesFromNetCallback(this);//试题从网络上获取完成后 回调
        getQuesFromNetRequest = new GetQuesFromNetRequest(context);

        examGetter.setGetSimpleBookFromNetCallback(this);//试题信息从网络上获取完成后 回调
        getSimpleBookFromNetRequest = new GetSimpleBookFromNetRequest(context);

        examGetter.setGetSimpleBookFromDBCallback(this);//试题信息从db 中获取完成后 回调
        getSimpleBookFromDBRequest = new GetSimpleBookFromDBRequest(context);
    }


    @Override
    public void refresh() {
        // uid is kept in a field because the later callbacks reuse it for their requests.
        uid = Preference.getInstance().readUID();
        examGetter.getQuesFromNet(uid, getQuesFromNetRequest);
    }

    /**
     * 获取试题信息 从 网络上
     */
    @Override
    public void getQuesFromNetComplete(boolean isSuccess) {
        examGetter.getSimpleBookFromNet(uid, getSimpleBookFromNetRequest);
    }

    /**
     * 获取试题信息 完成 从网络上
     */
    @Override
    public void getSimpleBookFromNetComplete(boolean isSuccess) {
        examGetter.getSimpleBookFromDB(uid, getSimpleBookFromDBRequest);
    }

    /**
     * 获取试题信息 从数据库
     */
    @Override
    public void onGetSimpleBookFromDBComplete(GetSimpleBookFromDBRequest.ExamBooksItem item) {
        List<ExamEbook> ebooks = item.get("exam_books");
        if (isAdapterNull()) {
            // The first load creates the adapter; the cast requires the request to supply an
            // ArrayList.
            examBookAdapter = new ExamBookAdapter(context, (ArrayList<ExamEbook>) ebooks);
        } else {
            // Later loads swap the list in place, and setOrNotifyAdapter then only notifies.
            examBookAdapter.setEbooks((ArrayList<ExamEbook>) ebooks);
        }
        setOrNotifyAdapter(examBookAdapter);
        // Hides the progress title and tells any listener that the chain has finished.
        refreshComplete();


    }

}
