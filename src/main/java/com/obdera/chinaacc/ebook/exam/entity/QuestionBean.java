/*
 * Holds one exam question for display and grading: its text, answer, analysis, options and the
 * user's state, plus book, chapter and section placement fields. ExamEbook.killQues and
 * restoreQues match questions to sections by sectionID. One constructor builds the bean from a
 * stored Question through ExamService, merging in a parent question's text and looking up
 * favorite, recycle and saved-answer state. Another copies from a Question with caller-given text.
 * getChoice turns the options' isChoice flags into an answer string, and getCommitPaperState
 * grades that string against answer.
 */
package com.obdera.chinaacc.ebook.exam.entity;

import android.text.TextUtils;

import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.db.entity.QuestionOption;
import com.obdera.frame.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionBean implements Serializable {

	private static final long serialVersionUID = 2989975641820167630L;

	/**
	 * Values for quesType; getChoice reads selections only for 1, 2 and 3, so other types always
	 * yield an empty answer.
	 */
	public static final int SINGLE_CHOICE = 1;
	public static final int MULTIPLY_CHOICE = 2;
	public static final int TRUE_OR_FALSE = 3;
	public static final int ASK_ANSWER = 4;
	public static final int READ_UNDERSTAND = 5;

	public String content;
	public String answer;
	public String analysis;
	public boolean isFav;
	// 类型
	public int quesType;
	public String questionType;
	public double position;

	public int limitMinute;
	public float score;
	public List<QuestionOption> options;
	public boolean isShowAnalysis;
	public boolean isUpload;
	public String questionId;
	private boolean isCommit;
	public String userAnswer;

	public QuestionBean() {
		super();
	}

	/**
	 * @param isShowAnalysis
	 * @param options
	 * @param quesType
	 * @param content
	 * @param answer
	 * @param analysis
	 * @param limitMinute
	 */
	public QuestionBean(boolean isShowAnalysis, List<QuestionOption> options,
			int quesType, String content, String answer, String analysis,
			int limitMinute, String userAnswer, String questionType) {
		super();
		this.isShowAnalysis = isShowAnalysis;
		// A null option list becomes an empty one so getChoice and getNormalState can iterate it.
		this.options = options == null ? new ArrayList<QuestionOption>()
				: options;
		this.quesType = quesType;
		this.questionType = questionType;
		this.content = content;
		this.answer = answer;
		this.analysis = analysis;
		this.limitMinute = limitMinute;
		this.userAnswer = userAnswer;
	}

	/**
	 * 
	 * @param q
	 * @param examService
	 * @param uid
	 * @param position
	 */
	public QuestionBean(Question q, ExamService examService, String uid,
			int position, String questionType, boolean isMember) {
		super();
		// With a null q every field keeps its default value.
		if (q != null) {
			this.isShowAnalysis = false;
			this.options = q.getOptions() == null ? new ArrayList<QuestionOption>()
					: q.getOptions();
			this.quesType = q.getQuesTypeID();
			this.questionType = questionType;
			// Any parent ID other than "0" makes this a child question. The parent comes from
			// member or regular storage depending on isMember, and its content is put before the
			// child's on a new line; if the parent is not found, only the child's content is used.
			// Either way questionType is overwritten with a fixed label, replacing the argument.
			if (!"0".equals(q.getParentID())) {
				Question pQuestion;
				if (isMember) {
					pQuestion = examService.getMemberQuestion(q.getParentID());
				} else {
					pQuestion = examService.getQuestion(q.getParentID());
				}

				if (pQuestion == null || q == null)
					Logger.i("", "");
				this.content = pQuestion == null ? q.getContent()
						: pQuestion.getContent() + "\n" + q.getContent();
				this.questionType = "阅读理解";
			} else {
				this.content = q.getContent();
			}

			this.answer = q.getAnswer();
			this.analysis = q.getAnalysis();
			this.userAnswer = "";
			this.questionId = q.getId();
			// An empty uid is sent as "0" to both the favorite and the recycle lookups.
			this.isFav = examService
					.isExistFavorite(
							questionId,
							TextUtils.isEmpty(uid) ? "0"
									: uid);
			this.position = position;
			this.score = q.getScore();
			// The saved answer replaces the empty string set above; it comes from q for
			// non-members and from a separate member lookup otherwise.
			if (!isMember) {
				this.userAnswer = q.getUserAnswer();
			} else {
				this.userAnswer = examService.getMemberUserAnswer(q.getId());
			}
			// Recycle state is checked under the TO_BE_KILL category.
			this.isRecycle = examService.isRecycle(
					questionId,
					TextUtils.isEmpty(uid) ? "0" : uid,
					TO_BE_KILL);
		}
	}

	/**
	 * @param q
	 * @param content
	 * @param isFav
	 * @param questionType
	 * @param position
	 */
	public QuestionBean(Question q, String content, boolean isFav,
			String questionType, int position) {
		super();
		// Unlike the service-based constructor, the text, favorite flag and type label come from
		// the arguments, and isShowAnalysis and limitMinute stay at their defaults.
		if (q != null) {
			this.content = content;
			this.questionType = questionType;
			this.answer = q.getAnswer();
			this.analysis = q.getAnalysis();
			this.userAnswer = "";
			this.questionId = q.getId();
			this.isFav = isFav;
			this.position = position;
			this.score = q.getScore();
			this.options = q.getOptions() == null ? new ArrayList<QuestionOption>()
					: q.getOptions();
			this.quesType = q.getQuesTypeID();
		}
	}

	public int getQuesType() {
		return quesType;
	}

	public void setQuesType(int quesType) {
		this.quesType = quesType;
	}

	/**
	 * Returns 2, the HAVE_ANSWER value, as soon as any option is marked chosen; otherwise 0, the
	 * NO_ANSWER value, also for null or empty options.
	 */
	public int getNormalState() {
		int state = 0;
		if (options != null) {
			Iterator<QuestionOption> iterator = options.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().isChoice) {
					state = 2;
					break;
				}
			}
		}
		return state;
	}

	/**
	 * Overwrites userAnswer with the current selection before grading. Example: multiple choice
	 * with chosen values A and C builds "AC", which returns CORRECT_ANSWER (3) only if answer is
	 * exactly "AC"; otherwise ERROR_ANSWER (4), and with no selection 0.
	 */
	public int getCommitPaperState() {
		userAnswer = getChoice();
		if (TextUtils.isEmpty(userAnswer))
			return 0;
		return userAnswer.equals(answer) ? CORRECT_ANSWER : ERROR_ANSWER;
	}

	public String getChoice() {
		String result = "";
		List<QuestionOption> options = this.options;
		int type = this.quesType;
		if (options != null)
			for (QuestionOption option : options) {
				// Single choice and true/false take the first chosen option. Multiple choice
				// appends every chosen value in list order, so the string follows option order,
				// not the order of selection.
				if (type == SINGLE_CHOICE || type == TRUE_OR_FALSE) {
					if (option.isChoice) {
						result = option.quesValue;
						break;
					}
				} else if (type == MULTIPLY_CHOICE) {
					if (option.isChoice)
						result += option.quesValue;
				}
			}
		return result;
	}

	// 未回答
	public static final int NO_ANSWER = 0;
	// 已回答
	public static final int HAVE_ANSWER = 2;

	/**
	 * Grades returned by getCommitPaperState.
	 */
	public static final int CORRECT_ANSWER = 3;
	public static final int ERROR_ANSWER = 4;

	/**
	 * Filled by the service-based constructor from ExamService.isRecycle.
	 */
	public boolean isRecycle;
	public static final int TO_BE_KILL = 1;

	public static final int QUES_CATEGORY_ERROR = 1;
	public static final int QUES_CATEGORY_COLLECT = 2;

	/**
	 * ExamEbook matches sectionID with equals, so it must be non-null for beans passed to killQues
	 * or restoreQues.
	 */
	public String uid;// 用户ID
	public String createTime;// 创建时间
	public String ebookName;// 题库名称
	public String ebookId;// 题库ID
	public String sectionName;// 小节名称
	public String sectionID;// 小节ID
	public String chapterName;// 章名称
	public String chapterId;// 章ID
	public int quesCatagory;// 题目类型（收藏、错题）
	public int quesTypeIndex;// 题目类型索引值
	public String isDelete; // 是否被删除
	public float timeSpent; // 耗时
}
