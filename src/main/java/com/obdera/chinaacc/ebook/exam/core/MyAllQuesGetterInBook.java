/*
 * Loads a book's normal questions and all recycle-bin questions through two requests and reports
 * once both have finished. getAllQuesInBook starts both on the supplied IMyAllQuesGetterInBook,
 * which fills the shared GetAllQuesInfo and posts one of the three codes below. The handler
 * records each success in a flag and calls onGetMyAllQuesSuccess only when both are set, while a
 * failure message goes straight to onGetMyAllQuesFail.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.os.Handler;
import android.os.Message;

/**
 * 获取某本书的所有正常试题和回收站试题
 * 
 */

public class MyAllQuesGetterInBook {
	
	private MyAllQuesGetterInBookCallback myCallback;
	
	/**
	 * Each flag marks one finished half. Both are reset just before the success callback, so the
	 * next load has to deliver both messages again.
	 */
	private boolean isGetMyQuesSuccess=false;
	private boolean isGetRecycleQuesSuccess = false;
	public static final int GET_MY_QUES_SUCCESS = 10;
	public static final int GET_RECYCLE_QUES_SUCCESS = 11;
	public static final int GET_QUES_FAIL = 12;	
	
	/**
	 * The two success cases mirror each other, so arrival order does not matter: recycle first and
	 * then normal gives the same single callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_QUES_SUCCESS:
				isGetMyQuesSuccess=true;
				if (isGetMyQuesSuccess && isGetRecycleQuesSuccess) {
					if (myCallback != null) {
						isGetMyQuesSuccess=false;
						isGetRecycleQuesSuccess=false;
						myCallback.onGetMyAllQuesSuccess();
					}
				}
				break;
			case GET_RECYCLE_QUES_SUCCESS:
				isGetRecycleQuesSuccess=true;
				if (isGetMyQuesSuccess && isGetRecycleQuesSuccess) { 
					if (myCallback != null) {
						isGetMyQuesSuccess=false;
						isGetRecycleQuesSuccess=false;
						myCallback.onGetMyAllQuesSuccess();
					}
				}
				break;
			case GET_QUES_FAIL:
				if (myCallback != null) {
					myCallback.onGetMyAllQuesFail();
				}
				break;
			}
		};
	};
	
	/**
	 * 设置获取试题的回调接口
	 * 
	 * @param myCallback
	 */
	public void setCallback(MyAllQuesGetterInBookCallback myCallback) {
		this.myCallback = myCallback;
	}
	
	/**
	 * 获取某本书的所有正常试题和回收站试题
	 * 
	 * @param uid
	 * @param bookId
	 * @param info
	 * @param iGetter
	 */
	public void getAllQuesInBook(String uid, String bookId, GetAllQuesInfo info, IMyAllQuesGetterInBook iGetter) {
		// With a null getter nothing starts, and no callback of either kind ever fires.
		if (iGetter != null) {
			iGetter.onGetAllQuesInBook(handler, uid, bookId, info);
			iGetter.onGetAllRecycleQues(handler, uid, info);
		}
	}
	
	public interface MyAllQuesGetterInBookCallback {
		/**
		 * 获取我的试题成功
		 */
		void onGetMyAllQuesSuccess();

		/**
		 * 获取我的试题失败
		 */
		void onGetMyAllQuesFail();
	}

	public interface IMyAllQuesGetterInBook {
		void onGetAllQuesInBook(Handler handler, String uid,  String bookId, GetAllQuesInfo info);
		void onGetAllRecycleQues(Handler handler, String uid, GetAllQuesInfo info);
	}
}
