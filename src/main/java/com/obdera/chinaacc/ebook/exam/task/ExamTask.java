/*
 * Parses one server reply for ebook exam questions and writes it to the local database. Question
 * types are stored through ExamQuesTypeService, then paper parts, parent questions, child
 * questions with their paper links, and options are written through ExamService inside one SQLite
 * transaction. The ids of the stored questions are returned in that order, with parents first. The
 * constructor's ebook, chapter and section ids serve only as fallbacks for child questions whose
 * JSON leaves those fields blank, and a zero code is reported by sending CODE_ERROR to handler.
 */
package com.obdera.chinaacc.ebook.exam.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.db.ExamQuesTypeService;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.exam.parser.QuesTypeParser;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试题网络请求解析
 */
public class ExamTask {
	private Context context;
	private String bookid;
	private String chapterID;
	private String sectionID;
	private Handler handler;
	/**
	 * Message codes for handler; of these, parserJson sends only CODE_ERROR.
	 */
	public static final int PARSER_ERROR = 400;
	public static final int CODE_ERROR = 401;
	public static final int BACK_ERROR = 402;
	public static final int SUCCESS = 403;
	public ExamTask(Context context,String ebookid,String chapterID,String sectionID) {
		this.context = context;
		this.bookid=ebookid;
		this.chapterID=chapterID;
		this.sectionID=sectionID;
	}

	/**
	 * Returns null when the JSON cannot be read, when code is missing or non-numeric, or when code
	 * is 0; otherwise returns a list, which is empty if no question arrays are present.
	 */
	public List<String> parserJson(String json) {
		List<String> ids=null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			int resultCode = jsonObject.getInt("code");
			if (resultCode == 0) {
				handler.sendEmptyMessage(CODE_ERROR);
				return null;
			}
			
			ids=new ArrayList<String>();
			
			
			JSONArray questionArray = jsonObject.optJSONArray("ebookQuesInfo");
			JSONArray parentArray = jsonObject.optJSONArray("ebookParentQues");
			JSONArray optionsArray = jsonObject.optJSONArray("ebookQuesOption");
			JSONArray paperPartListArray = jsonObject.optJSONArray("paperPartList");
			JSONArray quesTypeListListArray = jsonObject.optJSONArray("quesTypeList");
			QuesTypeParser quesTypeParser = new QuesTypeParser();
			// Question types are parsed and stored before the transaction begins, so they are
			// outside it. A missing or empty quesTypeList makes parseJsonList return null, and
			// that null is passed to addAll.
			List<QuesType> quesTypeList = quesTypeParser.parseJsonList(quesTypeListListArray);
			ExamQuesTypeService eqts = new ExamQuesTypeService();
			eqts.addAll(quesTypeList);
			
			ExamService es = new ExamService(context);
			
			SQLiteDatabase db = es.getDb();
			// Every write below runs between beginTransaction and endTransaction;
			// setTransactionSuccessful is reached only after all four loops finish, so an
			// exception on any element leaves the transaction uncommitted.
			db.beginTransaction();
			try {
			//试卷部分列表
			if(paperPartListArray!=null && paperPartListArray.length()>0){
				int len = paperPartListArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jObject = paperPartListArray.getJSONObject(i);
					String paperId			= jObject.optString("paperID");
					String partId			= jObject.optString("partID");
					String partName			= jObject.optString("partName");
					String sequence			= jObject.optString("sequence");
					String quesViewType		= jObject.optString("quesViewType");
					es.insertPaperPart(paperId, partId, partName, sequence, quesViewType);
				}
			}
				
			if(parentArray!=null&& parentArray.length()>0){
				int len = parentArray.length();
				for (int i = 0; i < len; i++) {
					Question question = new Question();
					JSONObject jObject = parentArray.getJSONObject(i);
					// getInt throws on a missing or non-numeric quesTypeID, which aborts the whole
					// batch.
					question.setQuesTypeID(jObject.getInt("quesTypeID"));
					question.setCreateTime(jObject.optString("createTime"));
					question.setLimitMinute(jObject.optString("limitMinute"));
					question.setLecture(jObject.optString("lecture"));
					question.setStatus(jObject.optString("status"));
					question.setId(jObject.optString("questionID"));
					question.setAnswer(jObject.optString("answer"));
					// A missing score makes optString return "", and Float.valueOf("") throws
					// NumberFormatException, aborting the batch; "2.5" becomes 2.5f.
					float score = Float.valueOf(jObject.optString("score"));
					question.setScore(score);
					question.setSplitScore(jObject.optString("splitScore"));
					question.setCreator(jObject.optString("creator"));
					question.setContent(jObject.optString("content"));
					question.setModifyStatus(jObject.optString("modifyStatus"));
					question.setParentID(jObject.optString("parentID"));
					question.setQuesViewType(jObject.optString("quesViewType"));
					question.setOptNum(jObject.optString("optNum"));
					question.setPaperId(jObject.optString("paperviewid"));
					question.setSequence(jObject.optString("sequence"));
					question.setAnalysis(jObject.optString("analysis"));
					// Each question is tagged with the UID read from Preference at parse time.
					question.setUid(Preference.getInstance().readUID());
					// 保存试题
					es.updateQuestion(question);
					ids.add(question.getId());
				}
			}
			
			if(questionArray !=null && questionArray.length()>0){
				int len = questionArray.length();
				for (int i = 0; i < len; i++) {
					Question question = new Question();
					JSONObject jObject = questionArray.getJSONObject(i);
					// paperviewid serves both as the question's paper id and as the paper key in
					// the paper-question link.
					String paperId			= jObject.optString("paperviewid");
					String partId			= jObject.optString("partID");
					String questionId		= jObject.optString("questionID");
					
					
					question.setQuesTypeID(jObject.getInt("quesTypeID"));
					question.setCreateTime(jObject.optString("createTime"));
					question.setLimitMinute(jObject.optString("limitMinute"));
					question.setLecture(jObject.optString("lecture"));
					question.setStatus(jObject.optString("status"));
					question.setId(jObject.optString("questionID"));
					question.setAnswer(jObject.optString("answer"));
					float score = Float.valueOf(jObject.optString("score"));
					question.setScore(score);
					question.setAnalysis(jObject.optString("analysis"));
					question.setSplitScore(jObject.optString("splitScore"));
					question.setCreator(jObject.optString("creator"));
					question.setContent(jObject.optString("content"));
					question.setModifyStatus(jObject.optString("modifyStatus"));
					question.setParentID(jObject.optString("parentID"));
					
					// A blank or missing chapterid, sectionID or ebookid falls back to the
					// constructor value; for example, an empty chapterid with chapterID "12"
					// stores "12".
					if(TextUtils.isEmpty(jObject.optString("chapterid")))
					{
						question.setChapterid(chapterID);
					}
					else
					{
						question.setChapterid(jObject.optString("chapterid"));	
					}
					if(TextUtils.isEmpty(jObject.optString("sectionID")))
					{
						question.setSectionid(sectionID);
					}
					else
					{
						question.setSectionid(jObject.optString("sectionID"));
					}
					if(TextUtils.isEmpty(jObject.optString("ebookid")))
					{
						question.setEbookid(bookid);
					}
					else
					{
						question.setEbookid(jObject.optString("ebookid"));
					}
					question.setQuesViewType(jObject.optString("quesViewType"));
					question.setOptNum(jObject.optString("optNum"));
					question.setPaperId(jObject.optString("paperviewid"));
					Logger.i("examtask", "questionid:"+jObject.optString("questionID")+"paperviewid"+jObject.optString("paperviewid"));
					question.setSequence(jObject.optString("sequence"));
					question.setUid(Preference.getInstance().readUID());
					// 保存试题
					es.updateQuestion(question);
					// Each child question is also linked to its paper and part; this row is
					// written after the question itself.
					es.insertPaperQuestion(questionId, paperId, partId);
					ids.add(question.getId());
				} 
			}

			// Options only add rows; they add nothing to ids.
			if (optionsArray != null && optionsArray.length() > 0) {
				int len = optionsArray.length();
				for (int i = 0; i < len; i++) {
					QuestionOption questionOption = new QuestionOption();
					JSONObject jObject = optionsArray.getJSONObject(i);
					questionOption.setQuestionId(jObject.optString("questionID"));
					questionOption.setSequence(jObject.optString("sequence"));
					questionOption.setQuesValue(jObject.optString("quesValue"));
					questionOption.setQuesOption(jObject.optString("quesOption"));
					
					// 保存选项
					es.updateQuestionOptoion(questionOption);
				}
			}
			db.setTransactionSuccessful();
			} finally {
				// Runs on success and on failure, closing the transaction either way.
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

}
