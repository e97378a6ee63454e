/*
 * Runs a question lookup on a new thread through the request given to the constructor, and
 * delivers the outcome to a QuestionGetterCallback through the handler. The request must post
 * GET_QUES_SUC with a QuesGetterItem, or GET_QUES_FAL. NO_INTERNET also counts as failure. Results
 * that arrive while no callback is set are dropped.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.List;

/**
 * 获取试题
 *
 */
public class QuestionGetter {

	private Context context;
	private QuestionGetterCallback myCallback;
	private IQuestionGetter myIQuesGetter;
	
	public QuestionGetter(Context context,QuestionGetterRequst quesGetRequest){
		this.context=context;
		this.myIQuesGetter=quesGetRequest;
	}
	
	public void setCallback(QuestionGetterCallback callback){
		this.myCallback=callback;
	}
	
	/**
	 * msg.obj is cast to QuesGetterItem, so posting any other Item under GET_QUES_SUC throws on
	 * the handler thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(myCallback!=null){
				switch (msg.what) {
				case IQuestionGetter.GET_QUES_SUC:
					QuesGetterItem item=(QuesGetterItem) msg.obj;
					myCallback.onGetQuesSuc(item);
					break;
				case IQuestionGetter.GET_QUES_FAL:
				case Constants.ExamPagerAct.NO_INTERNET:
					myCallback.onGetQuesFal();
					break;
				}
			}
		}
	};
	
	/**
	 * Each call starts its own thread. All of them share context and handler, so results arrive in
	 * completion order.
	 */
	public void getQuestion(final int sourceType,final String uid,final String ebookID,final String chapterID,
			final String sectionID,final String paperID,final String questionID,final List<QuestionBean> quesitons){
		new Thread(){
			public void run() {
				super.run();
				myIQuesGetter.onGetQuestion(context, handler, sourceType, uid, ebookID, chapterID, sectionID, paperID, questionID, quesitons);
			}
		}.start();
	}
	
	public interface QuestionGetterCallback{
		public void onGetQuesSuc(Item item);
		public void onGetQuesFal();
	}
	
	public interface IQuestionGetter{
		/**
		 * These values match MyQuesGetterInBook's 11 and 10. They do not clash because each class
		 * posts to its own handler.
		 */
		int GET_QUES_SUC=11;
		int GET_QUES_FAL=10;
		public void onGetQuestion(Context context,Handler handler,int sourceType, String uid, String ebookID, String chapterID,
				String sectionID, String paperID,String questionID, List<QuestionBean> quesitons);
		
	}
	
}
