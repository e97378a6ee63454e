/*
 * Prepares mistake and favourite questions for upload: it picks the questions, fills in their
 * textbook location fields and hands them to ExamMyQuesService along with the handler.
 * onCommitQuestion works only when BookshelfService reports the book as bought for uid. It then
 * selects mistakes on a new thread, writes ebook info and uploads with type 1. Favourite changes
 * are staged by onUpdateFavQues in two lists owned by the caller, collectQuestions to add and
 * collectQuestionsDel to delete, and onCommitFavQues later sends both with type 2.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题提交请求
 *
 */
public class QuesCommitRequest implements MisQuestionCommiter.IMisQuestionCommiter,FavQuestionCommiter.IFavQuestionCommiter{

	private Context context;
	private ExamMyQuesService ems;
	
	public QuesCommitRequest(Context context){
		this.context=context;
		ems=new ExamMyQuesService(context);
	}
	
	@Override
	public void onCommitQuestion(final Handler handler, final String uid, final String ebookID,
			final String chapterID, final String sectionID, final String chapterName,
			final String sectionName,final List<QuestionBean> questions) {
		// The purchase check runs on the calling thread. If the book is not bought, nothing is
		// uploaded and no message reaches handler.
		BookshelfService bookService = new BookshelfService(context);
		boolean isBuy = bookService.selectBookShop(uid, ebookID);
		if (isBuy) {
			new Thread() {
				@Override
				public void run() {
					List<QuestionBean> misQuestions = getMistakeQuestions(
							questions, ebookID, chapterID, sectionID,
							chapterName, sectionName);
					// 写入教材信息
					ems.writeEbookInfo(ebookID, chapterID,
							chapterName, sectionID, sectionName);
					// 上传错题数据
					ems.uploadMyQues(handler, misQuestions, 1);
				}
			}.start();
		}
	}

	
	/**
	 * 得到原始试题
	 * @param questions
	 * @return
	 */
	protected List<QuestionBean> getParentQuestions(List<QuestionBean> questions){
		// Deduplicates with List.contains, so QuestionBean.equals decides what counts as the same
		// parent. The first child seen supplies the parent's location fields.
		List<QuestionBean> parentQuestions=new ArrayList<QuestionBean>();
		QuestionBean parentBean;
		for (QuestionBean bean : questions) {
			// 获取根试题
			parentBean = getParentQuestion(bean);
			if (!parentQuestions.contains(parentBean)) {
				parentBean.chapterId = bean.chapterId;
				parentBean.ebookId = bean.ebookId;
				parentBean.chapterName = bean.chapterName;
				parentBean.sectionID = bean.sectionID;
				parentBean.sectionName = bean.sectionName;
				parentBean.isUpload = false;
				parentQuestions.add(parentBean);
			}
		}
		return parentQuestions;
	}
	
	
	/**
	 * 从提交的试题中筛选出错题并补全教材信息
	 * @param questions 试题集合
	 * @param ebookID 教材ID
	 * @param chapterID 章节ID
	 * @return 错题集合
	 */
	private List<QuestionBean> getMistakeQuestions(List<QuestionBean> questions,
			final String ebookID, final String chapterID,
			final String sectionID, final String chapterName,
			final String sectionName) {
		List<QuestionBean> misQuestions = new ArrayList<QuestionBean>();
		// 添加错题信息
		QuestionBean parentBean;
		String childText;
		for (QuestionBean bean : questions) {
			// Only beans whose commit state is 4 are kept. Location fields are written onto the
			// caller's beans, including favourites, which are then left out.
			if(bean.getCommitPaperState()==4){
				bean.chapterId = chapterID;
				bean.ebookId = ebookID;
				bean.chapterName = chapterName;
				bean.ebookName = chapterName;
				bean.sectionID = sectionID;
				bean.sectionName = sectionName;
				bean.isUpload = false;
				if (!bean.isFav) {
					// 获取根试题
					parentBean = getParentQuestion(bean);
					childText = bean.content;
					// Text is changed in place: a parent "Case" and a child "Q1" give "Case\nQ1".
					// Running this twice on the same bean adds the parent text twice.
					bean.content = parentBean.content + "\n" + childText;
					misQuestions.add(bean);
				}
			}
		}
		return misQuestions;
	}

	/**
	 * 获取父试题
	 * 
	 * @param bean
	 * @return
	 */
	private QuestionBean getParentQuestion(QuestionBean bean) {
		QuestionBean parentQuestion = null;
		// A new ExamService is built for each lookup.
		ExamService es = new ExamService(context);
		parentQuestion = es.getParentQuestion(bean);
		return parentQuestion;
	}

	/**
	 * Empty implementation; favourites go through onCommitFavQues.
	 */
	@Override
	public void onFavQuesCommit() {
		
	}

	/**
	 * 更新试题的收藏状态
	 */
	@Override
	public void onUpdateFavQues(Handler handler,List<QuestionBean> collectQuestions, 
			List<QuestionBean> collectQuestionsDel, QuestionBean bean,
			String uid, String ebookID, String chapterID, String sectionID,
			String subjectName, String sectionName) {
		// Removing a favourite: a question added during this session is just taken out of the
		// pending adds. Otherwise it is queued for deletion with its location filled in. Both
		// cases report 2.
		if(bean.isFav&&!collectQuestionsDel.contains(bean)){
			/**
			 * 已经收藏了，那么该题直接从收藏列表里移除
			 */
			if(collectQuestions.contains(bean)){
				collectQuestions.remove(bean);
			}else{
				/**
				 * 没有被收藏，但是存在，必须将其加入待删除表中
				 */
				bean.chapterId = chapterID;
				bean.ebookId = ebookID;
				bean.chapterName = subjectName;
				bean.sectionID = sectionID;
				bean.sectionName = sectionName;
				bean.isUpload = false;
				collectQuestionsDel.add(bean);
			}
			/**
			 * 收藏信息更改成功
			 * 1.表示当前试题已收藏。
			 * 2.表示当前试题原本未被收藏，现已收藏成功。
			 */
			handler.sendEmptyMessage(2);
		}else{
			// Reached for a question that is not a favourite or is already queued for deletion. If
			// it is in the mistake table, 3 is sent and nothing changes. Otherwise a queued delete
			// is cancelled, or the question is staged as a new favourite with parent-prefixed text
			// and its ebook info is written at once.
			boolean isMisQues=ems.isMisQues(uid,bean.questionId);
			/**
			 * 如果不在错题表中中,已被收藏，未被收藏，不存在的试题都可以。
			 */
			if(!isMisQues){
				if(collectQuestionsDel.contains(bean)){
					collectQuestionsDel.remove(bean);
				}else{
					bean.chapterId = chapterID;
					bean.ebookId = ebookID;
					bean.chapterName = subjectName;
					bean.sectionID = sectionID;
					bean.sectionName = sectionName;
					bean.isUpload = false;
					QuestionBean parentBean = getParentQuestion(bean);
					String childText = bean.content;
					bean.content = parentBean.content + "\n" + childText;
					collectQuestions.add(bean);
					ems.writeEbookInfo(ebookID, chapterID,
							subjectName, sectionID, sectionName);
				}
				handler.sendEmptyMessage(2);
			}else{
				/**
				 * 收藏信息更改失败：当前试题已在错题表中。
				 */
				handler.sendEmptyMessage(3);
			}
		}
	}

	
	/**
	 * 提交收藏试题
	 */
	@Override
	public void onCommitFavQues(Handler handler,List<QuestionBean> collectQuestions, 
			List<QuestionBean> collectQuestionsDel,String uid) {
		// Uploads the staged adds and then the deletions. Both report through handler.
		ems.uploadMyQues(handler,collectQuestions, 2);
		ems.killMyQuestions(handler,2,uid,collectQuestionsDel);
	}
}
