/*
 * Downloads a user's questions from the network as four steps that run strictly one after another,
 * each on its own thread. Every step calls getAllMyQuestionsOnline with a different pair of
 * numeric arguments, (1,0), (2,0), (1,1) and (2,1), all using the last update time read before the
 * first step. A finished step posts a code to innerHandler, which starts the next step; after the
 * fourth, it stores the current time as the new update time and posts success to the caller's
 * handler. Any exception posts the fail code straight to the caller's handler and stops the chain.
 */
package com.obdera.chinaacc.ebook.exam.model.getter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.core.Constants;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;

import java.util.Date;

public class GetQuesFromNetRequest implements ExamGetter.IGetQuesFromNet {

    private ExamMyQuesService ems;
    private Context context;
    /**
     * uid, handler and lastUpdateTime are set on each call and read by all later steps, so a
     * second call made before a chain finishes replaces the values its remaining steps use.
     */
    private String uid;
    private Handler handler;
    private String lastUpdateTime;

    /**
     * innerHandler binds to the Looper of the constructing thread, so this object must be built on
     * a thread that has one, and the chain advances on that thread.
     */
    public GetQuesFromNetRequest(Context context) {
        this.context = context;
        ems = new ExamMyQuesService(context);
    }

    @Override
    public void onGetQuesFromNet(final Handler inHandler, final String inUid) {
        handler = inHandler;
        uid = inUid;
        // The timestamp is read synchronously on the calling thread before any step starts, so all
        // four downloads share the same starting point.
        lastUpdateTime = ems.getLastUpdateTime(inUid);
        new Thread() {
            @Override
            public void run() {
                try {
                    ems.getAllMyQuestionsOnline(uid, 1, 0,
                            lastUpdateTime);
                    // Success goes to innerHandler to trigger the next step, not to the caller.
                    innerHandler.obtainMessage(Constants.IGetQuesFromNet.GET_ALL_MIS_QUES_COMPLETE).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure reports to the caller and starts no further step, so the stored
                    // update time is left unchanged.
                    handler.obtainMessage(Constants.IGetQuesFromNet.GET_QUES_FROM_NET_FAIL).sendToTarget();
                }
            }
        }.start();
    }


    private void getAllFavQues() {
        new Thread() {
            @Override
            public void run() {
                try {
                    ems.getAllMyQuestionsOnline(uid, 2, 0,
                            lastUpdateTime);
                    innerHandler.obtainMessage(Constants.IGetQuesFromNet.GET_ALL_FAV_QUES_COMPLETE).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(Constants.IGetQuesFromNet.GET_QUES_FROM_NET_FAIL).sendToTarget();
                }
            }
        }.start();
    }

    private void getColMisQues() {
        new Thread() {
            @Override
            public void run() {
                try {
                    ems.getAllMyQuestionsOnline(uid, 1, 1,
                            lastUpdateTime);
                    innerHandler.obtainMessage(Constants.IGetQuesFromNet.GET_COL_MIS_QUES_COMPLETE).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(Constants.IGetQuesFromNet.GET_QUES_FROM_NET_FAIL).sendToTarget();
                }
            }
        }.start();
    }

    private void getColFavQues() {
        new Thread() {
            @Override
            public void run() {
                try {
                    ems.getAllMyQuestionsOnline(uid, 2, 1,
                            lastUpdateTime);
                    innerHandler.obtainMessage(Constants.IGetQuesFromNet.GET_COL_FAV_QUES_COMPLETE)
                            .sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(Constants.IGetQuesFromNet.GET_QUES_FROM_NET_FAIL).sendToTarget();
                }
            }
        }.start();
    }

    // Chains the four downloads one after another, then reports success
    private Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Order of steps: GET_ALL_MIS_QUES_COMPLETE starts getAllFavQues,
            // GET_ALL_FAV_QUES_COMPLETE starts getColMisQues, GET_COL_MIS_QUES_COMPLETE starts
            // getColFavQues, and GET_COL_FAV_QUES_COMPLETE ends the chain.
            switch (msg.what) {
                case Constants.IGetQuesFromNet.GET_COL_FAV_QUES_COMPLETE:
                    // The update time is written only after all four steps succeed, and it records
                    // when the chain finished rather than when it started.
                    ems.writeQuesUpdateTime(uid, new Date());
                    handler.obtainMessage(Constants.IGetQuesFromNet.GET_QUES_FROM_NET_SUCCESS).sendToTarget();
                    break;
                case Constants.IGetQuesFromNet.GET_ALL_MIS_QUES_COMPLETE:
                    getAllFavQues();
                    break;
                case Constants.IGetQuesFromNet.GET_ALL_FAV_QUES_COMPLETE:
                    getColMisQues();
                    break;
                case Constants.IGetQuesFromNet.GET_COL_MIS_QUES_COMPLETE:
                    getColFavQues();
                    break;
                default:
                    break;
            }
        }
    };
}
