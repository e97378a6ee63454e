/*
 * Calls getAllMyBook for a user on a background thread and reports only whether it succeeded,
 * posting the success or fail code to the given handler. The message carries no data, so callers
 * must load the books by other means, such as the database request.
 */
package com.obdera.chinaacc.ebook.exam.model.getter;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinaacc.ebook.exam.core.Constants;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;

public class GetSimpleBookFromNetRequest implements
        ExamGetter.IGetSimpleBookFromNet {

    private ExamMyQuesService ems;
    private Handler handler;
    private Context context;
    private String uid;

    public GetSimpleBookFromNetRequest(Context context) {
        this.context = context;
        ems = new ExamMyQuesService(context);
    }

    @Override
    public void onGetSimpleBookFromNet(Handler inHandler, final String inUid) {
        handler = inHandler;
        uid = inUid;
        new Thread() {
            @Override
            public void run() {
                try {
                    ems.getAllMyBook(uid);
                    // The success code is sent only if getAllMyBook returns without throwing.
                    handler.obtainMessage(Constants.IGetSimpleBookFromNet.GET_BOOK_FROM_NET_SUCCESS).sendToTarget();
                } catch (Exception e) {
                    // Any exception, not only network errors, is reported as the same fail code.
                    handler.obtainMessage(Constants.IGetSimpleBookFromNet.GET_BOOK_FROM_NET_FAIL).sendToTarget();
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
