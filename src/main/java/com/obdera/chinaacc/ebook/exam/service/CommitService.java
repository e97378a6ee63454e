/*
 * Synchronises a user's locally recorded favorite and mistake questions with the server, one
 * intent at a time, when the network is available. The user's question list is sorted by ebookID
 * and then split into an upload list and per-ebook groups of deleted questions. For each group a
 * delete request is queued, followed by one upload request, on the application's Volley queue. The
 * response callbacks update the local store through questionStore. pendingQuestions, favoriteIds
 * and ebookQuestions are filled by collectQuestions and later read by those callbacks.
 */
package com.obdera.chinaacc.ebook.exam.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.app.config.ApiConstants;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.util.AppConfig;
import com.obdera.chinaacc.ebook.app.util.DateUtil;
import com.obdera.chinaacc.ebook.app.util.ScreenUtils;
import com.obdera.chinaacc.ebook.exam.dao.ExamErrorRecordDao;
import com.obdera.chinaacc.ebook.exam.entity.ErrorRecordData;
import com.obdera.chinaacc.ebook.exam.loader.QuestionLoader;
import com.obdera.chinaacc.ebook.exam.request.QuesSubmitRequest;
import com.obdera.chinaacc.ebook.exam.request.UploadQuesRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *答题提交service
 */
public class CommitService extends IntentService {

    /**
     * Only the user's own not-yet-uploaded favorite or mistake questions; the upload callback
     * marks exactly these as uploaded.
     */
    private List<ErrorRecordData> pendingQuestions = new ArrayList<ErrorRecordData>();
    private ArrayList<String> favoriteIds = new ArrayList<String>();
    private ExamErrorRecordDao questionStore;
    /**
     * Questions from questionStore.getEbookQuestions; the upload callback clears them in the store
     * only when this list is non-empty.
     */
    private List<ErrorRecordData> ebookQuestions;


    public CommitService() {
        super("CommitService");
    }

    /**
     * 按ebookID对问题进行排序
     *
     * @param questions 要排序的问题
     */
    public static void sortQuestions(List<ErrorRecordData> questions) {
        // Non-empty ebookIDs compare as strings, and an empty or null ebookID sorts before any
        // non-empty one. Example: ebookIDs "b", "", "a" sort to "", "a", "b".
        Collections.sort(questions, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareQuestions((ErrorRecordData) o1, (ErrorRecordData) o2);
            }

            public int compareQuestions(ErrorRecordData question, ErrorRecordData t1) {
                String flag = question.getEbookID();
                String flag1 = t1.getEbookID();

                if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(flag1)) {
                    return flag.compareTo(flag1);
                } else if (!TextUtils.isEmpty(flag) && TextUtils.isEmpty(flag1)) {
                    return 1;
                } else if (TextUtils.isEmpty(flag) && !TextUtils.isEmpty(flag1)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Comma-joins question ids with no trailing comma. Ids 3 and 7 give "3,7", and an empty list
     * gives "".
     */
    public static String joinQuestionIds(List<ErrorRecordData> questions) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i != questions.size(); i++) {
            builder.append(questions.get(i).getQuestionID());
            if (i != questions.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and shared by collectQuestions and every response
        // callback.
        questionStore = new ExamErrorRecordDao();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a network the intent is dropped; nothing is loaded or sent.
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            return;// 判断网络是否可用
        }

        ArrayList<ErrorRecordData> questionsToUpload = new ArrayList<ErrorRecordData>();
        ArrayList<Map<String, Object>> deleteActions = new ArrayList<Map<String, Object>>();

        List<ErrorRecordData> errorRecordDataList = QuestionLoader.loadQuestions(PageExtra.getUid(), false);
         if(null!=errorRecordDataList&&!errorRecordDataList.isEmpty()){
             // Sorting must come before collectQuestions, whose delete grouping only merges
             // neighbouring questions with equal ebookIDs.
             sortQuestions(errorRecordDataList);
             collectQuestions(questionsToUpload, deleteActions, errorRecordDataList);
             String uid =PageExtra.getUid();
             // Delete requests are queued before the upload request, but both run asynchronously,
             // so their responses may arrive in any order.
             deleteOnlineQuestions(deleteActions, uid);
             uploadQuestions(questionsToUpload, uid);
         }



    }

    /**
     * 上传问题（方法）
     *
     * @param questionsToUpload 要提交的问题
     * @param uid               用户ID
     */
    private void uploadQuestions(final List<ErrorRecordData> questionsToUpload, final String uid) {
        //如果上传的问题不为空
        if (questionsToUpload != null && !questionsToUpload.isEmpty()) {
            //设置上传问题的url地址
            final String userUploadQuesUrl = AppConfig.getBaseUrl() + ApiConstants.UPLOAD_QUESTIONS_PATH;

            final String questionsInfo = buildQuestionsJson(questionsToUpload);
            Logger.debug("CommitService", "uploadQues questionsInfo = " + questionsInfo);
            Logger.debug("CommitService", "quesToUpload.size = " + questionsToUpload.size());
            UploadQuesRequest uploadQuesRequest;

            final String time = DateUtil.formatTime(new Date());
            // The signature hashes uid, time, questionsInfo and the sign key in that order, while
            // the delete request uses a different order (uid, question ids, time, key).
            final String pkey = HashUtil.hash(uid + time + questionsInfo + AppConfig.getSignKey());

            uploadQuesRequest = new UploadQuesRequest(userUploadQuesUrl, new Response.Listener<Map<String, Object>>() {
                @Override
                public void onResponse(Map<String, Object> stringObjectMap) {
                    uploadSuccess(stringObjectMap);
                }


                public void uploadSuccess(Map<String, Object> data) {
                    // Only the user's own favorite or mistake questions are marked isUpload=1. The
                    // ebook questions added later in collectQuestions are not in pendingQuestions.
                    // Nothing is marked or cleared unless the server returns code "1".
                    if (data == null || !"1".equals(data.get("code"))) {
                        Logger.error("CommitService", "上传“我的习题”失败");
                        return;
                    }
                    for (ErrorRecordData question : pendingQuestions) {
                        //表名
                        String tableName = question.isFavorite() ? "QZ_MEMBER_FAV_QUES"
                                : "QZ_MEMBER_MIS_QUES";

                        List<Map<String, String>> params = new ArrayList<Map<String, String>>();
                        Map<String, String> valueMap = new HashMap<String, String>();
                        valueMap.put("key", "isUpload");
                        valueMap.put("value", "1");
                        params.add(valueMap);
                        questionStore.updateQuestion(tableName, uid, question.getQuestionID(), params);
                    }
                    // Ebook questions are cleared only after a successful upload, because they
                    // were sent in the same request.
                    if (ebookQuestions != null && ebookQuestions.size() > 0) {
                        questionStore.clearEbookQuestions(PageExtra.getUid());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger.error("CommitService", "上传“我的习题”失败");
                    // On a transport error the service stops itself, and no local record changes.
                    CommitService.this.stopSelf();
                }
            });

            Map<String, String> params = null;
            // Exceptions while filling the parameters are only printed; the request is still
            // logged and queued.
            try {
                params = uploadQuesRequest.getParams();
                params.put("time", time);
                params.put("uid", uid);
                params.put("questionsInfo", questionsInfo);
                params.put("pkey", pkey);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug("examQuesUploadRequest", "examQuesUploadRequest url = " + ScreenUtils.buildUrl(userUploadQuesUrl, params));
            BaseApplication.getInstance().getRequestQueue()
                    .add(uploadQuesRequest);

        }

    }

    /**
     * 删除在线问题
     *
     * @param deleteActions 按ebookID分组的待删除问题
     * @param uid           用户ID
     */
    private void deleteOnlineQuestions(List<Map<String, Object>> deleteActions, final String uid) {
        // 逐个ebook处理
        for (Map<String, Object> action : deleteActions) {
            // Each group builds its own signature from its comma-joined question ids, its own
            // ebookID and operateType "0".
            final List<ErrorRecordData> questions = (List) action.get("questions");
            final String time = DateUtil.formatTime(new Date());
            final String delQid = joinQuestionIds(questions);
            final String delEbookID = (String) action.get("ebookID");
            final String pkey = HashUtil.hash(uid + delQid + time + AppConfig.getSignKey());
            final String deleteUrl = AppConfig.getBaseUrl() + ApiConstants.DELETE_QUESTIONS_PATH;
            QuesSubmitRequest request = new QuesSubmitRequest(
                    deleteUrl,
                    new Response.Listener<Map<String, Object>>() {
                        @Override
                        public void onResponse(Map<String, Object> map) {
                            handleDeleteResponse(map);
                        }


                        public void handleDeleteResponse(Map<String, Object> rspData) {
                            // Nothing local changes unless the server answers with code "1".
                            String code = (String) rspData.get("code");

                            if ("1".equals(code)) {
                                for (ErrorRecordData question : questions) {
                                    // The local named ebookID holds the question id. A row is
                                    // removed from the favorite table when it exists there, and
                                    // otherwise from the mistake table.
                                    String ebookID = question.getQuestionID();
                                    String tableName = "QZ_MEMBER_FAV_QUES";
                                    boolean questionInStore = questionStore
                                            .isQuestionInTable(uid, ebookID, tableName);
                                    if (questionInStore) {
                                        questionStore.deleteQuestion(tableName,
                                                uid, ebookID);
                                    } else {
                                        questionStore.deleteQuestion("QZ_MEMBER_MIS_QUES", uid, ebookID);
                                    }
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.warn("killQues", "在线删除题目失败");
                        }
                    });
            try {
                Map<String, String> params = request.getParams();
                params.put("time", time);
                params.put("uid", uid);
                params.put("questionID", delQid);
                params.put("ebookID", delEbookID);
                params.put("operateType", "0");
                params.put("pkey", pkey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseApplication.getInstance().getRequestQueue().add(request);
        }

    }


    /**
     * 搜集问题列表
     *
     * @param errorRecordToUpload 收集要上传的问题
     * @param deleteActions       收集按ebookID分组的待删除问题
     * @param errorRecordDataList 已按ebookID排序的全部问题
     */
    private void collectQuestions(List<ErrorRecordData> errorRecordToUpload, List<Map<String, Object>> deleteActions, List<ErrorRecordData> errorRecordDataList) {
        // A single question can be added to more than one list: a deleted favorite question is
        // both queued for deletion and recorded in favoriteIds, and it also goes to the upload
        // list if it is not yet uploaded.
        List<ErrorRecordData> recycledItems = new ArrayList<ErrorRecordData>();
        for (int i = 0; i != errorRecordDataList.size(); i++) {
            ErrorRecordData question = errorRecordDataList.get(i);
            // 未上传的收藏题或错题加入上传列表
            if (!question.isUploaded() && (question.isFavorite() || question.isMistake())) {
                errorRecordToUpload.add(question);
            }
            //搜集需在线删除的题目
            if (question.isDeleted()) {
                recycledItems.add(question);
            }
            // 搜集收藏的题目
            if (question.isFavorite()) {
                favoriteIds.add(question.getQuestionID());
            }
        }
        // Copied before the ebook questions are appended, so pendingQuestions holds only the
        // user's own questions.
        pendingQuestions.addAll(errorRecordToUpload);
        ebookQuestions = questionStore.getEbookQuestions(PageExtra.getUid());
        //加入未收藏的题目
        for (ErrorRecordData question : ebookQuestions) {
            // Ebook questions whose ids are among the user's favorites are skipped, so a favorite
            // is not sent twice.
            if (!favoriteIds.contains(question.getQuestionID())) {
                errorRecordToUpload.add(question);
            }
        }
        //将需删除的题目按ebookID分组
        String preUuID = "";
        Map<String, Object> deleteAction = null;
        // Consecutive items with the same ebookID share one group, and a group is added to
        // deleteActions when the ebookID changes or at the last item. Example: ebookIDs A, A, B
        // give {A: [q0, q1]} and {B: [q2]}. A single item forms one group, and no deleted items
        // means no groups.
        for (int i = 0; i < recycledItems.size(); i++) {
            ErrorRecordData recycledItem = recycledItems.get(i);
            String currentUuID = recycledItem.getEbookID();
            // The null check makes the first item always open a group, even when its ebookID
            // equals the initial empty preUuID.
            if (deleteAction == null || !preUuID.equals(currentUuID)) {
                if (deleteAction != null) {
                    deleteActions.add(deleteAction);
                }
                deleteAction = new HashMap<String, Object>();
                deleteAction.put("ebookID", currentUuID);
                deleteAction.put("questions", new ArrayList<ErrorRecordData>());
                ((List) deleteAction.get("questions")).add(recycledItem);
                // 如果是最后一条记录
                if (recycledItems.size() - 1 == i) {
                    deleteActions.add(deleteAction);
                }
            } else {
                if (i == recycledItems.size() - 1) {
                    ((List) deleteAction.get("questions")).add(recycledItem);
                    deleteActions.add(deleteAction);
                    preUuID = currentUuID;
                    continue;
                }
                ((List) deleteAction.get("questions")).add(recycledItem);
            }
            preUuID = currentUuID;

        }

    }

    /**
     * 生成问题Json
     *
     * @param questions 要转换的问题
     * @return 问题Json，出错时为空字符串
     */
    private String buildQuestionsJson(List<ErrorRecordData> questions) {
        // Produces {"questionsInfo": [...]}, with one object per question. cFlag is "2" for a
        // favorite and "1" otherwise, and isRecycled is "1" or "0". If any put fails, the result
        // is the empty string instead of partial JSON.
        JSONObject jsonobj = new JSONObject();
        JSONArray questionsInfo = new JSONArray();
        String jsonStr = "";
        try {
            for (ErrorRecordData question : questions) {
                JSONObject quesObj = new JSONObject();
                quesObj.put("questionID", question.getQuestionID());
                quesObj.put("ebookID", question.getEbookID());
                quesObj.put("sectionID", question.getSectionID());
                quesObj.put("chapterID", question.getChapterID());
                quesObj.put("cFlag", question.isFavorite() ? "2" : "1");
                quesObj.put("userAnswer", question.getUserAnswer());
                quesObj.put("isRecycled", question.isRecycled() ? "1" : "0");
                questionsInfo.put(quesObj);
            }

            jsonobj.put("questionsInfo", questionsInfo);
            jsonStr = jsonobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
