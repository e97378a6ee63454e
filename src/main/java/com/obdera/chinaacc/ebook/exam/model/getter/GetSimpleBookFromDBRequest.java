/*
 * Reads a user's exam books from the local database on a background thread. The list is wrapped in
 * an ExamBooksItem under the key "exam_books" and posted to the given handler with the
 * database-complete code; ExamGetter then casts msg.obj back to this item type for its callback.
 * Unlike the network requests, there is no exception handling, so a failing read posts no message.
 */
package com.obdera.chinaacc.ebook.exam.model.getter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.core.Constants;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetSimpleBookFromDBRequest implements ExamGetter.IGetSimpleBookFromDB {

    private ExamMyQuesService ems;
    private Handler handler;
    private String uid;

    public GetSimpleBookFromDBRequest(Context context) {
        ems = new ExamMyQuesService(context);
    }

    @Override
    public void onGetSimpleBookFromDB(final Handler inHandler, final String inUid) {
        // These fields are read inside the thread, so a second call before the first thread posts
        // can redirect the first result to the newer handler.
        handler = inHandler;
        uid = inUid;
        new Thread() {
            @Override
            public void run() {
                ArrayList<ExamEbook> books = ems.getExamBooks(uid);
                ExamBooksItem item = new ExamBooksItem();
                item.set("exam_books", books);
                Message msg = handler.obtainMessage(Constants.IGetSimpleBookFromDB.GET_BOOK_FROM_DB_COMPLETE);
                msg.obj = item;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Only the key "exam_books" is stored or returned; any other key is ignored on set and yields
     * null on get.
     */
    public final class ExamBooksItem extends Item<List<ExamEbook>> {

        public ExamBooksItem() {
            map = new HashMap<String, List<ExamEbook>>();
        }

        private static final long serialVersionUID = -7878798456705929368L;

        @Override
        public void set(String key, List<ExamEbook> value) {
            if ("exam_books".equals(key)) {
                map.put(key, value);
            }
        }

        @Override
        public List<ExamEbook> get(String key) {
            if ("exam_books".equals(key)) {
                return map.get(key);
            }
            return null;
        }
    }
}
