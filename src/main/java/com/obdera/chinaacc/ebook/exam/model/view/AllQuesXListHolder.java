/*
 * Pull-to-refresh list of a user's questions read from the database, filtered to all, mistakes or
 * the rest. The setters store the query parameters that refresh passes to the request, so they
 * must be set before refreshing. When the load completes, every question is sorted into one of two
 * lists by a per-question mistake check, and the list matching quesType is shown.
 * notifyQuesTypeChange later switches among the cached lists without querying again.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obdera.chinaacc.ebook.exam.adapter.ExamMyQuesAdapter;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.model.getter.ExamGetter;
import com.obdera.chinaacc.ebook.exam.model.getter.GetQuesFromDBRequest;
import com.obdera.chinaacc.ebook.exam.model.getter.Item;

import java.util.ArrayList;
import java.util.List;

public class AllQuesXListHolder extends BaseExamXList implements ExamGetter.GetQuesFromDBCallback {
    private ExamGetter examGetter;
    private GetQuesFromDBRequest getQuesFromDBRequest;
    private ExamMyQuesService ems;
    private ExamMyQuesAdapter myQuesAdapter;
    private String uid;
    private String queryID;
    private int queryType;//试题查询方式 按照章节或者按照章节
    private int showType;//显示试题的选项  显示解析答案 显示所有答案 显示我的答案
    private List<QuestionBean> questions;//试题
    private List<QuestionBean> misQuestions = new ArrayList<>();
    private List<QuestionBean> favQuestions = new ArrayList<>();
    private int quesType;//试题类型 全部、错题或者收藏


    public AllQuesXListHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AllQuesXListHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AllQuesXListHolder(Context context) {
        super(context);
        init();
    }

    private void init(){
        examGetter = new ExamGetter();
        examGetter.setQuesFromDBCallback(this);
        getQuesFromDBRequest = new GetQuesFromDBRequest(context);
        ems = new ExamMyQuesService(context);
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setQueryID(String queryID) {
        this.queryID = queryID;
    }



    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }



    /**
     * Also forwards the value to an existing adapter; before the first load it is only stored,
     * then handed to the adapter when the adapter is created.
     */
    public void setShowType(int showType) {
        this.showType = showType;
        if(myQuesAdapter != null){
            myQuesAdapter.setShowType(showType);
        }
    }

    public void setQuesType(int quesType) {
        this.quesType = quesType;
        if(myQuesAdapter != null){
            myQuesAdapter.setQuesType(quesType);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        examGetter.getQuesFromDB(uid, queryID, queryType, showType, quesType, getQuesFromDBRequest);
    }

    @Override
    public void onGetQuesFromDBComplete(Item<List<QuestionBean>> item) {
        questions = item.get("exam_quess");
        // Classification runs before a list is chosen, so misQuestions and favQuestions match the
        // freshly loaded questions.
        classifyQuestions(questions);
        List<QuestionBean> list = null;
        // 0: 全部  1: 错题  2: 收藏
        switch (quesType) {
            case 0:
                list = questions;
                break;
            case 1:
                list = misQuestions;
                break;
            case 2:
                list = favQuestions;
                break;
            // Any other quesType leaves list null, and that null is passed to the adapter.
            default:
                break;
        }
        if (isAdapterNull()) {
            myQuesAdapter = new ExamMyQuesAdapter(context, list);
            myQuesAdapter.setQuesType(quesType);
            myQuesAdapter.setShowType(showType);
        } else {
            myQuesAdapter.setQuestions(list);
        }
        setOrNotifyAdapter(myQuesAdapter);
        this.refreshComplete();

    }

    /**
     * Each question goes into exactly one list. For example, with A, B and C where only B is a
     * stored mistake for uid, misQuestions becomes [B] with quesCatagory 1 and favQuestions
     * becomes [A, C] with quesCatagory 2. Both lists are cleared first so repeated loads do not
     * duplicate entries; a null list would throw.
     */
    private void classifyQuestions(List<QuestionBean> questionList) {
        misQuestions.clear();
        favQuestions.clear();
        for (QuestionBean question : questionList) {
            boolean flag = ems.isMisQues(uid, question.questionId);
            if (flag) {
                question.quesCatagory = 1;
                misQuestions.add(question);
            } else {
                question.quesCatagory = 2;
                favQuestions.add(question);
            }
        }
    }

    /**
     * Needs a completed load, since myQuesAdapter is created only then; it reuses the cached lists
     * rather than reading the database.
     */
    public void notifyQuesTypeChange(int newQuesType) {
        this.quesType = newQuesType;
        switch (newQuesType) {
            case 0:
                myQuesAdapter.setQuestions(questions);
                break;
            case 1:
                myQuesAdapter.setQuestions(misQuestions);
                break;
            case 2:
                myQuesAdapter.setQuestions(favQuestions);
            default:
                break;

        }
        setOrNotifyAdapter(myQuesAdapter);
    }
}
