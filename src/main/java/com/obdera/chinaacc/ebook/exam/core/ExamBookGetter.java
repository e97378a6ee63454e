/*
 * Hands ebook loading to a pluggable IExamBookGetter and relays the results to one
 * ExamBookGetterCallback. The getter does the work (ExamBookGetterRequest uses a background
 * thread) and posts codes from Constants.ExamAllBookActivity to this object's handler, which turns
 * each code into a callback method. setCallback has to come before a load, because messages that
 * arrive while no callback is set are dropped.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.os.Handler;
import android.os.Message;

/**
 * 电子书试题的主要数据分发
 * 
 */
public class ExamBookGetter {
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * callbacks run on that thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.ExamAllBookActivity.SUCCESS_GET_BOOK:
				if (myCallback != null) {
					Item item = (Item)msg.obj;
					myCallback.onGetExamBookSuccess(item);
				}
				break;
			case Constants.ExamAllBookActivity.SUCCESS_SET_BOOK_ONLINE:
				if (myCallback != null) {
					myCallback.onGetExamBookFromNetSuccess();
				}
				break;
			case Constants.ExamAllBookActivity.FAIL_SET_BOOK_ONLINE:
				if (myCallback != null) {
					myCallback.onGetExamBookFromNetFail();
				}
				break;
			case Constants.ExamAllBookActivity.SUCCESS_GET_ALL_QUES:
				if (myCallback != null ) {
					myCallback.onGetExamBookFromNetSuccess();
				}
			default:
				break;
			}
		}
		
	};
	private GetAllQuesInfo info = GetAllQuesInfo.getInstance();

	/**
	 * 设置电子书的接口回调
	 */
	private ExamBookGetterCallback myCallback;
	public void setCallback(ExamBookGetterCallback myCallback) {
		this.myCallback = myCallback;
	}
	
	public void getExamBook(IExamBookGetter iExamBookGetter, String uid){
		iExamBookGetter.onGetExamBook(handler, uid);
	}
	
	public void getExamBookFromNet(IExamBookGetter iExamBookGetter, String uid) {
		iExamBookGetter.onGetExamBookFromNet(handler, uid);
	}
	
	/**
	 * 电子书的回调
	 * 
	 */
	public interface ExamBookGetterCallback{
		/**
		 * 获取到电子书之后
		 */
		void onGetExamBookSuccess(Item item);
		/**
		 * 获取电子书失败
		 */
		void onGetExamBookFail();
		/**
		 * 从网络中获取电子书成功之后
		 */
		void onGetExamBookFromNetSuccess();
		/**
		 * 从网络中获取电子书失败
		 */
		void onGetExamBookFromNetFail();
		
	}

	/**
	 * 需要实现这个接口才能取电子书数据
	 * 
	 */
	public interface IExamBookGetter{
		/**
		 * 从本地获取电子书信息
		 * @param handler
		 */
		void onGetExamBook(Handler handler, String uid);
		/**
		 * 从网络获取电子书信息
		 * @param handler
		 */
		void onGetExamBookFromNet(Handler handler, String uid);
	}
}
