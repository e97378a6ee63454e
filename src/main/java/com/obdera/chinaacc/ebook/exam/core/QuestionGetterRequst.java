/*
 * Loads exam questions for the exam screens and hands them back to Android handlers, with the
 * result wrapped in a QuesGetterItem stored in Message.obj. onGetQuestion runs on the caller's
 * thread: it picks a QuestionFetcher query by source type, passes the list to ExamMyQuesService
 * for online favourite lookup, then posts it. onGetAllQuestions, onGetQuesFromDB and
 * onGetQuesFromInternet each start a new thread. They respectively merge full mistake and
 * favourite lists, append one page into the shared GetAllQuesInfo and report counts, and start an
 * online refresh from the last update time.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.QuestionFetcher;
import com.obdera.lib.utils.NetUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuestionGetterRequst implements
		QuestionGetter.IQuestionGetter, MyQuesGetter.IMyQuesGetter {

	private Context context;
	/**
	 * Shared by every method here for database reads, counts and online favourite and question
	 * fetches.
	 */
	private ExamMyQuesService ems;

	private final String TAG = "QuestionGetterRequst";

	public QuestionGetterRequst(Context context) {
		this.context = context;
		ems = new ExamMyQuesService(context);
	}

	@Override
	public void onGetQuestion(Context context, Handler handler, int sourceType,
			String uid, String ebookID, String chapterID, String sectionID,
			String paperID, String questionID,
			List<QuestionBean> quesitons) {
		// Chapter-scoped fetches use the chapterID bound here, while section, paper and question
		// fetches take their ID as an argument.
		QuestionFetcher fetcher = new QuestionFetcher(context, uid, ebookID, chapterID,
				handler);
		// Starts empty, so an unknown source type or empty IDs post an empty list rather than
		// null.
		List<QuestionBean> myQuesitons = new ArrayList<QuestionBean>();

		switch (sourceType) {
		case Constants.ExamPagerAct.SOURCE_TYPE_CATALOG:
			// A section ID takes precedence over the chapter; when both are empty the list stays
			// empty.
			if (!TextUtils.isEmpty(sectionID)) {
                myQuesitons = fetcher.fetchQuestionsBysectionID(sectionID);
			} else if(!TextUtils.isEmpty(chapterID)){
				myQuesitons = fetcher.fetchQuestionsByChapterId();
			}
			
			break;
		case Constants.ExamPagerAct.SOURCE_TYPE_READ:
			// A paper ID wins over a question ID, and the question lookup also receives sectionID.
			if (!TextUtils.isEmpty(paperID)) {
				myQuesitons = fetcher.fetchQuestionsByPaperId(paperID);
			} else if (!TextUtils.isEmpty(questionID)) {
				myQuesitons = fetcher.fetchQuestionsByQuestionId(questionID, sectionID);
			}
			break;
		case Constants.ExamPagerAct.SOURCE_TYPE_COLLECT:
			// The caller's list is reused as is, with no fetch.
			myQuesitons = quesitons;
			break;
		case Constants.ExamPagerAct.SOURCE_TYPE_FAQ:
			if (!TextUtils.isEmpty(questionID)) {
				myQuesitons = fetcher.fetchQuestionsByQuestionId(questionID, sectionID);
			}
			break;

		default:
			break;
		}
		// Called before the message is sent, so whatever the online favourite lookup does to the
		// list is finished before the handler receives it.
		initIsFav(context, myQuesitons, uid, ebookID, chapterID, sectionID);// 通过接口查询每道题是否已收藏
		
		Message msg = handler.obtainMessage(GET_QUES_SUC);
		QuesGetterItem item = new QuesGetterItem();
		item.set("questions", myQuesitons);
		msg.obj = item;
		msg.sendToTarget();
	}
	
	private void initIsFav(Context context, List<QuestionBean> questions, String uid, String ebookID, String chapterID, String sectionID) {
		ems.initIsFavOnline(questions, uid, ebookID, chapterID, sectionID);
	}

	/**
     * 获取所有题目
     */
	@Override
	public void onGetAllQuestions(final Handler handler,
			final GetAllQuesInfo info, final int quesType, final String uid) {

		// The handler, not this thread, receives the result on its own looper.
		new Thread() {
			@Override
			public void run() {
				// The cast holds because getAllQues always returns the ArrayList it creates.
				ArrayList<QuestionBean> questions = (ArrayList<QuestionBean>) getAllQues(info, quesType, uid);
				Message msg = handler.obtainMessage(Constants.ExamAllQuesActivity.SUCCESS_GET_ALL_QUES);
				QuesGetterItem item = new QuesGetterItem();
				item.set("questions", questions);
				msg.obj = item;
				msg.sendToTarget();
			}
		}.start();

	}
	
	/**
	 * 获取所有题目，从数据库获取所有错题和所有收藏
	 */
	private List<QuestionBean> getAllQues(GetAllQuesInfo info, int quesType, String uid) {
		List<QuestionBean> tmpquestions = new ArrayList<QuestionBean>(); //分类后的题
		List<QuestionBean> tmpMisQuestions = new ArrayList<QuestionBean>();
		List<QuestionBean> tmpFavQuestions = new ArrayList<QuestionBean>();

		// When paging has already reached the end, the cached mistake list is complete and reused;
		// otherwise every page is read again from the database.
		if (info.isMisQuesNoMore) {
			tmpMisQuestions.addAll(info.mistakeQuestions);
		} else {
			tmpMisQuestions = getAllxxxQues(uid, 1);
		}

		if (info.isFavQuesNoMore) {
			tmpFavQuestions.addAll(info.collectQuestions);
		} else {
			tmpFavQuestions = getAllxxxQues(uid, 2);
		}
		// 分类
		if (quesType == 2) {
			tmpquestions.addAll(tmpFavQuestions);
		} else if (quesType == 1) {
			tmpquestions.addAll(tmpMisQuestions);
		} else {
			// Any quesType other than 1 or 2, such as 0, returns mistakes first, then favourites.
			tmpquestions.addAll(tmpMisQuestions);
			tmpquestions.addAll(tmpFavQuestions);
		}
		return tmpquestions;
		
	}
	
	/**
	 * 每次20条分页从数据库得到用户的全部错题（quesType 1）或收藏（quesType 2）
	 */
	public List<QuestionBean> getAllxxxQues(String uid, int quesType) {
		// Window of 20 rows shifted by 20 per pass: 0–19, then 20–39, then 40–59, until a page
		// comes back empty.
		int dbStartIndex = 0;
		int dbEndIndex = 19;
		boolean isNoMore = false;
		List<QuestionBean> tmpquestions = new ArrayList<QuestionBean>();

		List<QuestionBean> tmpMisQuestionsTemp = new ArrayList<QuestionBean>();

		while (!isNoMore) {

			// The last argument is 0, the same value onGetQuesFromDB passes when showType is 0.
			tmpMisQuestionsTemp = ems.getMyQuestionsFromDB(uid, dbStartIndex,
					dbEndIndex, quesType, 0);
			// A null or empty page ends the loop, so the loop needs the database to eventually
			// return an empty page.
			if (!isCollectionEmpty(tmpMisQuestionsTemp)) {
				tmpquestions.addAll(tmpMisQuestionsTemp);
				dbStartIndex += 20;
				dbEndIndex += 20;
			} else {
				isNoMore = true;
			}
		}
		return tmpquestions;
	}
	
	/**
	 * Treats null as empty so a null page ends paging instead of throwing.
	 */
	private boolean isCollectionEmpty(Collection collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * 从本地数据库按当前分页取错题和收藏，并统计错题、收藏的数量
	 */
	@Override
	public void onGetQuesFromDB(final Handler handler, final String uid,
			final int showType, final GetAllQuesInfo info) {

		new Thread() {
			@Override
			public void run() {
				// showType 0 reads the main paging fields and 1 the "Rec" ones; any other value
				// leaves both flags false and indices 0, and the fetched rows are then stored
				// nowhere.
				boolean isMisQuesNoMoreTemp = false;
				boolean isFavQuesNoMoreTemp = false;
				int misStartIndexTemp = 0;
				int misEndIndexTemp = 0;
				int favStartIndexTemp = 0;
				int favEndIndexTemp = 0;
				if (showType == 0) {
					isMisQuesNoMoreTemp = info.isMisQuesNoMore;
					isFavQuesNoMoreTemp = info.isFavQuesNoMore;
					misStartIndexTemp = info.misStartIndex;
					misEndIndexTemp = info.misEndIndex;
					favStartIndexTemp = info.favStartIndex;
					favEndIndexTemp = info.favEndIndex;
				} else if (showType == 1) {
					isMisQuesNoMoreTemp = info.isMisQuesNoMoreRec;
					isFavQuesNoMoreTemp = info.isFavQuesNoMoreRec;
					misStartIndexTemp = info.misStartIndexRec;
					misEndIndexTemp = info.misEndIndexRec;
					favStartIndexTemp = info.favStartIndexRec;
					favEndIndexTemp = info.favEndIndexRec;
				}
				// Counts use the uid argument, while the page queries below use the uid read from
				// Preference.
				int misQuesNum =ems.getMyQuesNum(1, uid, 0);
				int favQuesNum=ems.getMyQuesNum(2, uid, 0);
				// For example, 3 mistakes and 5 favourites give 8.
				int allQuesNum=misQuesNum+favQuesNum;
				if (!isMisQuesNoMoreTemp) {
					List<QuestionBean> tmpMisQuestionsTemp = ems
							.getMyQuestionsFromDB(Preference.getInstance()
									.readUID(), misStartIndexTemp,
									misEndIndexTemp, 1, showType);

					if (showType == 0) {
						// Each page is appended both to its own list and to the combined list; the
						// start and end indices are not advanced here.
						info.mistakeQuestions.addAll(tmpMisQuestionsTemp);
						info.allQuestions.addAll(tmpMisQuestionsTemp);
					} else if (showType == 1) {
						info.mistakeQuestionsRec.addAll(tmpMisQuestionsTemp);
						info.allQuestionsRec.addAll(tmpMisQuestionsTemp);
					}
				}
				if (!isFavQuesNoMoreTemp) {

					List<QuestionBean> tmpFavQuestionsTemp = ems
							.getMyQuestionsFromDB(Preference.getInstance()
									.readUID(), favStartIndexTemp,
									favEndIndexTemp, 2, showType);

					if (showType == 0) {
						info.collectQuestions.addAll(tmpFavQuestionsTemp);
						info.allQuestions.addAll(tmpFavQuestionsTemp);
					} else if (showType == 1) {
						info.collectQuestionsRec.addAll(tmpFavQuestionsTemp);
						info.allQuestionsRec.addAll(tmpFavQuestionsTemp);
					}
				}
				info.showType = showType;
				// Called only after both appends and the showType assignment, so processChange
				// sees this page's data.
				info.processChange();
				
				
				Message msg = handler.obtainMessage(11);
				QuesGetterItem item = new QuesGetterItem();
				// Only the counts travel in the message; the questions themselves are left in the
				// shared info object.
				item.set("misQuesNum", misQuesNum);
				item.set("favQuesNum", favQuesNum);
				item.set("allQuesNum", allQuesNum);
				msg.obj = item;
				msg.sendToTarget();
			}
		}.start();

	}

	/**
	 * 网络可用时，从上次更新时间起从网络获取题目
	 */
	@Override
	public void onGetQuesFromInternet(final Handler handler, final String uid,
			final int showType) {

		new Thread() {
			@Override
			public void run() {
				// Without a network nothing is fetched and no message is posted.
				if (NetUtil.detectAvailable(context)) {
					Preference.getInstance().writeJsonCode(2, "2");
					Preference.getInstance().writeJsonCode(1, "2");
					String lastUpdateTime = ems.getLastUpdateTime(uid);
					// Exceptions from the online fetch are printed and swallowed, so this method
					// sends the handler no failure message.
					try {
						ems.getALlQuesOnline(handler, Preference.getInstance()
								.readUID(), showType, lastUpdateTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

}
