/*
 * Fills GetAllQuesInfo from ExamMyQuesService in pages of 200, using one thread per request.
 * onGetAllQuesInBook reads a book's normal (showType 0) mistake questions, quesType 1, and then
 * its favourites, quesType 2, into the plain lists. onGetAllRecycleQues reads the recycle-bin
 * equivalents into the Rec lists. Each request posts a success code or GET_QUES_FAIL to the
 * MyAllQuesGetterInBook handler, which waits for both successes.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.MyQuesUtil;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyAllQuesGetterRequest implements MyAllQuesGetterInBook.IMyAllQuesGetterInBook {
	
	private ExamMyQuesService ems;
	private Context context;
	
	public MyAllQuesGetterRequest() {
		
	}
	

	public MyAllQuesGetterRequest(Context context){
		this.context = context;
		this.ems = new ExamMyQuesService(context);
	}

	@Override
	public void onGetAllQuesInBook(final Handler handler, final String uid, final String ebookId, final GetAllQuesInfo info) {
		try {
			new Thread() {
				public void run() {
					try {
						// 清除之前保存的试题数据
						info.refresh();
						// The window moves by 200 per query, 0–200 and then 200–400 and so on, so
						// each call asks for the next page.
						int startIndex = 0;
						int endIndex = 200;
						int showType = 0;
						int quesType = 1;
						List<QuestionBean> temp = new ArrayList<QuestionBean>();
						// Each pass first stores the page fetched on the previous pass (empty on
						// the first pass) and then fetches the next one. The loop ends on the
						// first empty page, so the favourites loop below starts from that empty
						// list and no page is added twice.
						do { 
							info.mistakeQuestions.addAll(temp);
							info.allQuestions.addAll(temp);
							temp = ems.getQuestionInEbook(uid, ebookId, startIndex, endIndex, showType,  quesType);
							startIndex += 200;
							endIndex += 200;
						} while (MyQuesUtil.isCollectionNotEmpty(temp));
						
						// The window has to be reset here because the favourites query starts
						// again at position 0.
						startIndex = 0;
						endIndex = 200;
						quesType = 2;
						do {
							info.collectQuestions.addAll(temp);
							info.allQuestions.addAll(temp);
							temp = ems.getQuestionInEbook(uid, ebookId, startIndex, endIndex, showType,  quesType);
							startIndex += 200;
							endIndex += 200;
						} while (MyQuesUtil.isCollectionNotEmpty(temp));
						
						// Sent only after both loops finish. An exception inside either loop posts
						// GET_QUES_FAIL instead, and any pages already added stay in the lists.
						handler.obtainMessage(MyAllQuesGetterInBook.GET_MY_QUES_SUCCESS).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(MyAllQuesGetterInBook.GET_QUES_FAIL).sendToTarget();
					}
				};
			}.start();
		} catch (Exception e) {
			// This outer catch covers only creating and starting the thread; errors inside the
			// loops are caught within run.
			e.printStackTrace();
			handler.obtainMessage(MyAllQuesGetterInBook.GET_QUES_FAIL).sendToTarget();
		}
	}
	
	
	@Override
	public void onGetAllRecycleQues(final Handler handler,final String uid, final GetAllQuesInfo info) {
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						int startIndex = 0;
						int endIndex = 200;
						// showType 1 selects recycle-bin rows (the 1 of GetAllQuesInfo.showType),
						// and unlike the book query this one is not limited to an ebook id.
						int showType = 1;
						int quesType = 1;
						List<QuestionBean> temp = new ArrayList<QuestionBean>();
						// Same store-then-fetch order as the book loops, ending on the first empty
						// page.
						do {
							info.mistakeQuestionsRec.addAll(temp);
							info.allQuestionsRec.addAll(temp);
							temp = ems.getMyQuestionsFromDB(uid, startIndex, endIndex, quesType, showType);
							startIndex += 200;
							endIndex += 200;
							Logger.v("info", "在取回收站中的错题");
						} while (MyQuesUtil.isCollectionNotEmpty(temp));
						
						startIndex = 0;
						endIndex = 200;
						quesType = 2;
						do {
							info.collectQuestionsRec.addAll(temp);
							info.allQuestionsRec.addAll(temp);
							temp = ems.getMyQuestionsFromDB(uid, startIndex, endIndex, quesType, showType);
							startIndex += 200;
							endIndex += 200;
							Logger.v("info", "在取回收站中的收藏");
						} while (MyQuesUtil.isCollectionNotEmpty(temp));	
						// Arrives independently of GET_MY_QUES_SUCCESS; the receiving handler
						// decides when both halves are done.
						handler.obtainMessage(MyAllQuesGetterInBook.GET_RECYCLE_QUES_SUCCESS).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(MyAllQuesGetterInBook.GET_QUES_FAIL).sendToTarget();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(MyAllQuesGetterInBook.GET_QUES_FAIL).sendToTarget();
		}
	}
}
