/*
 * Converts between the exam server's JSON and local objects and tables. Several methods only
 * parse: user question lists, favourite IDs, result codes, counts and a book list.
 * parseMyQues2Json goes the other way and builds a request body. parseQuestions and parseExamBook
 * write what they parse to SQLite through ExamService, inside one transaction each. parseExamBook
 * first groups flat ebook, chapter and section rows into three lists via generateEbooks.
 */
package com.obdera.chinaacc.ebook.exam.util;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.db.ExamQuesTypeService;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.exam.entity.ExamChapter;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.exam.entity.ExamSection;
import com.obdera.chinaacc.ebook.exam.entity.MyQuestionBean;
import com.obdera.chinaacc.ebook.exam.entity.TempBookInfo;
import com.obdera.chinaacc.ebook.exam.parser.QuesTypeParser;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuesUtil {

	/**
	 * Each bean becomes one object in the questionsInfo array, with the same status string as
	 * cFlag on all of them. An empty list gives {"questionsInfo":[]}. A null list or a JSON
	 * failure is caught and gives null.
	 */
	public static String parseMyQues2Json(int status, List<MyQuestionBean> mqbs) {
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			for (MyQuestionBean mqb : mqbs) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("questionID", mqb.getQuestinoID());
				jsonObj.put("ebookID", mqb.getBookID());
				jsonObj.put("sectionID", mqb.getSectionID());
				jsonObj.put("chapterID", mqb.getChapterID());
				jsonObj.put("cFlag", status + "");
				jsonObj.put("userAnswer", mqb.getUserAnswer());
				jsonObj.put("isRecycled", mqb.getIsRecycle() + "");
				ja.put(jsonObj);
			}
			jo.put("questionsInfo", ja);
			return jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}

	/**
	 * Returns the questionID of each favQuesStatusList entry in order, with "" for an entry that
	 * lacks it. A missing or empty array gives an empty list, and a parse error partway keeps the
	 * IDs read before it.
	 */
	public static List<String> parseMyFav(String result) {
		List<String> ids = new ArrayList<String>();
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray list = obj.optJSONArray("favQuesStatusList");
			if (list == null || list.length() == 0) {
				return ids;
			}
			int len = list.length();
			for (int i = 0; i < len; i++) {
				JSONObject forobj = list.getJSONObject(i);
				ids.add(forobj.optString("questionID"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ids;
	}

	/**
	 * Gives "0" only when the response is not valid JSON. Valid JSON without a code key gives ""
	 * from optString, and {"code":1} gives "1".
	 */
	public static String parseCode(String respose) {
		String result = "0";
		try {
			JSONObject obj = new JSONObject(respose);
			result = obj.optString("code");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same defaults as parseCode, for the count key, but catches any exception, not only
	 * JSONException.
	 */
	public static String parseCount(String result) {
		String count = "0";
		try {
			JSONObject obj = new JSONObject(result);
			count = obj.optString("count");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Builds one bean per questionsInfo entry. The bean's create time is read from updateTime, and
	 * the last constructor argument is always 1.
	 */
	public static List<MyQuestionBean> parseErrorFavQues(String result) {
		List<MyQuestionBean> mqbs = new ArrayList<MyQuestionBean>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			JSONArray jsonList = jsonObj.optJSONArray("questionsInfo");

			if (jsonList != null) {
				int len = jsonList.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonList.getJSONObject(i);
					String sectionID = obj.optString("sectionID");
					String createTime = obj.optString("updateTime");
					String userID = obj.optString("userID");
					String chapterID = obj.optString("chapterID");
					String questionID = obj.optString("questionID");
					String chapterName = obj.optString("chapterName");
					String sectionName = obj.optString("sectionName");
					String ebookID = obj.optString("ebookID");
					// isRecycled is parsed with Integer.parseInt, so a missing value ("") or a
					// non-number throws. The loop then stops, and only the beans built before it
					// are returned.
					String isRecycled = obj.optString("isRecycled");
					mqbs.add(new MyQuestionBean(questionID, chapterID, userID,
							createTime, ebookID, chapterName, sectionID,
							sectionName, Integer.parseInt(isRecycled), 1));
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return mqbs;
	}

	/**
	 * Question types are stored through ExamQuesTypeService before the transaction begins. All
	 * question, option and parent-question writes then share one transaction on ExamService's
	 * database. A JSONException, such as from getInt when quesTypeID is missing, propagates to the
	 * caller after finally ends the transaction without marking it successful, so SQLite rolls
	 * back the writes made in it.
	 */
	public static void parseQuestions(String result, Context context)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		JSONArray questionArray = jsonObject.optJSONArray("questionsInfo");
		JSONArray parentArray = jsonObject.optJSONArray("ebookParentQues");
		JSONArray optionsArray = jsonObject.optJSONArray("ebookQuesOption");
		JSONArray quesTypeListListArray = jsonObject.optJSONArray("quesTypeList");
		QuesTypeParser quesTypeParser = new QuesTypeParser();
		List<QuesType> quesTypes = quesTypeParser.parseJsonList(quesTypeListListArray);
		ExamQuesTypeService eqts = new ExamQuesTypeService();
		eqts.addAll(quesTypes);
		ExamService es = new ExamService(context);
		SQLiteDatabase db = es.getDb();
		db.beginTransaction();
		try {
		int len;
		int i;
		// Each question is written with updateMemberQuestion and then linked to its paper and part
		// by insertPaperQuestion, using paperviewid and partID.
		if (questionArray != null && questionArray.length() > 0) {
			len = questionArray.length();
			for (i = 0; i < len; i++) {
				Question question = new Question();
				JSONObject jObject = questionArray.getJSONObject(i);
				String paperId = jObject.optString("paperviewid");
				String partId = jObject.optString("partID");
				String questionId = jObject.optString("questionID");

				question.setQuesTypeID(jObject.getInt("quesTypeID"));
				question.setCreateTime(jObject.optString("createTime"));
				question.setLimitMinute(jObject.optString("limitMinute"));
				question.setLecture(jObject.optString("lecture"));
				question.setStatus(jObject.optString("status"));
				question.setId(jObject.optString("questionID"));
				question.setAnswer(jObject.optString("answer"));
				question.setAnalysis(jObject.optString("analysis"));
				question.setSplitScore(jObject.optString("splitScore"));
				question.setCreator(jObject.optString("creator"));
				question.setContent(jObject.optString("content"));
				question.setModifyStatus(jObject.optString("modifyStatus"));
				question.setParentID(jObject.optString("parentID"));
				// The three ID setters are skipped for empty strings, so an absent chapterID,
				// sectionID or ebookID leaves whatever the Question holds by default.
				if (!TextUtils.isEmpty(jObject.optString("chapterID"))) {
					question.setChapterid(jObject.optString("chapterID"));
				}
				if (!TextUtils.isEmpty(jObject.optString("sectionID"))) {
					question.setSectionid(jObject.optString("sectionID"));
				}
				if (!TextUtils.isEmpty(jObject.optString("ebookID"))) {
					question.setEbookid(jObject.optString("ebookID"));
				}
				question.setQuesViewType(jObject.optString("quesViewType"));
				question.setOptNum(jObject.optString("optNum"));
				question.setPaperId(jObject.optString("paperviewid"));
				Logger.i("examtask",
						"questionid:" + jObject.optString("questionID")
								+ "paperviewid"
								+ jObject.optString("paperviewid"));
				question.setSequence(jObject.optString("sequence"));
				question.setUid(jObject.optString("userID"));
				question.setUserAnswer(jObject.optString("userAnswer"));
				es.updateMemberQuestion(question);
				es.insertPaperQuestion(questionId, paperId, partId);
			}
		}
		// Options are written only when the questions array is non-empty; an options array sent on
		// its own is ignored.
		if (questionArray != null && questionArray.length() > 0
				&& optionsArray != null) {
			len = optionsArray.length();
			for (i = 0; i < len; i++) {
				QuestionOption questionOption = new QuestionOption();
				JSONObject jObject = optionsArray.getJSONObject(i);

				questionOption.setQuestionId(jObject.optString("questionID"));
				questionOption.setSequence(jObject.optString("sequence"));
				questionOption.setQuesValue(jObject.optString("quesValue"));
				questionOption.setQuesOption(jObject.optString("quesOption"));
				es.updateQuestionOptoion(questionOption);
			}
		}
		// Parent questions take their user ID from Preference instead of the JSON. They get no
		// chapter, section, ebook or user answer, and no paper link.
		if (parentArray != null && parentArray.length() > 0) {
			len = parentArray.length();

			for (i = 0; i < len; i++) {
				Question question = new Question();
				JSONObject jObject = parentArray.getJSONObject(i);

				question.setQuesTypeID(jObject.getInt("quesTypeID"));
				question.setCreateTime(jObject.optString("createTime"));
				question.setLimitMinute(jObject.optString("limitMinute"));
				question.setLecture(jObject.optString("lecture"));
				question.setStatus(jObject.optString("status"));
				question.setId(jObject.optString("questionID"));
				question.setAnswer(jObject.optString("answer"));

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

				question.setUid(Preference.getInstance().readUID());
				es.updateMemberQuestion(question);

			}
		}
		// This must stay the last step in the try; without it, endTransaction rolls back every
		// write above.
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}

	/**
	 * context is cast to Activity, so any other Context throws ClassCastException. The product is
	 * truncated: 10 dip at density 1.5 gives 15, and 3 dip at 0.75 gives 2.
	 */
	public static int dip2px(Context context, int dip) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		return (int) (dip * density);
	}

	public static void parseExamBook(String respose, Context context)
			throws Exception {
		JSONObject jsonObject = new JSONObject(respose);
		// Each ebookList entry is one flat row naming an ebook, a chapter and a section. A missing
		// or empty array returns without touching the database.
		JSONArray ebooks = jsonObject.optJSONArray("ebookList");
		if (ebooks == null || ebooks.length() <= 0) {
			return;
		}
		int len = ebooks.length();
		Preference.getInstance().readUID();

		ArrayList<ExamEbook> ebookList = new ArrayList<ExamEbook>();
		ArrayList<ExamChapter> chapList = new ArrayList<ExamChapter>();
		ArrayList<ExamSection> secList = new ArrayList<ExamSection>();
		List<TempBookInfo> infos = new ArrayList<TempBookInfo>();
		TempBookInfo tempInfo = null;
		JSONObject ebookItem = null;
		for (int i = 0; i != len; i++) {
			ebookItem = ebooks.getJSONObject(i);
			String ebookID = ebookItem.optString("ebookID");
			String ebookName = ebookItem.optString("ebookName");
			String chapterID = ebookItem.optString("chapterID");
			String chapterName = ebookItem.optString("chapterName");
			String sectionID = ebookItem.optString("sectionID");
			String sectionName = ebookItem.optString("sectionName");
			tempInfo = new TempBookInfo(ebookID, ebookName, chapterID,
					chapterName, sectionID, sectionName);
			infos.add(tempInfo);
		}
		generateEbooks(infos, ebookList, chapList, secList);

		// 把ebook,chapter,section三者信息存到数据库
		ExamService es = new ExamService(context);
		SQLiteDatabase db = es.getDb();
		// The three writes share one transaction, so writes made through this database are rolled
		// back if any of them throws.
		db.beginTransaction();
		try {
		// 存书
		es.writeExamEbooks(ebookList);
		es.writeExamChapters(chapList);
		es.writeExamSections(secList);
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}

	}

	/**
	 * 把一堆json数据弄成ebook，section，chapter三个对象
	 * 
	 * @param infos
	 * @param ebookList
	 * @param chapList
	 * @param secList
	 */
	private static void generateEbooks(List<TempBookInfo> infos,
			List<ExamEbook> ebookList, List<ExamChapter> chapList,
			List<ExamSection> secList) {
		// Groups flat rows into distinct ebooks, their chapters and those chapters' sections, each
		// in order of first appearance. Rows (B1,C1,S1), (B1,C1,S2), (B1,C2,S3) give one ebook,
		// chapters C1 and C2, sections S1 and S2 under C1, and S3 under C2. The output lists are
		// filled in place and deduplicated with List.contains, so time grows with the square of
		// the row count.
		String uid = Preference.getInstance().readUID();
		List<String> ebookIDs = new ArrayList<String>();
		for (TempBookInfo info : infos) {
			if (!ebookIDs.contains(info.ebookID)) {
				ebookIDs.add(info.ebookID);
			}
		}
		for (String ebookID : ebookIDs) {
			String ebookName = getEbookName(infos, ebookID);
			ExamEbook examEbook = new ExamEbook(uid, ebookID, ebookName, null,
					0, null);
			ebookList.add(examEbook);
			List<String> chapterIDs = new ArrayList<String>();
			for (TempBookInfo info : infos) {
				if (ebookID.equals(info.ebookID)) {
					if (!chapterIDs.contains(info.chapterID)) {
						chapterIDs.add(info.chapterID);
					}
				}
			}
			for (String chapterID : chapterIDs) {
				// Names are looked up by ID alone across all rows, so a chapter or section ID
				// shared by two ebooks takes its name from the first such row overall.
				String chapterName = getChapterName(infos, chapterID);
				ExamChapter examChapter = new ExamChapter(uid, ebookID,
						chapterID, chapterName, 0, null);
				chapList.add(examChapter);
				List<String> sectionIDs = new ArrayList<String>();
				for (TempBookInfo info : infos) {
					if (ebookID.equals(info.ebookID)
							&& chapterID.equals(info.chapterID)) {
						if (!sectionIDs.contains(info.sectionID)) {
							sectionIDs.add(info.sectionID);
						}
					}
				}
				for (String sectionID : sectionIDs) {
					String sectionName = getSectionName(infos, sectionID);
					ExamSection examSection = new ExamSection(sectionID,
							sectionName, 0, chapterID, uid);
					secList.add(examSection);
				}
			}
		}
	}

	/**
	 * Returns the first matching row's name. The null fallback is never reached from
	 * generateEbooks, because every ID it passes comes from the same rows.
	 */
	private static String getSectionName(List<TempBookInfo> infos,
			String sectionID) {
		for (TempBookInfo info : infos) {
			if (sectionID.equals(info.sectionID)) {
				return info.sectionName;
			}
		}
		return null;
	}

	private static String getChapterName(List<TempBookInfo> infos,
			String chapterID) {
		for (TempBookInfo info : infos) {
			if (chapterID.equals(info.chapterID)) {
				return info.chapterName;
			}
		}
		return null;
	}

	private static String getEbookName(List<TempBookInfo> infos, String ebookID) {
		for (TempBookInfo info : infos) {
			if (ebookID.equals(info.ebookID)) {
				return info.ebookName;
			}
		}
		return null;
	}

	/**
	 * True only for a non-null collection with at least one element.
	 */
	public static boolean isCollectionNotEmpty(@SuppressWarnings("rawtypes") Collection collection) {
		return collection != null && !collection.isEmpty();
	}

	/**
	 * Reads ebookInfo only when code is 1; any other code, including a missing one read as 0,
	 * gives an empty list. Each book gets the given uid, and a quesCnt of 0 when that key is
	 * absent.
	 */
	public static List<ExamEbook> parseAllMyBook(String uid, String response)
			throws JSONException {
		List<ExamEbook> books = new ArrayList<ExamEbook>();
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.optInt("code");
		if (code == 1) {
			JSONArray jsonArray = jsonObject.optJSONArray("ebookInfo");
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				ExamEbook ebook = new ExamEbook();
				ebook.setEbookName(obj.optString("ebookName"));
				ebook.setEbookID(obj.optString("ebookID"));
				ebook.setQuesCnt(obj.optInt("quesCnt"));
				ebook.setUid(uid);
				books.add(ebook);
			}
		} else {
			return books;
		}
		return books;
	}

}
