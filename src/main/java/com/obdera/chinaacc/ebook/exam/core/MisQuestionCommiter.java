/*
 * Forwards a list of questions with the user, book, chapter, section and subject identifiers to an
 * IMisQuestionCommiter, passing along this object's handler for it to post to.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.List;

/**
 * 章节错题的提交
 * 
 */
public class MisQuestionCommiter {
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	
	/**
	 * The arguments pass through unchanged and in the same order; the handler is the only thing
	 * this class adds.
	 */
	public void commitQuestion(IMisQuestionCommiter iCommiter, String uid, String ebookId, String chapId, String secId, String subject, String section, List<QuestionBean> questionList) {
		iCommiter.onCommitQuestion(handler, uid, ebookId, chapId, secId, subject, section, questionList);
	}
	
	/**
	 * 添加到错题的回调
	 */
	public interface IMisQuestionCommiter {
		void onCommitQuestion(Handler handler, String uid, String ebookId, String chapId, String secId, String subject, String section, List<QuestionBean> questionList);
	}
	
	public interface QuestionCommiterCallback {
		
	}
}
