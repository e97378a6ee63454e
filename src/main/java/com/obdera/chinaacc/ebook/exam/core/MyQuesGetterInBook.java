/*
 * Starts my-question queries through a request object and turns the messages it posts back into
 * calls on a GetQuesInEbookCallback. The four constants are the message codes a request has to
 * use. Both getters do nothing when the request is null.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.os.Handler;
import android.os.Message;

/**
 * 试题获取
 *
 */
public class MyQuesGetterInBook {

	/**
	 * MyQuesGetterRequest posts these codes from its worker threads.
	 */
	public static final int GET_MY_QUES_FAIL=11;
	public static final int GET_MY_QUES_SUCCESS=10;
	public static final int GET_ALL_QUES_IN_BOOK_SUCCESS=12;
	public static final int GET_ALL_QUES_IN_BOOK_FAIL=13;
	
	public interface IMyQuesGetterInBook{
		public void onGetMyQues(Handler handler,String uid,int showType,int queryType,String id,GetAllQuesInfo info);
		
		public void getAllMyQuesInEbook(Handler handler,String uid,int queryType,String queryID,int quesType);
		
	}
	
	public void getMyQuesInEbook(String uid,int showType,int queryType,String id,IMyQuesGetterInBook iMyQuesGetterInBook,GetAllQuesInfo info){
		if(iMyQuesGetterInBook!=null){
			iMyQuesGetterInBook.onGetMyQues(handler, uid, showType, queryType, id, info);
		}
	}
	
	/**
	 * Forwards to the concrete MyQuesGetterRequest. showType is not passed on.
	 */
	public void getAllMyQuesInEbook(String uid,int showType,int queryType,
			String queryID,int quesType,MyQuesGetterRequest iMyQuesGetterInBook){
		if(iMyQuesGetterInBook!=null){
			iMyQuesGetterInBook.getAllMyQuesInEbook(handler, uid, queryType, queryID, quesType);
		}
	}
	
	private GetQuesInEbookCallback myCallback;
	
	public void setCallback(GetQuesInEbookCallback myCallback){
		this.myCallback=myCallback;
	}
	
	/**
	 * Runs on the constructing thread's looper. A message that arrives while myCallback is null is
	 * dropped.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(myCallback!=null){
				switch (msg.what) {
				case GET_MY_QUES_FAIL:
					myCallback.onGetQuesFail();
					break;
				case GET_MY_QUES_SUCCESS:
					Item item=(Item) msg.obj;
					myCallback.onGetQuesSuccess(item);
					break;
				case GET_ALL_QUES_IN_BOOK_SUCCESS:
					Item item2=(Item) msg.obj;
					myCallback.onGetAllQuesSuccess(item2);
					break;
				case GET_ALL_QUES_IN_BOOK_FAIL:
					myCallback.onGetAllQuesFail();
					break;
				}
			}
		};
	};
	
	public interface GetQuesInEbookCallback{
		public void onGetQuesSuccess(Item item);
		public void onGetQuesFail();
		public void onGetAllQuesSuccess(Item item);
		public void onGetAllQuesFail();
	}
	
}
