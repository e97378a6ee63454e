/*
 * Runs loads of a user's questions and books, from the network or the local database, and routes
 * every result back through one shared Handler. A caller first registers a result callback with
 * the matching setter, then calls a get method with a worker that implements the matching
 * I-interface. The get method hands the worker the shared handler and the uid; the worker does its
 * work on its own thread and posts a message code to that handler. handleMessage maps each code to
 * its callback: network loads report a success flag, and database loads pass the loaded Item from
 * msg.obj.
 */
package com.obdera.chinaacc.ebook.exam.model.getter;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.core.Constants;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.List;

public class ExamGetter {

    /**
     * Each callback stays null until its setter runs; handleMessage checks for null, so a result
     * that arrives before a callback is registered is silently dropped.
     */
    private GetQuesFromNetCallback getQuesFromNetCallback;
    private GetSimpleBookFromNetCallback getSimpleBookFromNetCallback;
    private GetSimpleBookFromDBCallback getSimpleBookFromDBCallback;
    private GetQuesFromDBCallback getQuesFromDBCallback;

    /**
     * The no-argument Handler in the field initializer binds to the Looper of the thread that
     * builds this object, so construction must happen on a thread with a Looper, and every
     * callback then runs on that thread.
     */
    public ExamGetter() {
    }

    // Message codes: 10/11 questions from net ok/failed, 20/21 books from net ok/failed,
    // 30 books loaded from db, 40 questions loaded from db
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes not listed here fall to default and are ignored, so a worker that
            // posts any other code never reaches a callback.
            switch (msg.what) {
                case Constants.IGetQuesFromNet.GET_QUES_FROM_NET_SUCCESS:
                    if (getQuesFromNetCallback != null) {
                        getQuesFromNetCallback.getQuesFromNetComplete(true);
                    }
                    break;
                case Constants.IGetQuesFromNet.GET_QUES_FROM_NET_FAIL:
                    if (getQuesFromNetCallback != null) {
                        getQuesFromNetCallback.getQuesFromNetComplete(false);
                    }
                    break;
                case Constants.IGetSimpleBookFromNet.GET_BOOK_FROM_NET_SUCCESS:
                    if (getSimpleBookFromNetCallback != null) {
                        getSimpleBookFromNetCallback.getSimpleBookFromNetComplete(true);
                    }
                    break;
                case Constants.IGetSimpleBookFromNet.GET_BOOK_FROM_NET_FAIL:
                    if (getSimpleBookFromNetCallback != null) {
                        getSimpleBookFromNetCallback.getSimpleBookFromNetComplete(false);
                    }
                    break;
                case Constants.IGetSimpleBookFromDB.GET_BOOK_FROM_DB_COMPLETE:
                    if (getSimpleBookFromDBCallback != null) {
                        // msg.obj is cast without a check, so the worker must attach a
                        // GetSimpleBookFromDBRequest.ExamBooksItem for this code or a
                        // ClassCastException is thrown on the handler's thread.
                        getSimpleBookFromDBCallback
                                .onGetSimpleBookFromDBComplete((GetSimpleBookFromDBRequest.ExamBooksItem) msg.obj);
                    }
                    break;
                case Constants.IGetQuesFromDB.GET_QUES_FROM_DB_COMPLETE:
                    if (getQuesFromDBCallback != null) {
                        // The cast is unchecked; for this code the worker must attach an Item
                        // holding a question list, as GetQuesFromDBRequest does with QuesItem.
                        getQuesFromDBCallback.onGetQuesFromDBComplete((Item<List<QuestionBean>>) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With a null worker nothing happens and no callback ever fires; otherwise this returns at
     * once and the result comes later through GetQuesFromNetCallback.
     */
    public void getQuesFromNet(String uid, IGetQuesFromNet iGetQuesFromNet) {
        if (iGetQuesFromNet != null) {
            iGetQuesFromNet.onGetQuesFromNet(handler, uid);
        }

    }

    /**
     * An implementation must post either the success code or the fail code to inHandler; if it
     * posts neither, the caller is never notified.
     */
    public interface IGetQuesFromNet {
        void onGetQuesFromNet(Handler inHandler, String inUid);
    }

    public void setGetQuesFromNetCallback(GetQuesFromNetCallback getQuesFromNetCallback) {
        this.getQuesFromNetCallback = getQuesFromNetCallback;
    }

    /**
     * flag is true for the success code and false for the fail code.
     */
    public interface GetQuesFromNetCallback {
        void getQuesFromNetComplete(boolean flag);
    }

    /**
     * Same pattern as getQuesFromNet: a null worker is a silent no-op, and the outcome arrives
     * later as a flag through GetSimpleBookFromNetCallback.
     */
    public void getSimpleBookFromNet(String uid, IGetSimpleBookFromNet iGetSimpleBookFromNet) {
        if (iGetSimpleBookFromNet != null) {
            iGetSimpleBookFromNet.onGetSimpleBookFromNet(handler, uid);
        }

    }

    public interface IGetSimpleBookFromNet {
        void onGetSimpleBookFromNet(Handler inHandler, String uid);
    }

    public void setGetSimpleBookFromNetCallback(
            GetSimpleBookFromNetCallback getSimpleBookFromNetCallback) {
        this.getSimpleBookFromNetCallback = getSimpleBookFromNetCallback;
    }

    public interface GetSimpleBookFromNetCallback {
        void getSimpleBookFromNetComplete(boolean flag);
    }

    /**
     * The loaded books arrive later through GetSimpleBookFromDBCallback as the Item the worker
     * puts in msg.obj.
     */
    public void getSimpleBookFromDB(String uid,
            IGetSimpleBookFromDB iGetSimpleBookFromDB) {
        if (iGetSimpleBookFromDB != null) {
            iGetSimpleBookFromDB.onGetSimpleBookFromDB(handler, uid);
        }

    }

    public interface IGetSimpleBookFromDB {
        void onGetSimpleBookFromDB(Handler inHandler, String inUid);
    }

    public void setGetSimpleBookFromDBCallback(
            GetSimpleBookFromDBCallback getSimpleBookFromDBCallback) {
        this.getSimpleBookFromDBCallback = getSimpleBookFromDBCallback;
    }

    public interface GetSimpleBookFromDBCallback {
        void onGetSimpleBookFromDBComplete(GetSimpleBookFromDBRequest.ExamBooksItem item);
    }

    /**
     * queryID, queryType, showType and questionType are passed to the worker unchanged; this class
     * does not check them.
     */
    public void getQuesFromDB(String uid, String queryID, int queryType, int showType,
            int questionType, IGetQuesFromDB iGetQuesFromDB) {
        if (iGetQuesFromDB != null) {
            iGetQuesFromDB.onGetQuesFromDB(handler, uid, queryID, queryType, showType,
                    questionType);
        }
    }

    public interface IGetQuesFromDB {
        void onGetQuesFromDB(Handler inHandler, String inUid,
                String inQueryID, int inQueryType, int inShowType, int inQuesType);
    }

    public void setQuesFromDBCallback(GetQuesFromDBCallback getQuesFromDBCallback) {
        this.getQuesFromDBCallback = getQuesFromDBCallback;
    }

    public interface GetQuesFromDBCallback {
        void onGetQuesFromDBComplete(Item<List<QuestionBean>> item);
    }

}
