/*
 * Builds a Faq for a question, fills in the book, chapter and section names from local tables, and
 * uploads it with FaqUpDownLoadUtil. The Volley listeners then update or delete the local record
 * and post a result code to ExamFaqActivity.faqHandler. The fields faq, isDraft and hasChanged are
 * overwritten by each upload call, so the listeners always act on the most recent faq.
 */
package com.obdera.chinaacc.ebook.exam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.ui.ExamFaqActivity;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.faq.util.FaqUpDownLoadUtil;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.Map;

/**
 * 考试提问服务
 * */
public class ExamAskService {

	private static final String TAG = "ExamAskService";
	private Faq faq;
	/**
	 * The constructor casts the context, so it must be an ExamFaqActivity or a ClassCastException
	 * follows.
	 */
	private ExamFaqActivity activity;
	private SQLiteDatabase db;
	private FaqService faqService;
	/**
	 * isDraft and hasChanged are set by the upload methods and read only by saveFaqAsDraft.
	 */
	private boolean isDraft;
	private boolean hasChanged;
	
	public ExamAskService(Context context){
		activity = (ExamFaqActivity) context;
		db = DBHelper.getInstance().getDatabase();
		faqService = new FaqService(context);
	}
	
	/**
	 * 上传新的提问到服务器
	 * @param quesition 提问所针对的题目
	 * @param _id 草稿的本地ID，仅在isDraft为true时使用
	 * @param ebookId 书ID
	 * @param isDraft 是否为草稿
	 * */
	
	public void uploadFaq(QuestionBean quesition, String _id,
			String ebookId, String chapterId, String chapterName,
			String sectionId, String sectionName, String faqContent,
			boolean isDraft) {
		
		this.isDraft = isDraft;
		faq = new Faq();
		faq.setSubmitDate(DateUtil.getString(new Date()));
		// The answer date starts equal to the submit date.
		faq.setAnswerDate(faq.getSubmitDate());
		faq.setFaqContent(faqContent);

		faq.setBookId(ebookId);
		// An unknown or failing ebook lookup leaves the book name as "".
		String ebookName = getEbookNameByEbookId(ebookId);
		faq.setBookName(ebookName);//书的名称
		
		// The chapter name comes from the chapter table, but a non-empty chapterName argument
		// overrides it; the section fields follow the same order.
		if(!TextUtils.isEmpty(chapterId)){
			faq.setChapterId(chapterId);
			String tempChapterName = getChapterNameByChapterId(chapterId);
			faq.setChapterName(tempChapterName);
		}
		if(!TextUtils.isEmpty(chapterName)){
			faq.setChapterName(chapterName);
		}
		
		if(!TextUtils.isEmpty(sectionId)){
			faq.setSectionId(sectionId);
			String selectionName = getSelectionNameBySelectionrId(sectionId);
			faq.setSectionName(selectionName);
		}
		if(!TextUtils.isEmpty(sectionName)){
			faq.setSectionName(sectionName);
		}
		
		faq.setQuestionId(quesition.questionId);
		faq.setQuoteContent(quesition.content);
		faq.setFaqType("1");
		Logger.i("uploadFaq", "isDraft = "+isDraft);
		// Stored as "1" or "0"; a local _id is attached only for drafts.
		faq.setIsDraft(isDraft?"1":"0");
		if(isDraft){
			Logger.i("uploadFaq", "set_id");
			faq.set_id(_id);
		}
		// A non-null return replaces the _id, which the code "2" branch later uses to delete the
		// local record.
		String s = FaqUpDownLoadUtil.uploadFaq(activity, faq, successListener,
				uploadErrorListener);
		if(s != null){
			faq.set_id(s);
		}
		
	}
	
	/**
	 * Like the chapter and book lookups, this reopens the database if it was closed, reads only
	 * the first matching row, and returns "" on an exception or no match.
	 */
	private String getSelectionNameBySelectionrId(String sectionId) {
		String selectionName = "";
		String table = "section";
		String[] columns = new String[]{"name"};
		String selection = "id=?";
		String[] selectionArgs = new String[]{sectionId};
		
		Cursor cursor = null;
		try {
			if(!db.isOpen()){
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return selectionName;
		}
		
		if(cursor.moveToNext()){
			selectionName = cursor.getString(0);
		}
		cursor.close();
		return selectionName;
	}

	private String getChapterNameByChapterId(String chapterId) {
		String chapterName = "";
		String table = "chapter";
		String[] columns = new String[]{"name"};
		String selection = "id=?";
		String[] selectionArgs = new String[]{chapterId};
		
		Cursor cursor = null;
		try {
			if(!db.isOpen()){
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return chapterName;
		}
		
		if(cursor.moveToNext()){
			chapterName = cursor.getString(0);
		}
		cursor.close();
		return chapterName;
		
	}

	private String getEbookNameByEbookId(String ebookId) {
		
		String ebookName = "";
		String table = "book";
		String[] columns = new String[]{"bookname"};
		String selection = "bookid=?";
		String[] selectionArgs = new String[]{ebookId};
		
		Cursor cursor = null;
		try {
			if(!db.isOpen()){
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return ebookName;
		}
		
		if(cursor.moveToNext()){
			ebookName = cursor.getString(0);
		}
		cursor.close();
		return ebookName;
	}


	private void saveFaqAsDraft(){
		// Saves when the faq was not a draft, or when it is a draft that has been changed.
		if(!isDraft || hasChanged){
			faq.setIsDraft("1");
			faqService.updateFaqFromSubDate(faq);
		}
	}

	/**
	 * 上传更新后的提问到服务器
	 * @param faq
	 */
	public void uploadChangedFaq(Faq faq){
		// Replaces the current faq and marks it as a changed draft, so the listeners and
		// saveFaqAsDraft act on this one.
		this.faq = faq;
		isDraft = true;
		hasChanged = true;
		FaqUpDownLoadUtil.uploadFaq(activity, faq, successListener,
				uploadErrorListener);
	}
	
	Response.Listener<Map<String, Object>> successListener = new Response.Listener<Map<String, Object>>() {
		@Override
		public void onResponse(Map<String, Object> response) {
			String code = (String) response.get("code");
			// Code "1": the server's createTime, faqID and topicID replace local values, the draft
			// flag is cleared, and the row is updated by ID.
			if(code != null && code.equals("1")){		//上传新的提问成功
				String createTime = (String) response.get("createTime");
				String topicId = (String) response.get("topicID");
				String faqID = (String) response.get("faqID");
				faq.setSubmitDate(createTime);
				faq.setFaqId(faqID);
				faq.setTopicId(topicId);
				faq.setIsDraft("0");
				Logger.i("successListener", "updateFaqFromId faqToString = "+faq.toString());
				faqService.updateFaqFromId(faq);
				Message msg = activity.faqHandler.obtainMessage(ExamFaqActivity.SUCCESS_UPLOAD_QUESTION);
				msg.sendToTarget();
			}else{						//上传新的提问失败
				String msg = (String) response.get("msg");
				Message msg1 = activity.faqHandler.obtainMessage(ExamFaqActivity.FAIL_UPLOAD_QUESTION);
				// Code "2" shows the not_support text and removes the local record; with no _id,
				// the draft is looked up by question ID instead.
				if("2".equals(code)){
					msg1.obj = activity.getString(R.string.not_support);
					//当前目录不支持上传提问时——上传失败，删除因上传提问所保存的草稿
					if(StringUtil.isEmpty(faq.get_id())){
						Faq tempFaq = faqService.queryDraftFaqFromQId(faq.getQuestionId());
						String _id = tempFaq.get_id();
						faqService.deleteFaqFromId(_id);
					}else{
						faqService.deleteFaqFromId(faq.get_id());
					}
				}else{
					// Any other code, null included, falls back to the generic upload_fail text.
					Logger.i(TAG, "upload faq fail. the reponse msg is "+msg);
					msg1.obj = activity.getString(R.string.upload_fail);
				}
				msg1.sendToTarget();
			}
		}
	};
	
	Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A null error is reported as no network, and any other error as a plain upload
			// failure.
			if(error==null){//网络异常
				Message msg = activity.faqHandler.obtainMessage(ExamFaqActivity.NO_NET_UPLOAD_QUESTION);
				msg.sendToTarget();
			}else{
				Message msg = activity.faqHandler.obtainMessage(ExamFaqActivity.FAIL_UPLOAD_QUESTION);
				msg.sendToTarget();
			}
		}
	};

}
