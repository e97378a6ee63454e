/*
 * Front end for favouriting questions. It owns two lists, questions to add and questions to
 * remove, and passes them with its handler to QuesCommitRequest's onUpdateFavQues or
 * onCommitFavQues. Results come back as UPDATE_FAV_SUCCESS or UPDATE_FAV_FAIL messages, which
 * become onCollectSucc or onCollectFail on the registered callback. The same two list objects go
 * out on every call, so whatever the request stores in them is still there on the next call.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.config.ExamQuesConstant;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传或收藏试题
 * 
 */
public class FavQuestionCommiter {
	
	/**
	 * The Handler binds to the Looper of the constructing thread, and a result that arrives with
	 * no callback set is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ExamQuesConstant.FavQuesitonCommiter.UPDATE_FAV_SUCCESS:
				if (myCallback != null) {
					myCallback.onCollectSucc();
				}
				break;
			case ExamQuesConstant.FavQuesitonCommiter.UPDATE_FAV_FAIL:
				if (myCallback != null) {
					myCallback.onCollectFail();
				}
				break;
			default:
				break;
			}
		}
	};


	private FavQuesCommiterCallback myCallback;
	/*收藏和取消收藏*/
	private List<QuestionBean> collectQuestions = new ArrayList<QuestionBean>();
	/**
	 * Neither list is ever replaced, and only the request passed in changes their contents.
	 */
	private List<QuestionBean> collectQuestionsDel = new ArrayList<QuestionBean>();
	public FavQuestionCommiter() {
	}
	
	/**
	 * 设置收藏成功的回调
	 * 
	 * @param callback
	 */
	public void setCallback(FavQuesCommiterCallback callback) {
		this.myCallback = callback;
	}
	
	/**
	 * 更新收藏列表，并上传收藏
	 */
	public void updateFavQues(QuesCommitRequest quesCommitRequest, QuestionBean bean, String uid, String ebookId, String chapId, String secId,String subject, String section){
		// Adds the question and its book, chapter, section and subject identifiers to the
		// arguments; commitFavQues sends only the lists and uid.
		quesCommitRequest.onUpdateFavQues(handler, collectQuestions, collectQuestionsDel, bean, uid,ebookId, chapId, secId, subject, section);
	}
	
	/**
	 * 只是上传收藏
	 */
	public void commitFavQues(final QuesCommitRequest quesCommitRequest, final String uid){
		quesCommitRequest.onCommitFavQues(handler, collectQuestions, collectQuestionsDel, uid);
	};

	
	public interface FavQuesCommiterCallback{
		void onCollectSucc();
		void onCollectFail();
	}
	
	public interface IFavQuestionCommiter{
		void onCommitFavQues(Handler handler, List<QuestionBean> collectQuestions, List<QuestionBean> collectQuestionsDel, String uid);
		void onUpdateFavQues(Handler handler,  List<QuestionBean> collectQuestions, List<QuestionBean> collectQuestionsDel,QuestionBean bean, String uid,String ebookId, String chapId, String secId,String subject, String section);
		void onFavQuesCommit();
	}
}
