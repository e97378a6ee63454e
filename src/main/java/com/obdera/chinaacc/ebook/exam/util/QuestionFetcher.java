/*
 * Loads QuestionBeans for a paper, section, chapter or comma-separated ID list, trying the local
 * database through QuestionDataFactory first. When the result is empty, it downloads the chapter's
 * questions in pages of 200 and repeats the local lookup. The paper, section and chapter methods
 * send NO_INTERNET to the handler when no network is available.
 */
package com.obdera.chinaacc.ebook.exam.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.exam.core.Constants;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.task.ExamTask;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取Question的帮助类
 *
 */
public class QuestionFetcher {
    private Context context;
    private String ebookID;
    private String chapterID;
    private String uid;
    private Handler handler;

    public QuestionFetcher(Context context, String uid, String ebookID, String chapterId) {
        this.context = context;
        this.ebookID = ebookID;
        this.uid = uid;
        this.chapterID = chapterId;
    }

    /**
     * The handler passed here receives the NO_INTERNET message from the paper, section and chapter
     * fetch methods.
     */
    public QuestionFetcher(Context mContext, String uid, String ebookID, String chapterID, Handler handler) {
        this.context = mContext;
        this.ebookID = ebookID;
        this.uid = uid;
        this.chapterID = chapterID;
        this.handler = handler;
    }

    public List<QuestionBean> fetchQuestionsByPaperId(String paperId) {
        List<QuestionBean> beans = QuestionDataFactory.getQuestionBeansByPaperId(context, paperId, uid);
        if (isNull(beans)) {
            if (NetUtil.detectAvailable(context)) {
                // A paper is filled by downloading the whole stored chapter, with an empty
                // sectionID, not by paper ID.
                insertQuestionsFromNet(chapterID, "");
                beans = QuestionDataFactory.getQuestionBeansByPaperId(context, paperId, uid);
            } else {
                handler.sendEmptyMessage(Constants.ExamPagerAct.NO_INTERNET);
            }
        }
        return beans;
    }

    public List<QuestionBean> fetchQuestionsBysectionID(String sectionID) {
        List<QuestionBean> beans = QuestionDataFactory.getQuestionBeansBySectionId(context, uid, ebookID, sectionID);
        if (isNull(beans)) {
            if (NetUtil.detectAvailable(context)) {
                insertQuestionsFromNet(chapterID, sectionID);
                beans = QuestionDataFactory.getQuestionBeansBySectionId(context, uid, ebookID, sectionID);
            } else {
                handler.sendEmptyMessage(Constants.ExamPagerAct.NO_INTERNET);
            }
        }
        return beans;
    }


    public List<QuestionBean> fetchQuestionsByChapterId() {
        List<QuestionBean> beans = QuestionDataFactory.getQuestionBeansByChapterId(context, uid, ebookID, chapterID);
        if (isNull(beans)) {
            if (NetUtil.detectAvailable(context)) {
                insertQuestionsFromNet(chapterID, "");
                beans = QuestionDataFactory.getQuestionBeansByChapterId(context, uid, ebookID, chapterID);
            } else {
                handler.sendEmptyMessage(Constants.ExamPagerAct.NO_INTERNET);
            }
        }
        return beans;
    }

    /**
     * The split IDs are wrapped in a new ArrayList because parseQuestionIds removes parent and
     * child IDs from the list. A fresh copy is built for the second lookup because the first copy
     * may have been shortened.
     */
    public List<QuestionBean> fetchQuestionsByQuestionId(String questionId, String sectionID ) {
        // 逗号分隔的questionId拆分为ID数组
        String[] ids = questionId.split(",");
        List<QuestionBean> beans = QuestionDataFactory.parseQuestionIds(context,
                new ArrayList<String>(Arrays.asList(ids)), uid, true);
        if (isNull(beans)) {
            // Without a section, the download covers the whole chapter; no NO_INTERNET message is
            // sent on this path.
            if(TextUtils.isEmpty(sectionID)){
                insertQuestionsFromNet(chapterID, "");
            }else{
                insertQuestionsFromNet(chapterID,sectionID);
            }
            beans = QuestionDataFactory.parseQuestionIds(context, new ArrayList<String>(Arrays.asList(ids)), uid);
        }

        return beans;
    }

    /**
     * Requests index ranges 0–200, 200–400 and so on. It stops when a request returns null or
     * ExamTask.parserJson returns a null or empty list. It returns at once without a network.
     */
    private void insertQuestionsFromNet(String chapterID, String sectionID) {
        if (!NetUtil.detectAvailable(context)) {
            return;
        }

        // 分段获取题目
        int startNum = 0;
        int step = 200;
        List<String> list;
        do {
            int endNum = startNum + step;

            Map<String, String> paramMap = new HashMap<String, String>();
            String time = DateUtil.getString(new Date());
            // The key is the MD5 of chapterID, sectionID, the current formatted time and the
            // person key, concatenated in that order. The same time string is sent as the time
            // parameter.
            String pkey = MD5.getMD5(chapterID + sectionID
                    + time + PathUtil.getPersonkey());
            paramMap.put("pkey", pkey);
            paramMap.put("time", time);
            paramMap.put("chapterID", chapterID);
            paramMap.put("sectionID", sectionID);
            paramMap.put("startIndex", String.valueOf(startNum));
            paramMap.put("endIndex", String.valueOf(endNum));
            String ENTEY_URL = PathUtil.getMemberApi() + "/mobile/bookshop/getEbookQuesByChapter.shtm";
            // 获取数据
            String result = AppUtil.getWithString(ENTEY_URL, paramMap);
            if (result == null) {
                return;
            }
            ExamTask task = new ExamTask(context, ebookID, chapterID, sectionID);
            list = task.parserJson(result);
            startNum = endNum;
        } while (list != null && !list.isEmpty());
    }

    private boolean isNull(List list) {
        return list == null || list.size() == 0;
    }
}
