/*
 * Runs my-question database queries on new threads and posts the results with MyQuesGetterInBook's
 * codes. onGetMyQues reads the paging state for the chosen showType from GetAllQuesInfo. It
 * fetches the next window of mistake questions (last argument 1) and favourite questions (2) for a
 * section, chapter or ebook, appends them to info's lists, then posts counts. getAllMyQuesInEbook
 * fetches one question type over a fixed window and posts the list. info is changed on the worker
 * thread while the caller holds the same object.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取试题的请求类
 *
 */
public class MyQuesGetterRequest implements MyQuesGetterInBook.IMyQuesGetterInBook {

	private ExamMyQuesService ems;
	private MyQuesGetterItem item;
	
	public MyQuesGetterRequest(Context context){
		ems=new ExamMyQuesService(context);
		item=new MyQuesGetterItem();
	}
	
	/**
	 * The outer try only covers starting the thread. Errors during the queries are caught inside
	 * run and reported as GET_MY_QUES_FAIL.
	 */
	@Override
	public void onGetMyQues(final Handler handler,final String uid,final int showType,
			final int queryType,final String id,final GetAllQuesInfo info) {
		try {
			new Thread(){
				public void run() {
					try {
					List<QuestionBean> tempMisQuestions = null;
					List<QuestionBean> tempFavQuestions = null;
					// Snapshot of the flags and windows for this showType. For any other showType
					// all stay false and 0.
					boolean isMisQuesNoMoreTemp=false;
					boolean isFavQuesNoMoreTemp=false;
					int misStartIndexTemp=0;
					int misEndIndexTemp=0;
					int favStartIndexTemp=0;
					int favEndIndexTemp=0;
					if(showType==0){
						isMisQuesNoMoreTemp=info.isMisQuesNoMore;
						isFavQuesNoMoreTemp=info.isFavQuesNoMore;
						misStartIndexTemp=info.misStartIndex;
						misEndIndexTemp=info.misEndIndex;
						favStartIndexTemp=info.favStartIndex;
						favEndIndexTemp=info.favEndIndex;
					}else if(showType==1){
						isMisQuesNoMoreTemp=info.isMisQuesNoMoreRec;
						isFavQuesNoMoreTemp=info.isFavQuesNoMoreRec;
						misStartIndexTemp=info.misStartIndexRec;
						misEndIndexTemp=info.misEndIndexRec;
						favStartIndexTemp=info.favStartIndexRec;
						favEndIndexTemp=info.favEndIndexRec;
					}
					/**
					 * 只有showType为0时才查询错题和收藏
					 */
					if(!isMisQuesNoMoreTemp&&showType==0){
						// Reached only when showType is 0, so with showType 1 both lists stay null
						// and only counts are posted. A queryType outside the three constants also
						// leaves the list null.
						switch (queryType) {
						case Constants.ExamDoQuesAct.TYPE_SECTION:
							tempMisQuestions = (ArrayList<QuestionBean>) ems
									.getQuestionInSection(uid, id, misStartIndexTemp, misEndIndexTemp, 0, 1);
							break;
						case Constants.ExamDoQuesAct.TYPE_CHAPTER:
							tempMisQuestions = (ArrayList<QuestionBean>) ems
									.getQuestionInChapter(uid, id, misStartIndexTemp, misEndIndexTemp, 0, 1);
							break;
						case Constants.ExamDoQuesAct.TYPE_EBOOK:
							tempMisQuestions = (ArrayList<QuestionBean>) ems
									.getQuestionInEbook(uid, id, misStartIndexTemp, misEndIndexTemp, 0, 1);
							break;
						}
						// Each page is appended to both mistakeQuestions and allQuestions, so
						// allQuestions gets this page's mistakes followed by its favourites.
						if (tempMisQuestions != null) {
							info.mistakeQuestions.addAll(tempMisQuestions);
							info.allQuestions.addAll(tempMisQuestions);
						}
					}
					if(!isFavQuesNoMoreTemp&&showType==0){
						switch (queryType) {
						case Constants.ExamDoQuesAct.TYPE_SECTION:
							tempFavQuestions = (ArrayList<QuestionBean>) ems
									.getQuestionInSection(uid, id, favStartIndexTemp, favEndIndexTemp, 0, 2);
							break;
						case Constants.ExamDoQuesAct.TYPE_CHAPTER:
							tempFavQuestions = (ArrayList<QuestionBean>) ems
									.getQuestionInChapter(uid, id, favStartIndexTemp, favEndIndexTemp, 0, 2);
							break;
						case Constants.ExamDoQuesAct.TYPE_EBOOK:
							tempFavQuestions = (ArrayList<QuestionBean>) ems
									.getQuestionInEbook(uid, id, favStartIndexTemp, favEndIndexTemp, 0, 2);
							break;
						}
						if (tempFavQuestions != null) {
							info.collectQuestions.addAll(tempFavQuestions);
							info.allQuestions.addAll(tempFavQuestions);
						}
					}
					info.showType=showType;
					info.processChange();
					// 获取错题数 收藏个数 以及总数
					Message msg=handler.obtainMessage(MyQuesGetterInBook.GET_MY_QUES_SUCCESS);
					QuesGetterItem item=new QuesGetterItem();
					// Counts come from separate queries, not from the page sizes. For example, 7
					// mistakes and 3 favourites give allQuesNum 10 whatever window was read.
					int misQuesNum=ems.getMyQuesNum(1, uid, queryType, id, 0);
					int favQuesNum=ems.getMyQuesNum(2, uid, queryType, id, 0);
					int allQuesNum=misQuesNum+favQuesNum;
					item.set("misQuesNum", misQuesNum);
					item.set("favQuesNum", favQuesNum);
					item.set("allQuesNum", allQuesNum);
					msg.obj=item;
					msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(MyQuesGetterInBook.GET_MY_QUES_FAIL).sendToTarget();
					}
				};
			}.start();
		} catch (Exception e) {
			handler.obtainMessage(MyQuesGetterInBook.GET_MY_QUES_FAIL).sendToTarget();
			e.printStackTrace();
		}
	}

	@Override
	public void getAllMyQuesInEbook(final Handler handler,final String uid, final int queryType,
			final String queryID,final int quesType) {
		final String id=queryID;
		new Thread(){
			@Override
			public void run() {
				ArrayList<QuestionBean> questions=null;
				// Window 0 to 20000 replaces the paging windows. run has no try, so an exception
				// ends the thread without any message, and GET_ALL_QUES_IN_BOOK_FAIL is never
				// posted from here.
				int endIndex=20000;
				switch (queryType) {
				case Constants.ExamDoQuesAct.TYPE_SECTION:
					questions=(ArrayList<QuestionBean>)ems.getQuestionInSection(uid,
							id, 0, endIndex,0, quesType);
					break;
				case Constants.ExamDoQuesAct.TYPE_CHAPTER:
					questions=(ArrayList<QuestionBean>)ems.getQuestionInChapter(uid,
							id,0, endIndex,0, quesType);
					break;
				case Constants.ExamDoQuesAct.TYPE_EBOOK:
					questions=(ArrayList<QuestionBean>)ems.getQuestionInEbook(uid,
							id, 0, endIndex,0, quesType);
					break;
				}
				// Sent even when questions is null because queryType was not 10, 11 or 12.
				Message msg = handler.obtainMessage(MyQuesGetterInBook.GET_ALL_QUES_IN_BOOK_SUCCESS);
				// The list travels under the "questions" key, which QuesGetterItem accepts.
				QuesGetterItem quesGetterItem = new QuesGetterItem();
				quesGetterItem.set("questions", questions);
				msg.obj = quesGetterItem;
				msg.sendToTarget();
			}
		}.start();
	}
	
}
