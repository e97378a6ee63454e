/*
 * Loads a user's stored questions from the local database on a fresh background thread, one page
 * of 100 at a time, and gathers them into a single list. queryType selects which ExamMyQuesService
 * query runs, and queryID, showType and quesType are passed through to that query. When a page
 * comes back empty, the list is wrapped in a QuesItem under "exam_quess" and posted to the given
 * handler with the database-complete code, which ExamGetter casts back and hands to its callback.
 */
package com.obdera.chinaacc.ebook.exam.model.getter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.core.Constants;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.MyQuesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetQuesFromDBRequest implements ExamGetter.IGetQuesFromDB {

    private ExamMyQuesService ems;

    public GetQuesFromDBRequest(Context context) {
        ems = new ExamMyQuesService(context);
    }

    @Override
    public void onGetQuesFromDB(final Handler inHandler, final String inUid,
            final String inQueryID, final int inQueryType, final int inShowType, final int inQuesType) {
        // Each call starts its own thread and copies the parameters into that thread's fields, so
        // overlapping calls do not share paging state.
        new Thread() {
            int startIndex = 0;
            // The range is inclusive as passed, so the first page asks for rows 0 to 99, the next
            // for 100 to 199, and so on.
            int endIndex = 99;
            int queryType = inQueryType;
            int quesType = inQuesType;
            int showType = inShowType;
            String queryID = inQueryID;
            String uid = inUid;

            @Override
            public void run() {
                List<QuestionBean> questions = new ArrayList<QuestionBean>();
                List<QuestionBean> temp = new ArrayList<QuestionBean>();
                // Read in pages of 100 until a page comes back empty
                do {
                    // If queryType matches no case, temp stays this cleared list, so the loop ends
                    // after one pass and an empty list is posted.
                    temp.clear();
                    switch (queryType) {
                        // Type 0 calls getMyQuestionsFromDB, which takes no queryID; every other
                        // case filters by queryID.
                        case 0:
                            temp = ems.getMyQuestionsFromDB(uid, startIndex, endIndex,
                                    quesType, showType);
                            break;
                        case Constants.ExamDoQuesAct.TYPE_EBOOK:
                            temp = ems.getQuestionInEbook(uid, queryID, startIndex, endIndex,
                                    showType, quesType);
                            break;
                        case Constants.ExamDoQuesAct.TYPE_CHAPTER:
                            temp = ems.getQuestionInChapter(uid, queryID, startIndex, endIndex,
                                    showType, quesType);
                            break;
                        case Constants.ExamDoQuesAct.TYPE_SECTION:
                            temp = ems.getQuestionInSection(uid, queryID, startIndex, endIndex,
                                    showType, quesType);
                            break;
                        default:
                            break;
                    }
                    questions.addAll(temp);
                    // For example, with 150 matching rows the loop reads 0–99 (100 rows), 100–199
                    // (50 rows) and 200–299 (empty) and then stops, so there is always one extra
                    // query after the last page.
                    startIndex = startIndex + 100;
                    endIndex = endIndex + 100;
                } while (MyQuesUtil.isCollectionNotEmpty(temp));
                // The message is posted even when nothing was found, so the callback always
                // receives an item whose list may be empty.
                QuesItem item = new QuesItem();
                item.set("exam_quess", questions);
                Message msg = inHandler.obtainMessage(Constants.IGetQuesFromDB.GET_QUES_FROM_DB_COMPLETE);
                msg.obj = item;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Accepts only the key "exam_quess": set ignores any other key and get returns null for it. It
     * is a non-static inner class, so each instance holds a reference to its GetQuesFromDBRequest.
     */
    public final class QuesItem extends Item<List<QuestionBean>> {

        public QuesItem() {
            map = new HashMap<String, List<QuestionBean>>();
        }

        private static final long serialVersionUID = 9018882213807010458L;

        @Override
        public void set(String key, List<QuestionBean> value) {
            if ("exam_quess".equals(key)) {
                map.put(key, value);
            }
        }

        @Override
        public List<QuestionBean> get(String key) {
            if ("exam_quess".equals(key)) {
                return map.get(key);
            }
            return null;
        }
    }


}
