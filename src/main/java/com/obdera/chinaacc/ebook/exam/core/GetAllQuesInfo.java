/*
 * Process-wide store for one book's questions. It holds normal and recycle-bin (suffix Rec) lists
 * of all, mistake and favourite questions, each with a paging window and an end-of-data flag.
 * MyAllQuesGetterRequest calls refresh and then fills the lists, and the fields are public and
 * read directly. processChange sorts every list newest first and moves the mistake and favourite
 * windows on by ten for whichever view showType selects.
 */
package com.obdera.chinaacc.ebook.exam.core;

import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 获取全部试题之后，分门别类
 * 
 */

public class GetAllQuesInfo{
	/**
	 * Creates the one instance on the first call and returns it after that; the private
	 * constructor stops other code from making more.
	 */
	public static GetAllQuesInfo getInstance(){
		if (instance == null) {
			instance = new GetAllQuesInfo();
		}
		return instance;
	}
	
	private static GetAllQuesInfo instance = null;
	
	public ArrayList<QuestionBean> allQuestions = new ArrayList<QuestionBean>();
	public ArrayList<QuestionBean> mistakeQuestions = new ArrayList<QuestionBean>();
	public ArrayList<QuestionBean> collectQuestions = new ArrayList<QuestionBean>();
	public ArrayList<QuestionBean> allQuestionsRec = new ArrayList<QuestionBean>();
	public ArrayList<QuestionBean> mistakeQuestionsRec = new ArrayList<QuestionBean>();
	public ArrayList<QuestionBean> collectQuestionsRec = new ArrayList<QuestionBean>();
	public ArrayList<ExamEbook> ebooks = new ArrayList<ExamEbook>();
	public ExamEbook ebookForCategory = null;
	public int queryType = 0;
	public String queryID = null;
	public List<QuestionBean> questionsToBeKilled = new ArrayList<QuestionBean>();
	public List<QuestionBean> questionsToBeRestored = new ArrayList<QuestionBean>();
	public boolean hasQuesKilled = false;
	/*
	 * 0	正常试题
	 * 1	回收站试题
	 */	
	public int showType;
	
	/**
	 * Windows of ten positions, 0 to 9. Each processChange step moves both ends by 10, giving 10
	 * to 19 and then 20 to 29.
	 */
	public int misStartIndex = 0;
	public int misEndIndex = 9;
	public int favStartIndex = 0;
	public int favEndIndex = 9;
	
	public int misStartIndexRec = 0;
	public int misEndIndexRec = 9;
	public int favStartIndexRec = 0;
	public int favEndIndexRec = 9;
	
	/**
	 * Once a flag is true, processChange stops moving the matching window, so it stays on its last
	 * page.
	 */
	public boolean isFavQuesNoMore = false;
	public boolean isMisQuesNoMore = false;
	
	public boolean isFavQuesNoMoreRec = false;
	public boolean isMisQuesNoMoreRec = false;
	
	public int beansCnt = 0;
	
	private GetAllQuesInfo(){
		
	}
	
	/**
	 * Resets the six question lists, the paging windows, the no-more flags and beansCnt. It leaves
	 * ebooks, ebookForCategory, the query fields, showType and the kill/restore lists as they are.
	 */
	public void refresh(){
		allQuestions.clear();
		mistakeQuestions.clear();
		collectQuestions.clear();
		
		allQuestionsRec.clear();
		mistakeQuestionsRec.clear();
		collectQuestionsRec.clear();
		
		misStartIndex = 0;
		misEndIndex = 9;
		favStartIndex = 0;
		favEndIndex = 9;
		
		misStartIndexRec = 0;
		misEndIndexRec = 9;
		favStartIndexRec = 0;
		favEndIndexRec = 9;
		
		isFavQuesNoMore = false;
		isMisQuesNoMore = false;
		
		isFavQuesNoMoreRec = false;
		isMisQuesNoMoreRec = false;
		
		beansCnt = 0;
	}
	
	public void sortQuesByTime() {
		sortAllQuesByCreateTime(allQuestions);
		sortAllQuesByCreateTime(mistakeQuestions);
		sortAllQuesByCreateTime(collectQuestions);
		
		sortAllQuesByCreateTime(allQuestionsRec);
		sortAllQuesByCreateTime(mistakeQuestionsRec);
		sortAllQuesByCreateTime(collectQuestionsRec);
		
	}

	protected void sortAllQuesByCreateTime(List<QuestionBean> questions) {
		if (questions != null) {
			Collections.sort(questions, new Comparator<QuestionBean>() {
				/**
				 * 试题创建时间比较，晚的在前
				 */
				public int compare(QuestionBean lhs, QuestionBean rhs) {
						// Equal times give 0; otherwise the natural comparison is negated, so the
						// question whose createTime compares greater comes first.
						return lhs.createTime.equals(rhs.createTime) ? 0 : -lhs.createTime
								.compareTo(rhs.createTime);
				}
			});
		}
	}
	
	/**
	 * Sorting happens before the windows move. With showType 0 and neither flag set, the mis and
	 * fav windows go from 0–9 to 10–19; showType 1 moves the Rec windows instead, and any other
	 * showType only sorts.
	 */
	public void processChange() {
		sortQuesByTime();
		if (showType == 0) {
			if (!isMisQuesNoMore) {
				misStartIndex += 10;
				misEndIndex += 10;
			}
			if (!isFavQuesNoMore) {
				favStartIndex += 10;
				favEndIndex += 10;
			}
		} else if (showType == 1) {
			if (!isMisQuesNoMoreRec) {
				misStartIndexRec += 10;
				misEndIndexRec += 10;
			}
			if (!isFavQuesNoMoreRec) {
				favStartIndexRec += 10;
				favEndIndexRec += 10;
			}
		}
		
	}
}
