/*
 * Stores and reads exam data in the app's SQLite database: questions and their options, paper
 * parts, the user's favourite and mistake lists, answer history, and the per-user book, chapter
 * and section tree with question counts. Every method works on the single db field, which starts
 * as DBHelper's database; most methods fetch DBHelper's database again when db is found closed.
 * Writes mostly upsert: they update the rows matching a key and insert only when no row changed.
 * Favourite and mistake rows carry flags instead of being removed at once: isRecycle moves them
 * into a recycle bin, isDelete marks them for removal, and killQuesOnDB deletes them. Most
 * failures are printed and turned into an empty, null, zero or false result, while the methods
 * declared with throws Exception pass errors on.
 */
package com.obdera.chinaacc.ebook.exam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.core.Constants;
import com.obdera.chinaacc.ebook.exam.db.entity.PaperPart;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.exam.entity.ExamChapter;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.exam.entity.ExamSection;
import com.obdera.chinaacc.ebook.exam.entity.MyQuestionBean;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.QuestionDataFactory;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamService {
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Set when the object is built, before the constructor body runs. Whenever a method finds it
	 * closed (and, in many methods, null), it is replaced by DBHelper's database, so a value given
	 * to setDb lasts only until that check replaces it.
	 */
	private SQLiteDatabase db = DBHelper.getInstance().getDatabase();

	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * The argument is stored in the context field, which getMyQuestionBeans and getLastMisQues
	 * pass on to QuestionDataFactory.
	 */
	public ExamService(Context context) {
		this.context = context;
	}

	/**
	 * 根据questionID查询关联实体
	 * 
	 * @param questionId
	 * @return
	 */
	public Question getQuestion(String questionId) {
		// Reads the question row first and, only when one exists, its options in ascending
		// sequence order. Both queries bind the same one-element args array holding questionId.
		String sql = "select questionid,content,answer,analysis,quesTypeID,"
				+ "parentID,quesviewtype,limitminute,score from qz_question where questionID = ?";
		String[] args = { questionId };
		Question result = null;
		Cursor cursor = null;
		try {
			// If opening or querying fails, the method returns null, the same result as an unknown
			// id.
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		// Only the first matching row is used. Columns are read by position, so these indexes must
		// follow the order of the select list above.
		if (cursor.moveToNext()) {
			result = new Question();
			result.setId(cursor.getString(0));
			result.setContent(cursor.getString(1));
			result.setAnswer(cursor.getString(2));
			result.setAnalysis(cursor.getString(3));
			result.setQuesTypeID(cursor.getInt(4));
			result.setParentID(cursor.getString(5));
			result.setQuesViewType(cursor.getString(6));
			result.setLimitMinute(cursor.getString(7));
			result.setScore(cursor.getFloat(8));
		}
		cursor.close();
		// An unknown question skips the options query, so callers get null rather than a Question
		// without options.
		if (result != null) {
			sql = "select questionid,quesOption,quesValue from qz_question_option "
					+ "where questionId = ?"
					+ " order by sequence Asc";
			// This second query sits outside the try, so an exception here reaches the caller
			// instead of being printed.
			cursor = db.rawQuery(sql, args);
			List<QuestionOption> options = new ArrayList<QuestionOption>();
			while (cursor.moveToNext()) {
				QuestionOption option = new QuestionOption();
				option.setQuestionId(cursor.getString(0));
				option.setQuesOption(cursor.getString(1));
				option.setQuesValue(cursor.getString(2));
				options.add(option);
			}
			result.setOptions(options);
			cursor.close();
		}

		return result;

	}

	/**
	 * 此questionid下关联的小题
	 * 
	 * @param parentId
	 * @return
	 */
	public List<String> isParentQuestion(String parentId) {
		// Collects the ids of every question whose parentid equals the argument, in the order the
		// query returns them.
		List<String> ids = new ArrayList<>();
		Cursor c = null;
		String[] args = new String[] { parentId };
		String sql = "select questionid from qz_question where parentid=?";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return ids;
		}
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		// Without children the argument itself becomes the only element, so a caller can loop over
		// the result in both cases. Example: parent A with children B and C gives [B, C]; a
		// question with no children gives [A]. A failed query returns an empty list instead.
		if (ids.size() == 0) {
			ids.add(parentId);
		}
		return ids;
	}

	/**
	 * 根据id查询是否在收藏里面
	 * 
	 * @param questionId
	 * @param uid
	 * @return
	 */
	public boolean isExistFavorite(String questionId, String uid) {
		boolean isExist = false;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// A null or empty uid is bound as "0", the same substitution used by writeFavorite,
			// deleteFavorite, getCollectByUid and getFavoriteBySubjectId, so anonymous favourites
			// still match each other.
			String[] args = new String[2];
			args[0] = questionId;
			args[1] = TextUtils.isEmpty(uid) ? "0" : uid;
			String sql = "select _id from qz_member_fav_ques where questionID = ? and userID = ?";
			Cursor cursor = db.rawQuery(sql, args);
			// Existence is judged by the row count, so one or more matching rows, in any chapter,
			// all give true.
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * 写入收藏本题
	 * 
	 * @param questionId
	 * @param uid
	 * @param chapterName
	 * @param sectionID
	 * @param sectionName
	 * @return
	 */
	public boolean writeFavorite(String bookid, String chapterID,
			String questionId, String uid, String chapterName,
			String sectionID, String sectionName) {
		try {
			String table = "qz_member_fav_ques";
			// The upsert key includes chapterID, so the same question favourited under two
			// chapters gives two rows, while deleteFavorite removes all of them by question and
			// user alone.
			String where = "questionID= ? and chapterID = ? and userid = ?";
			String[] args = new String[3];
			args[0] = questionId;
			args[1] = chapterID;
			args[2] = TextUtils.isEmpty(uid) ? "0" : uid;

			ContentValues values = new ContentValues();
			values.put("bookid", bookid);
			values.put("chapterID", chapterID);
			values.put("questionID", questionId);
			values.put("userid", TextUtils.isEmpty(uid) ? "0" : uid);
			values.put("chapterName", chapterName);
			values.put("sectionID", sectionID);
			values.put("sectionName", sectionName);
			values.put("isRecycle", 0);
			values.put("isUpload", 0);
			// createTime is stamped on every call, so updating an existing favourite also moves it
			// to the top of lists sorted by createTime desc, such as getCollectByUid.
			values.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// update returns how many rows changed; zero means no row has this key yet, so a new
			// one is inserted. The method returns true whenever no exception is thrown.
			int can = db.update(table, values, where, args);
			if (can <= 0) {
				db.insert(table, null, values);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除收藏题目
	 * 
	 * @param questionId
	 * @param uid
	 */
	public void deleteFavorite(String questionId, String uid) {

		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			Object[] args = new Object[2];
			args[0] = questionId;
			args[1] = TextUtils.isEmpty(uid) ? "0" : uid;
			// Removes the question from the user's favourites under every chapter at once, because
			// chapterID is not part of this condition.
			String sql = "delete from qz_member_fav_ques where questionID  = ? and userid = ?";
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据UID获取已收藏的questionID
	 * 
	 * @param uid
	 * @return
	 */
	public ArrayList<String> getCollectByUid(String uid) {
		ArrayList<String> questionids = new ArrayList<String>();
		Cursor c = null;
		String[] args = new String[] { TextUtils.isEmpty(uid) ? "0" : uid };
		// Newest favourites first. A question favourited under several chapters appears once per
		// row.
		String sql = "select questionid from qz_member_fav_ques where userid = ? order by createtime desc";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return questionids;
		}
		while (c.moveToNext()) {
			questionids.add(c.getString(0));
		}
		c.close();
		return questionids;
	}

	/**
	 * 根据chapterid查询此章节下的收藏题目
	 * 
	 * @param chapterId
	 * @param uid
	 * @return
	 */
	public ArrayList<String> getFavoriteBySubjectId(String chapterId, String uid) {
		// An empty chapterId skips the query and returns an empty list, while a failed query
		// returns null, so callers have to handle both results.
		boolean empty = TextUtils.isEmpty(chapterId);
		ArrayList<String> questionids = new ArrayList<String>();
		try {
			if (!empty) {
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				String[] args = new String[2];
				args[0] = chapterId;
				args[1] = TextUtils.isEmpty(uid) ? "0" : uid;
				String sql = "select questionID from qz_member_fav_ques where chapterID = ? and userID = ? order by createTime desc";
				Cursor c = db.rawQuery(sql, args);
				while (c.moveToNext()) {
					questionids.add(c.getString(0));
				}
				c.close();
				return questionids;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return questionids;
	}

	public void updateQuestionOptoion(QuestionOption questionOption) {
		String table = "qz_question_option";
		// An option is identified by its question and its quesValue; for an existing pair the
		// upsert overwrites quesOption and sequence.
		String where = "questionID= ? and quesValue = ?";
		String[] args = { questionOption.getQuestionId(),
				questionOption.getQuesValue() };
		ContentValues values = new ContentValues();
		values.put("questionID", questionOption.getQuestionId());
		values.put("quesOption", questionOption.getQuesOption());
		values.put("quesValue", questionOption.getQuesValue());
		values.put("sequence", questionOption.getSequence());
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			int can = db.update(table, values, where, args);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新或保存试题数据
	 * 
	 * @param question
	 */
	public void updateQuestion(Question question) {
		String table = "qz_question";
		String where = "questionid= ?";
		// The upsert is keyed on questionid alone, so for an existing question every column listed
		// below, including user_answer and uid, is overwritten with the bean's values.
		String[] args = { question.getId() + "" };
		ContentValues values = new ContentValues();
		values.put("questionid", question.getId());
		values.put("parentID", question.getParentID());
		values.put("content", question.getContent());
		values.put("sequence", question.getSequence());
		values.put("quesViewType", question.getQuesViewType());
		values.put("analysis", question.getAnalysis());
		values.put("optNum", question.getOptNum());
		values.put("score", question.getScore());
		values.put("splitScore", question.getSplitScore());
		values.put("status", question.getStatus());
		values.put("limitMinute", question.getLimitMinute());
		values.put("answer", question.getAnswer());
		values.put("lecture", question.getLecture());
		values.put("creator", question.getCreator());
		values.put("createTime", question.getCreateTime());
		values.put("paperid", question.getPaperId());
		values.put("modifyStatus", question.getModifyStatus());
		values.put("quesTypeID", question.getQuesTypeID());
		values.put("ebookid", question.getEbookid());
		values.put("chapterid", question.getChapterid());
		values.put("sectionid", question.getSectionid());
		values.put("user_answer", question.getUserAnswer());
		values.put("uid", question.getUid());
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			int can = db.update(table, values, where, args);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取此试卷下全部的questionid
	 * 
	 * @param paperId
	 * @return
	 */
	public List<String> getQuestionIdsByPaperId(String paperId) {
		Cursor c = null;
		List<String> questionids = new ArrayList<String>();
		String[] args = new String[] { paperId };
		// Ordered by the sequence column, so ids come back in the paper's question order; a failed
		// query gives an empty list.
		String sql = "select questionid from qz_question where paperid = ? order by sequence";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return questionids;
		}
		while (c.moveToNext()) {
			questionids.add(c.getString(0));
		}
		c.close();
		return questionids;
	}

	/**
	 * 获取此章节下全部的questionid
	 * 
	 * @param bookid
	 * @param sectionID
	 * @return
	 */
	public ArrayList<String> getQuestionIdsBySectionId(String bookid,
			String sectionID) {
		Cursor c = null;
		ArrayList<String> questionids = new ArrayList<String>();
		String[] args = new String[] { bookid, sectionID };
		// Both the ebook and the section must match; rows are ordered by sequence and a failed
		// query gives an empty list.
		String sql = "select questionid from qz_question where  ebookid= ? and sectionid= ? order by sequence";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return questionids;
		}
		while (c.moveToNext()) {
			questionids.add(c.getString(0));
		}
		c.close();
		return questionids;
	}

	/**
	 * 根据chapterID获取其所有questionids
	 * 
	 * @param bookid
	 * @param chapterId
	 * @return
	 */
	public ArrayList<String> getQuestionIdsBychapterId(String bookid,
			String chapterId) {
		Cursor c = null;
		ArrayList<String> questionids = new ArrayList<String>();
		String[] args = new String[] { bookid, chapterId };
		// Same as the section lookup above, but filtered by chapter; ordered by sequence, with an
		// empty list on failure.
		String sql = "select questionid from qz_question where ebookid= ? and chapterid = ? order by sequence";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return questionids;
		}
		while (c.moveToNext()) {
			questionids.add(c.getString(0));
		}
		c.close();
		return questionids;

	}

	/**
	 * 获取一套试题中所有的partID
	 * 
	 * @param paperId
	 * @return
	 */
	public List<PaperPart> getPaperPartIdByPaperId(String paperId) {
		Cursor c = null;
		List<PaperPart> parts = new ArrayList<PaperPart>();
		String[] args = new String[] { paperId };
		// Each PaperPart gets its id and name from the row and its paperId from the argument;
		// parts come back in sequence order.
		String sql = "select partid,partname from qz_paper_part where paperid = ? order by sequence";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return parts;
		}
		while (c.moveToNext()) {
			PaperPart part = new PaperPart();
			part.setPartId(c.getString(0));
			part.setPartName(c.getString(1));
			part.setPaperId(paperId);
			parts.add(part);
		}
		c.close();
		return parts;
	}

	/**
	 * 根据partId查询此章节下的所有questionID
	 * 
	 * @param paperId
	 * @param partId
	 * @return
	 */
	public List<String> getQuestionIdsByPartId(String paperId, String partId) {
		List<String> ids = new ArrayList<String>();
		// checkNull makes the bound value non-null; in SQL a stored NULL partId is not equal to an
		// empty string, so such rows are not matched by this query.
		String[] args = new String[] { paperId, checkNull(partId) };
		String sql = "select questionid from qz_paper_question where paperid = ? and partId = ? order by sequence";
		Cursor c;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return ids;
		}
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}

	/**
	 * 保存试题Part
	 * 
	 * @param paperId
	 * @param partId
	 * @param partName
	 * @param quesViewType
	 */
	public void insertPaperPart(String paperId, String partId, String partName,
			String sequence, String quesViewType) {
		String table = "QZ_PAPER_PART";
		String where = partId == null ? "paperId = ? and partId is null"
				: "paperId = ? and partId = ?";
		// The stored value is partId as given, so a null partId is looked up with is null.
		String[] args = partId == null ? new String[] { paperId }
				: new String[] { paperId, checkNull(partId) };
		// The upsert key is paperId plus partId; for an existing part, partName, sequence and
		// quesViewType are overwritten.
		ContentValues values = new ContentValues();
		values.put("paperID", paperId);
		values.put("partName", partName);
		values.put("sequence", sequence);
		values.put("partId", partId);
		values.put("quesViewType", quesViewType);
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			int can = db.update(table, values, where, args);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存paperQuestion
	 * 
	 * @param questionId
	 * @param paperId
	 * @param partId
	 */
	public void insertPaperQuestion(String questionId, String paperId,
			String partId) {
		String table = "qz_paper_question";
		// Every stored column is also part of the key, so the update can only rewrite identical
		// values; in effect it detects an existing link, and the insert runs only for a new one.
		String where = "questionID= ? and paperId=? and partID=?";
		String[] args = new String[] { questionId, paperId, partId };
		ContentValues values = new ContentValues();
		values.put("questionID", questionId);
		values.put("paperID", paperId);
		values.put("partID", partId);
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			int can = db.update(table, values, where, args);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测空合法性
	 * 
	 * @param str
	 * @return
	 */
	private String checkNull(String str) {
		// TextUtils.isEmpty treats null and a zero-length string alike, so the result is never
		// null.
		return TextUtils.isEmpty(str) ? "" : str;
	}

	/**
	 * 根据childIids获取整个题目的parentIds 用于题组题下载
	 * 
	 * @param questionIds
	 * @return
	 */
	public List<String> getParentIdsByChildIds(List<String> questionIds) {
		List<String> parentIds = new ArrayList<>();
		String table = "QZ_QUESTION";
		String[] columns = { "parentID" };
		// Rows whose parentID equals 0 are excluded, so only questions that belong to a group
		// contribute a parent id.
		String selection = "questionID = ?" + " and parentID <> 0";
		// One argument array is reused across the loop; each query binds its value before the next
		// iteration overwrites it.
		String[] selectionArgs = new String[1];
		// There is no try in this method, so a query error propagates to the caller.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		for (String questionId : questionIds) {
			selectionArgs[0] = questionId;
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToNext()) {
				String parentId = c.getString(0);
				// contains drops repeats while keeping first-seen order. Example: children B, C, D
				// with parents P, P, Q give [P, Q].
				if (!parentIds.contains(parentId)) {
					parentIds.add(parentId);
				}
			}
			c.close();
		}
		return parentIds;
	}

	/**
	 * 根据childIids获取整个题目的parentIds 用于题组题下载 综合题库下载
	 * 
	 * @param questionIds
	 * @return
	 */
	public List<String> getMemberParentIdsByChildIds(List<String> questionIds) {
		List<String> parentIds = new ArrayList<>();
		// Same lookup as getParentIdsByChildIds, but on QZ_MEMBER_QUESTION, the table that
		// updateMemberQuestion writes.
		String table = "QZ_MEMBER_QUESTION";
		String[] columns = { "parentID" };
		String selection = "questionID = ?" + " and parentID <> 0";
		String[] selectionArgs = new String[1];
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		for (String questionId : questionIds) {
			selectionArgs[0] = questionId;
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToNext()) {
				String parentId = c.getString(0);
				if (!parentIds.contains(parentId)) {
					parentIds.add(parentId);
				}
			}
			c.close();
		}
		return parentIds;
	}

	/**
	 * 根据parentId获取其childIds 题组题下载
	 * 
	 * @param parentIds
	 * @return
	 */
	public List<String> getChildIdsByParentIds(List<String> parentIds) {
		List<String> childIds = new ArrayList<>();
		String table = "QZ_QUESTION";
		String[] columns = { "questionID" };
		// Parents are handled in list order and each parent's children in sequence order. Example:
		// parents [P, Q] give P's children followed by Q's. A parent listed twice yields its
		// children twice.
		String selection = "parentID = ?";
		String[] selectionArgs = new String[1];
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		for (String parentId : parentIds) {
			selectionArgs[0] = parentId;
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, "sequence");
			while (c.moveToNext()) {
				childIds.add(c.getString(0));
			}
			c.close();
		}
		return childIds;
	}

	/**
	 * 根据childId获取整个题目的parentId 用于题组题下载
	 * 
	 * @param questionId
	 * @return
	 */
	public String getParentIdByChildId(String questionId) {
		String table = "QZ_QUESTION";
		String[] columns = { "parentID" };
		String selection = "questionID = ?";
		String[] selectionArgs = { questionId };
		// Starts out empty, which is what a failed query or an unknown id returns; a row whose
		// parentID is null returns null.
		String parentId = "";
		Cursor c;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return parentId;
		}
		if (c.moveToNext()) {
			parentId = c.getString(0);
		}
		c.close();
		return parentId;
	}

	/**
	 * 根据parentId获取其childIds
	 * 
	 * @param parentIDs
	 * @return
	 */
	public List<String> getChildIdsByParentIds_member(List<String> parentIDs) {
		List<String> childIds = new ArrayList<>();
		String table = "QZ_MEMBER_QUESTION";
		String[] columns = { "questionID" };
		// Same as getChildIdsByParentIds, but over QZ_MEMBER_QUESTION; children stay grouped by
		// parent and ordered by sequence.
		String selection = "parentID = ?";
		String[] selectionArgs = new String[1];
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		for (String parentId : parentIDs) {
			selectionArgs[0] = parentId;
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, "sequence");
			while (c.moveToNext()) {
				childIds.add(c.getString(0));
			}
			c.close();
		}
		return childIds;
	}

	/**
	 * 根据childId获取整个题目的parentID 用于题组题下载
	 * 
	 * @param questionID
	 * @return
	 */
	public String getMemberParentIdByChildId(String questionID) {
		String table = "QZ_MEMBER_QUESTION";
		String[] columns = { "parentID" };
		String selection = "questionID = ?";
		String[] selectionArgs = { questionID };
		// Same as getParentIdByChildId, but over QZ_MEMBER_QUESTION; an unknown id or a failed
		// query returns the starting value.
		String parentID = "";
		Cursor c;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return parentID;
		}
		if (c.moveToNext()) {
			parentID = c.getString(0);
		}
		c.close();
		return parentID;
	}

	/**
	 * 更新用户答案
	 * 
	 * @param questionId
	 * @param userAnswer
	 */
	public void updateUserAnswer(String questionId, String userAnswer) {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}

		try {
			// Only the row owned by the uid stored in Preference is changed. When no row matches,
			// nothing is written and nothing is reported.
			String updateSql = "update qz_question set user_answer = ? where questionID = ? and uid = ?";
			String[] args = { userAnswer, questionId,
					Preference.getInstance().readUID() };
			db.execSQL(updateSql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each bean is written separately; writeMistake catches its own errors, so one failed bean
	 * does not stop the rest.
	 */
	public void writeMistakes(List<QuestionBean> mistakeQuestions) {
		for (QuestionBean questionBean : mistakeQuestions) {
			writeMistake(questionBean);
		}
	}

	private void writeMistake(QuestionBean questionBean) {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = "qz_member_mis_ques";
			ContentValues values = new ContentValues();
			// The key is question, chapter and the current Preference uid, and createTime is
			// re-stamped on every write. Rows stamped with the same DateUtil text form the batch
			// that getLastMisNum and getLastMisIds look for.
			values.put("questionID", questionBean.questionId);
			values.put("chapterID", questionBean.chapterId);
			values.put("userID", Preference.getInstance().readUID());
			values.put("createTime", DateUtil.getString(new Date()));
			values.put("bookID", questionBean.ebookId);
			values.put("chapterName", questionBean.chapterName);
			values.put("sectionID", questionBean.sectionID);
			values.put("sectionName", questionBean.sectionName);
			values.put("isRecycle", questionBean.isRecycle);
			values.put("isUpload", 0);
			values.put("user_answer", questionBean.userAnswer);
			String whereClause = "questionID= ? and chapterID = ? and userid = ?";
			String[] whereArgs = new String[] { questionBean.questionId,
					questionBean.chapterId,
					Preference.getInstance().readUID() };
			int can = db.update(table, values, whereClause, whereArgs);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike getQuestionIdsByPaperId, this also filters by uid and has no order clause; a failure
	 * returns whatever ids were collected before it.
	 */
	public List<String> getQuestionIDsByPaperId(String paperId, String uid) {
		List<String> ids = new ArrayList<>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			Cursor c = null;
			String table = "qz_question";
			String[] columns = { "questionID" };
			String selection = "paperid = ? and uid = ?";
			String[] selectionArgs = { paperId, uid };
			c = db.query(table, columns, selection, selectionArgs, null, null,
					null);
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ids;
	}

	/**
	 * 获取之前没有上传成功的我的错题or收藏
	 * 
	 * @param uid
	 * @param type
	 *            1：错题。2：收藏
	 * @return 错题记录。
	 */
	public List<MyQuestionBean> getUnuploadMyQues(String uid, int type) {
		// type selects the table: 1 reads mistakes and 2 reads favourites.
		List<MyQuestionBean> misQuestions = new ArrayList<>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			Cursor c = null;
			if (type == 1) {
				table = "qz_member_mis_ques";
			} else if (type == 2) {
				table = "qz_member_fav_ques";
			}
			// isUpload <> 1 picks the rows not yet marked as uploaded; in SQL a comparison with
			// NULL is not true, so rows whose isUpload is NULL are not selected.
			String selection = "userid = ? and isUpload <> ?";
			String[] selectionArgs = { uid, "1" };
			c = db.query(table, null, selection, selectionArgs, null, null,
					null);

			while (c.moveToNext()) {
				MyQuestionBean misQues = new MyQuestionBean();
				// Columns are looked up by name because the query selects every column, so their
				// positions are not fixed here.
				misQues.setQuestinoID(c.getString(c.getColumnIndex("questionID")));
				misQues.setChapterID(c.getString(c.getColumnIndex("chapterID")));
				misQues.setUserID(c.getString(c.getColumnIndex("userID")));
				misQues.setCreateTime(c.getString(c.getColumnIndex("createTime")));
				misQues.setBookID(c.getString(c.getColumnIndex("bookID")));
				misQues.setChapterName(c.getString(c.getColumnIndex("chapterName")));
				misQues.setSectionID(c.getString(c.getColumnIndex("sectionID")));
				misQues.setSectionName(c.getString(c.getColumnIndex("sectionName")));
				misQues.setIsRecycle(c.getInt(c.getColumnIndex("isRecycle")));
				misQues.setIsUpload(c.getInt(c.getColumnIndex("isUpload")));
				misQues.setUserAnswer(c.getString(c.getColumnIndex("user_answer")));
				misQuestions.add(misQues);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure returns null, not an empty list.
			return null;
		}
		return misQuestions;
	}

	/**
	 * 将错题or收藏写入本地DB
	 * 
	 * @param misQuestions
	 * @param type
	 */
	public void writeMyQuestionBeans(List<MyQuestionBean> misQuestions, int type)
			throws Exception {
		// writeMyQuestionBean has no catch, so the first bean that throws stops the loop; the
		// beans before it stay written.
		for (MyQuestionBean misQuestionBean : misQuestions) {
			writeMyQuestionBean(misQuestionBean, type);
		}

	}

	private void writeMyQuestionBean(MyQuestionBean myQuestionBean, int type)
			throws Exception {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}

		String table = null;

		if (type == 1) {
			table = "qz_member_mis_ques";
		} else if (type == 2) {
			table = "qz_member_fav_ques";
		}

		ContentValues values = new ContentValues();
		values.put("questionID", myQuestionBean.getQuestinoID());
		values.put("chapterID", myQuestionBean.getChapterID());
		// userID is taken from Preference, not from the bean, so every bean is stored under the
		// current user whatever its own userID holds.
		values.put("userID", Preference.getInstance().readUID());
		// createTime and isUpload are kept from the bean, unlike writeMistake, which stamps the
		// current time and stores isUpload as 0. user_answer is not written here.
		values.put("createTime", myQuestionBean.getCreateTime());
		values.put("bookID", myQuestionBean.getBookID());
		values.put("chapterName", myQuestionBean.getChapterName());
		values.put("sectionID", myQuestionBean.getSectionID());
		values.put("sectionName", myQuestionBean.getSectionName());
		values.put("isRecycle", myQuestionBean.getIsRecycle());
		values.put("isUpload", myQuestionBean.getIsUpload());

		String whereClause = "questionID= ? and chapterID = ? and userid = ?";
		String[] whereArgs = new String[] { myQuestionBean.getQuestinoID(),
				myQuestionBean.getChapterID(), Preference.getInstance().readUID() };
		int can = db.update(table, values, whereClause, whereArgs);
		if (can <= 0) {
			db.insert(table, null, values);
		}
	}

	/**
	 * 获取我的错题或收藏
	 * 
	 * @param uid
	 *            uid
	 * @param startIndex
	 *            开始位置
	 * @param endIndex
	 *            结束位置
	 * @param quesType
	 *            错题1or收藏2or错题和收藏0
	 * @param isRecycleInt
	 *            回收站题目1，非回收站题目0
	 * @return
	 */
	public List<QuestionBean> getMyQuestionBeans(String uid, int startIndex,
			int endIndex, int quesType, int isRecycleInt) {
		// Fetches one page of ids from the favourite and mistake tables, then QuestionDataFactory
		// turns them into beans using the stored context.
		List<String> myQuestionIDs = getMyQuestionIDs(uid, startIndex,
				endIndex, quesType, isRecycleInt);
		List<QuestionBean> myQuestionBeans = QuestionDataFactory
				.parseQuestionIds4MyQues(context, myQuestionIDs, uid,
						quesType);
		return myQuestionBeans;

	}

	/**
	 * 获取部分我的题目id
	 * 
	 * @param uid
	 * @param startIndex
	 * @param endIndex
	 * @param quesType
	 * @param isRecycleInt
	 * @return
	 */
	private List<String> getMyQuestionIDs(String uid, int startIndex,
			int endIndex, int quesType, int isRecycleInt) {
		List<String> quesitonIDs = new ArrayList<>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			int startIndex1 = startIndex;
			// row is the page size and startIndex the offset. Example: startIndex 20 and endIndex
			// 29 give 10 rows starting at the twenty-first.
			int row = endIndex - startIndex + 1;// 一次取的个数
			String table = null;
			String sql;
			String[] sqlArg;
			Cursor c = null;

			// 选择回收站or不是回收站
			String recycleStr = "";
			// For a single table the ordering, limit and offset go into recycleStr itself. For
			// quesType 0 they are left out, so the later step can put them once at the end of the
			// union.
			if (isRecycleInt == 1) {
				if (quesType != 0) {
					recycleStr = "isRecycle = 1 order by createTime desc limit ? offset ?";
				} else {
					recycleStr = "isRecycle = 1";
				}
			} else if (isRecycleInt == 0) {
				if (quesType != 0) {
					recycleStr = "isRecycle <> 1 order by createTime desc limit ? offset ?";
				} else {
					recycleStr = "isRecycle <> 1";
				}
			}

			// 选择错题or收藏
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else if (quesType == 0) {
				// For quesType 0 the table string already holds the whole mistake query, with its
				// own userID and recycle filter, followed by union all; the where clause added
				// below then applies to the favourite half. union all with select * needs both
				// tables to have the same number of columns.
				table = "qz_member_mis_ques where userID = ? and "
						+ recycleStr + " union all select * from "
						+ "qz_member_fav_ques";
			}

			// 合并查询时排序和分页放在整条语句末尾
			if (quesType != 0) {
				sql = "select * from " + table + " where userID = ? and "
						+ recycleStr;
			} else {
				// Here order by, limit and offset follow the whole union, so paging runs over
				// favourites and mistakes together.
				sql = "select * from " + table + " where userID = ? and "
						+ recycleStr + " order by createTime desc limit ? offset ?";
			}

			// row为取的最大数量，offset为起始位置
			if (quesType != 0) {
				sqlArg = new String[] { uid, String.valueOf(row),
						String.valueOf(startIndex1) };
			} else {
				// Four arguments for the union: the uid for each half, then the limit and the
				// offset. Example: quesType 0, startIndex 20, endIndex 29 bind [uid, uid, "10",
				// "20"].
				sqlArg = new String[] { uid, uid, String.valueOf(row),
						String.valueOf(startIndex1) };
			}

			c = db.rawQuery(sql, sqlArg);

			while (c.moveToNext()) {
				quesitonIDs.add(c.getString(c.getColumnIndex("questionID")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure returns null, not an empty list.
			return null;
		}

		return quesitonIDs;
	}

	/**
	 * 为我的题目设置相应属性
	 * 
	 * @param uid
	 * @param bean
	 */
	public void setProperties4MyQues(String uid, QuestionBean bean) {
		// The search starts at the category in bean.quesCatagory and moves to the next number each
		// time no row is found; 1 reads the mistake table and 2 the favourite table.
		int quesCatagory = bean.quesCatagory;
		boolean notFound = true;
		while (notFound) {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = null;
			try {
				// 选择错题or收藏
				if (quesCatagory == 1) {
					table = "qz_member_mis_ques";
				} else if (quesCatagory == 2) {
					table = "qz_member_fav_ques";
				}

				String[] columns = { "createTime", "isRecycle" };
				String selection = "userID = ? and questionID = ?";
				String[] selectionArgs = { uid, bean.questionId };

				// A category with no table is stepped past while it is at most 2 and ends the
				// search from 3 up. Example: start at 1, no mistake row, then no favourite row, so
				// 3 ends the loop and the bean is left unchanged.
				if (table == null) {
					// 错题和收藏都已查过
					if (quesCatagory > 2) {
						break;
					}
					quesCatagory += 1;
					continue;
				}
				Cursor c = db.query(table, columns, selection,
						selectionArgs, null, null, null);
				if (c.moveToNext()) {
					String time = c.getString(0);
					int isRecycle = c.getInt(c
							.getColumnIndex("isRecycle"));
					// createTime is cut at its last colon, dropping the seconds: a time part
					// "10:15:30" becomes "10:15". Any error in this step is caught below and ends
					// the search.
					bean.createTime = time.substring(0,
							time.lastIndexOf(":"));
					bean.isRecycle = (isRecycle == 1);
					notFound = false;
				} else {
					quesCatagory += 1;
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		}

	}

	/**
	 * Reads isRecycle from the first matching row in the table picked by quesType. No row and a
	 * failed query both give false, and only the value 1 gives true.
	 */
	public boolean isRecycle(final String questionId, final String userID,
			final int quesType) {
		int isRecycleInt = 0;
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			// 选择错题or收藏
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			}

			String[] columns = { "isRecycle" };
			String selection = "userID = ? and questionID = ?";
			String[] selectionArgs = { userID, questionId };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToNext()) {
				isRecycleInt = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return (isRecycleInt == 1);
	}

	/**
	 * Mirrors writeMistakes for the favourite table; each bean is written separately and errors do
	 * not stop the loop.
	 */
	public void writeFavourites(List<QuestionBean> myQuestions) {
		for (QuestionBean questionBean : myQuestions) {
			writeFavourte(questionBean);
		}
	}

	/**
	 * Same row layout and upsert key as writeMistake, but on the favourite table. Unlike
	 * writeFavorite, the user comes from Preference and the time from DateUtil.
	 */
	private void writeFavourte(QuestionBean questionBean) {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = "qz_member_fav_ques";
			ContentValues values = new ContentValues();
			values.put("questionID", questionBean.questionId);
			values.put("chapterID", questionBean.chapterId);
			values.put("userID", Preference.getInstance().readUID());
			values.put("createTime", DateUtil.getString(new Date()));
			values.put("bookID", questionBean.ebookId);
			values.put("chapterName", questionBean.chapterName);
			values.put("sectionID", questionBean.sectionID);
			values.put("sectionName", questionBean.sectionName);
			values.put("isRecycle", questionBean.isRecycle);
			values.put("isUpload", 0);
			values.put("user_answer", questionBean.userAnswer);
			String whereClause = "questionID= ? and chapterID = ? and userid = ?";
			String[] whereArgs = new String[] { questionBean.questionId,
					questionBean.chapterId,
					Preference.getInstance().readUID() };
			int can = db.update(table, values, whereClause, whereArgs);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取错题或收藏题目数量
	 * 
	 * @param type
	 *            错题或收藏
	 * @param uid
	 *            uid
	 * @param isRecycleInt
	 *            查询是否为回收站题目，0为不是，1为是
	 * @return
	 */
	public int getMyQuesNum(int type, String uid, int isRecycleInt) {
		// Counts one table's rows for the user, inside or outside the recycle bin; isRecycle <> 1
		// does not match rows whose isRecycle is NULL. A failure returns 0.
		int cnt = 0;
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			// 选择错题or收藏
			if (type == 1) {
				table = "qz_member_mis_ques";
			} else if (type == 2) {
				table = "qz_member_fav_ques";
			}

			String[] columns = { "count(*)" };
			String selection = null;

			if (isRecycleInt == 1) {
				selection = "userID = ? and isRecycle = 1";
			} else if (isRecycleInt == 0) {
				selection = "userID = ? and isRecycle <> 1";
			}
			String[] selectionArgs = { uid };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToNext()) {
				cnt = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return cnt;
	}

	/**
	 * 获取我的题目id信息
	 * 
	 * @param uid
	 * @param questionId
	 */
	public Map<String, String> getIds4MyQues(String uid, String questionId) {
		// Finds the book, chapter and section of a question by trying the mistake table, then the
		// favourite table, then qz_question; each later step runs only while the map is still
		// empty.
		Map<String, String> ids = new HashMap<>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = "qz_member_mis_ques";
			String[] columns = { "chapterID", "chapterName", "sectionID",
					"sectionName", "bookID" };
			String selection = "userID = ? and questionID = ?";
			String[] selectionArgs = { uid, questionId };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToNext()) {
				// The map uses the key "ebookID" for the bookID column, which changeQuesCnt reads
				// back.
				ids.put("ebookID", c.getString(c.getColumnIndex("bookID")));
				ids.put("sectionID",
						c.getString(c.getColumnIndex("sectionID")));
				ids.put("sectionName",
						c.getString(c.getColumnIndex("sectionName")));
				ids.put("chapterID",
						c.getString(c.getColumnIndex("chapterID")));
				ids.put("chapterName",
						c.getString(c.getColumnIndex("chapterName")));
			}
			c.close();
			if (ids.isEmpty()) {
				table = "qz_member_fav_ques";
				selection = "userID = ? and questionID = ?";
				selectionArgs = new String[] { uid, questionId };
				c = db.query(table, columns, selection, selectionArgs, null,
						null, null);
				if (c.moveToNext()) {
					ids.put("ebookID", c.getString(c.getColumnIndex("bookID")));
					ids.put("sectionID",
							c.getString(c.getColumnIndex("sectionID")));
					ids.put("sectionName",
							c.getString(c.getColumnIndex("sectionName")));
					ids.put("chapterID",
							c.getString(c.getColumnIndex("chapterID")));
					ids.put("chapterName",
							c.getString(c.getColumnIndex("chapterName")));
				}
				c.close();
			}
			if (ids.isEmpty()) {
				table = "qz_question";
				columns = new String[] { "sectionID", "chapterid", "ebookid" };
				selection = "uid = ? and questionID = ?";
				// selectionArgs still holds uid and questionId from the favourite step, which the
				// new selection binds in the same order.
				c = db.query(table, columns, selection, selectionArgs, null,
						null, null);
				if (c.moveToNext()) {
					ids.put("ebookID", c.getString(c.getColumnIndex("ebookid")));
					ids.put("sectionID",
							c.getString(c.getColumnIndex("sectionID")));
					ids.put("chapterID",
							c.getString(c.getColumnIndex("chapterid")));
					ids.put("sectionName",
							c.getString(c.getColumnIndex("sectionName")));
					ids.put("chapterName",
							c.getString(c.getColumnIndex("chapterName")));
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	/**
	 * 获取待删除题目id
	 * 
	 * @param quesType
	 * @param uid
	 */
	public List<String> getQuesToBeKill(int quesType, String uid) {
		// quesType 1 or 2 reads one table; any other value reads mistakes and then favourites, so
		// a question marked in both appears twice.
		List<String> quesToBeKill = new ArrayList<>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			Cursor c = null;
			// 选择删除错题或收藏中的题目
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else {
				table = "qz_member_mis_ques";
				String[] columns = { "questionID" };
				// isDelete is set to 1 by markToBeKill and back to 0 by markToBeLive.
				String selection = "userID = ? and isDelete = 1";
				String[] selectionArgs = { uid };
				c = db.query(table, columns, selection, selectionArgs, null,
						null, null);
				while (c.moveToNext()) {
					quesToBeKill.add(c.getString(0));
				}
				c.close();

				table = "qz_member_fav_ques";
				c = db.query(table, columns, selection, selectionArgs, null,
						null, null);
				while (c.moveToNext()) {
					quesToBeKill.add(c.getString(0));
				}
				c.close();
				return quesToBeKill;
			}
			String[] columns = { "questionID" };
			String selection = "userID = ? and isDelete = 1";
			String[] selectionArgs = { uid };
			c = db.query(table, columns, selection, selectionArgs, null, null,
					null);
			while (c.moveToNext()) {
				quesToBeKill.add(c.getString(0));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return quesToBeKill;
	}

	/**
	 * 真正从数据库删除我的题目
	 * 
	 * @param quesType
	 * @param uid
	 */
	public void killQuesOnDB(int quesType, String uid, String questionID) {
		// Deletes the user's rows for this question for good. Any quesType other than 1 or 2
		// deletes from both tables.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			// 选择错题或收藏中的题目
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else {
				table = "qz_member_mis_ques";
				String whereClause = "userID = ? and questionID = ?";
				String[] whereArgs = { uid, questionID };
				db.delete(table, whereClause, whereArgs);
				table = "qz_member_fav_ques";
				db.delete(table, whereClause, whereArgs);
				return;
			}
			String whereClause = "userID = ? and questionID = ?";
			String[] whereArgs = { uid, questionID };
			db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 标记题目为待删除
	 * 
	 * @param quesType
	 * @param uid
	 */
	public void markToBeKill(int quesType, String uid, String questionID) {
		// Only sets the isDelete flag; the rows stay in place until killQuesOnDB deletes them, and
		// markToBeLive can clear the flag.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			String sql;
			// 选择删除错题或收藏中的题目
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else {
				table = "qz_member_mis_ques";
				sql = "update " + table + " set isDelete = 1"
						+ " where questionID = ? and userID = ?";
				String[] bindArgs = { questionID, uid };
				db.execSQL(sql, bindArgs);

				table = "qz_member_fav_ques";
				sql = "update " + table + " set isDelete = 1"
						+ " where questionID = ? and userID = ?";
				db.execSQL(sql, bindArgs);
				return;
			}
			sql = "update " + table + " set isDelete = 1"
					+ " where questionID = ? and userID = ?";
			String[] bindArgs = { questionID, uid };
			db.execSQL(sql, bindArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将最新的综合题库题目更新时间写入DB
	 * 
	 * @param uid
	 * @param date
	 */
	public void writeQuesUpdateTime(String uid, Date date) {
		// Keeps one row per uid. The date is formatted as yyyy-MM-dd HH:mm:ss text, which
		// getQuesUpdateTime returns unchanged. There is no try here, so database errors reach the
		// caller.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		String table = "QZ_MEMBER_UPDATE_TIME";
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(date));
		String whereClause = "uid = ?";
		String[] whereArgs = { uid };
		int can = db.update(table, values, whereClause, whereArgs);
		if (can <= 0) {
			db.insert(table, null, values);
		}
	}

	/**
	 * 更新我的题目
	 * 
	 * @param question
	 */
	public void updateMemberQuestion(Question question) {
		// Same columns and upsert as updateQuestion, written to qz_member_question, the table that
		// getMemberQuestion, getMemberUserAnswer and updateMemberParentQuestion read.
		String table = "qz_member_question";
		String where = "questionid= ?";
		String[] args = { question.getId() + "" };
		ContentValues values = new ContentValues();
		values.put("questionid", question.getId());
		values.put("parentID", question.getParentID());
		values.put("content", question.getContent());
		values.put("sequence", question.getSequence());
		values.put("quesViewType", question.getQuesViewType());
		values.put("analysis", question.getAnalysis());
		values.put("optNum", question.getOptNum());
		values.put("score", question.getScore());
		values.put("splitScore", question.getSplitScore());
		values.put("status", question.getStatus());
		values.put("limitMinute", question.getLimitMinute());
		values.put("answer", question.getAnswer());
		values.put("lecture", question.getLecture());
		values.put("creator", question.getCreator());
		values.put("createTime", question.getCreateTime());
		values.put("paperid", question.getPaperId());
		values.put("modifyStatus", question.getModifyStatus());
		values.put("quesTypeID", question.getQuesTypeID());
		values.put("ebookid", question.getEbookid());
		values.put("chapterid", question.getChapterid());
		values.put("sectionid", question.getSectionid());
		values.put("user_answer", question.getUserAnswer());
		values.put("uid", question.getUid());
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			int can = db.update(table, values, where, args);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据questionID查询MemberQuestion,获取相关信息
	 * 
	 * @param questionID
	 * @return
	 */
	public Question getMemberQuestion(String questionID) {
		// The question body comes from qz_member_question, but the options are still read from
		// qz_question_option, the same table getQuestion uses.
		Question result = null;
		String sql = "select questionid,content,answer,analysis,quesTypeID,"
				+ "parentID,quesviewtype,limitminute,score from qz_member_question where questionID = ?";
		String[] args = { questionID };
		Cursor cursor = null;
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (cursor.moveToNext()) {
			result = new Question();
			result.setId(cursor.getString(0));
			result.setContent(cursor.getString(1));
			result.setAnswer(cursor.getString(2));
			result.setAnalysis(cursor.getString(3));
			result.setQuesTypeID(cursor.getInt(4));
			result.setParentID(cursor.getString(5));
			result.setQuesViewType(cursor.getString(6));
			result.setLimitMinute(cursor.getString(7));
			result.setScore(cursor.getFloat(8));
		}
		cursor.close();
		if (result != null) {
			sql = "select questionid,quesOption,quesValue "
					+ "from qz_question_option where questionId = ?"
					+ " order by sequence Asc";
			cursor = db.rawQuery(sql, args);
			List<QuestionOption> options = new ArrayList<>();
			while (cursor.moveToNext()) {
				QuestionOption option = new QuestionOption();
				option.setQuestionId(cursor.getString(0));
				option.setQuesOption(cursor.getString(1));
				option.setQuesValue(cursor.getString(2));
				options.add(option);
			}
			result.setOptions(options);
			cursor.close();
		}
		return result;
	}

	/**
	 * 获取最新的综合题库题目更新时间
	 * 
	 * @param uid
	 * @return
	 */
	public String getQuesUpdateTime(String uid) {
		// Returns an empty string both when no time is stored for the uid and when the query
		// fails.
		String lastUpdateTime = "";
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = "qz_member_update_time";
			String[] columns = { "updateTime" };
			String selection = "uid = ?";
			String[] selectionArgs = { uid };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToNext()) {
				lastUpdateTime = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			lastUpdateTime = "";
		}
		return lastUpdateTime;
	}

	/**
	 * 写做题记录
	 * 
	 * @param myQuestions
	 */
	public void writeErrorRecords(List<QuestionBean> myQuestions) {
		// Each answer becomes a new row, with no update step, so repeated attempts build a history
		// that getErrorRecord lists newest first.
		for (QuestionBean questionBean : myQuestions) {
			writeErrorRecord(questionBean);
		}
	}

	/**
	 * The user comes from Preference and the time is stamped here; errors are printed and the row
	 * is skipped.
	 */
	private void writeErrorRecord(QuestionBean bean) {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = "QZ_MEMBER_ERROR_RECORD";
			ContentValues values = new ContentValues();
			values.put("uid", Preference.getInstance().readUID());
			values.put("questionID", bean.questionId);
			values.put("user_answer", bean.userAnswer);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			values.put("createTime", sdf.format(new Date()));
			values.put("ebookID", bean.ebookId);
			values.put("sectionID", bean.sectionID);
			values.put("sectionName", bean.sectionName);
			values.put("chapterID", bean.chapterId);
			values.put("chapterName", bean.chapterName);
			db.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写入或更新综合题库题目
	 * 
	 * @param myQuestions
	 */
	public void updateMemberQuestionBeans(List<QuestionBean> myQuestions) {
		// Copies each answered question into the member tables one by one; a question missing from
		// qz_question is skipped.
		for (QuestionBean questionBean : myQuestions) {
			updateMemberQuestionBean(questionBean);
		}
	}

	private void updateMemberQuestionBean(QuestionBean bean) {
		// Copies the question, and its parent when one exists, from qz_question into
		// qz_member_question. For a question without a parent row, getQuestion returns null and
		// only the question itself is copied. A question missing from qz_question is skipped.
		Question question = getQuestion(bean.questionId);
		if (question == null) {
			return;
		}
		// The bean's answer replaces the one read from qz_question, so the member copy keeps what
		// the user answered.
		question.setUserAnswer(bean.userAnswer);
		updateMemberQuestion(question);
		QuestionBean parentBean = getParentQuestion(bean);
		Question parentQuestion = getQuestion(parentBean.questionId);
		if (parentQuestion != null) {
			updateMemberQuestion(parentQuestion);
		}
	}

	/**
	 * 获取做题记录
	 * 
	 * @param questionId
	 * @param uid
	 * @return
	 */
	public List<HashMap<String, String>> getErrorRecord(String questionId,
			String uid) {
		// Each map has the keys user_answer and createTime. Sorting by createTime text works as
		// time order because the yyyy-MM-dd HH:mm:ss values written by writeErrorRecord sort like
		// the times they encode.
		List<HashMap<String, String>> record = new ArrayList<>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}

		try {
			String table = "qz_member_error_record";
			String[] columns = { "user_answer", "createTime" };
			String selection = "questionID = ? and uid = ?";
			String[] selectionArgs = { questionId, uid };
			String orderBy = "createTime desc";
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, orderBy);
			while (c.moveToNext()) {
				HashMap<String, String> temp = new HashMap<>();
				temp.put("user_answer",
						c.getString(c.getColumnIndex("user_answer")));
				temp.put("createTime",
						c.getString(c.getColumnIndex("createTime")));
				record.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return record;
	}

	/**
	 * 删除做题记录
	 * 
	 * @param questionId
	 * @param uid
	 * @param handler
	 */
	public void deleteErrorRecord(String questionId, String uid, Handler handler) {
		// All of the user's records for the question are deleted at once.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}

		try {
			String table = "qz_member_error_record";
			String whereClause = "questionID = ? and uid = ?";
			String[] whereArgs = { questionId, uid };
			db.delete(table, whereClause, whereArgs);
			// Message 1 is sent only after the delete returns without throwing; on an error no
			// message is sent.
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新综合题库题组题
	 * 
	 * @param id
	 * @param parentContent
	 */
	public void updateMemberParentQuestion(String id, String parentContent) {

		// Puts parentContent in front of the stored content of the question, so each call adds
		// another prefix. With no row, oldContent stays empty and the update matches nothing.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = "qz_member_question";
			String[] columns = { "content" };
			String selection = "questionID = ?";
			String[] selectionArgs = { id };
			String oldContent = "";
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToNext()) {
				oldContent = c.getString(0);
			}
			String sql = "update qz_member_question set content = ? "
					+ "where questionID = ?";
			String[] bindArgs = { parentContent + "/n" + oldContent, id };
			db.execSQL(sql, bindArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标记题目为待回收
	 * 
	 * @param quesType
	 * @param uid
	 */
	public void markToBeRecycle(int quesType, String uid, String questionID) {
		// Sets isRecycle to 1, which moves the row out of counts and lists using isRecycle <> 1
		// and into those using isRecycle = 1. Any quesType other than 1 or 2 changes both tables.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}

		try {
			String table = null;
			String sql;
			// 选择删除错题或收藏中的题目
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else {
				table = "qz_member_mis_ques";
				sql = "update " + table + " set isRecycle = 1"
						+ " where questionID = ? and userID = ?";
				String[] bindArgs = { questionID, uid };
				db.execSQL(sql, bindArgs);

				table = "qz_member_fav_ques";
				sql = "update " + table + " set isRecycle = 1"
						+ " where questionID = ? and userID = ?";
				db.execSQL(sql, bindArgs);
				return;
			}
			sql = "update " + table + " set isRecycle = 1"
					+ " where questionID = ? and userID = ?";
			String[] bindArgs = { questionID, uid };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取待回收题目id
	 * 
	 * @param quesType
	 * @param uid
	 */
	public List<String> getQuesToBeRecycle(int quesType, String uid) {
		// Same table choice as getQuesToBeKill, but selects rows with isRecycle = 1; for the
		// combined case, a question present in both tables appears twice.
		List<String> quesToBeKill = new ArrayList<>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			Cursor c = null;
			// 选择删除错题或收藏中的题目
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else {
				table = "qz_member_mis_ques";
				String[] columns = { "questionID" };
				String selection = "userID = ? and isRecycle = 1";
				String[] selectionArgs = { uid };
				c = db.query(table, columns, selection, selectionArgs, null,
						null, null);
				while (c.moveToNext()) {
					quesToBeKill.add(c.getString(0));
				}
				c.close();

				table = "qz_member_fav_ques";
				c = db.query(table, columns, selection, selectionArgs, null,
						null, null);
				while (c.moveToNext()) {
					quesToBeKill.add(c.getString(0));
				}
				c.close();
				return quesToBeKill;
			}
			String[] columns = { "questionID" };
			String selection = "userID = ? and isRecycle = 1";
			String[] selectionArgs = { uid };
			c = db.query(table, columns, selection, selectionArgs, null, null,
					null);
			while (c.moveToNext()) {
				quesToBeKill.add(c.getString(0));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return quesToBeKill;
	}

	/**
	 * 真正从数据库放回我的题目
	 * 
	 * @param quesType
	 * @param uid
	 */
	public void recoverMyQuesOnDB(int quesType, String uid, String questionID) {
		// Sets isRecycle back to 0 with the same condition as markToBeNotRecycle; any quesType
		// other than 1 or 2 changes both tables.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			// 选择错题或收藏中的题目
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else {
				table = "qz_member_mis_ques";
				String sql = "update " + table
						+ " set isRecycle = 0 where questionID = ? and userID = ?";
				String[] bindArgs = { questionID, uid };
				db.execSQL(sql, bindArgs);

				table = "qz_member_fav_ques";
				sql = "update " + table
						+ " set isRecycle = 0 where questionID = ? and userID = ?";
				db.execSQL(sql, bindArgs);
				return;
			}
			String sql = "update " + table
					+ " set isRecycle = 0 where questionID = ? and userID = ?";
			String[] bindArgs = { questionID, uid };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取最近存入错题本的题目数量
	 * 
	 * @param uid
	 * @return
	 */
	public int getLastMisNum(String uid) {
		// Finds the newest createTime among the user's mistakes outside the recycle bin, then
		// counts the rows that share exactly that time. Example: times T1, T2, T2 with T2 newest
		// give 2.
		int num = 0;
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		String lastTime = null;
		Cursor c = null;
		try {
			String table1 = "qz_member_mis_ques";
			String[] columns1 = { "createTime" };
			String selection1 = "userID = ? and isRecycle <> 1";
			String[] selectionArgs1 = { uid };
			c = db.query(table1, columns1, selection1, selectionArgs1, null,
					null, "createTime desc");
			if (c.moveToFirst()) {
				lastTime = c.getString(0);
			}
			c.close();
			// With no such mistakes lastTime stays null, the count is skipped and 0 is returned.
			if (lastTime != null) {
				String[] columns2 = { "count(*)" };
				String selection2 = "createTime = ? and userID = ? and isRecycle <> 1";
				String[] selectionArgs2 = { lastTime, uid };
				c = db.query(table1, columns2, selection2, selectionArgs2, null,
						null, null);
				if (c.moveToNext()) {
					num = c.getInt(0);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return num;
	}

	/**
	 * 获取最近存入收藏本的题目数量
	 * 
	 * @param uid
	 * @return
	 */
	public int getLastFavNum(String uid) {
		// Unlike getLastMisNum, the first query also includes recycled favourites while the count
		// leaves them out, so a newest time held only by recycled rows counts 0.
		int num = 0;
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		String lastTime = null;
		Cursor c = null;
		try {
			String table1 = "qz_member_fav_ques";
			String[] columns1 = { "createTime" };
			c = db.query(table1, columns1, "userID = ?", new String[] { uid }, null, null,
					"createTime desc");
			if (c.moveToFirst()) {
				lastTime = c.getString(0);
			}
			c.close();

			String[] columns2 = { "count(*)" };
			String selection2 = "createTime = ? and userID = ? and isRecycle <> 1";
			String[] selectionArgs2 = { lastTime, uid };
			c = db.query(table1, columns2, selection2, selectionArgs2, null,
					null, null);
			if (c.moveToNext()) {
				num = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return num;
	}

	/**
	 * 获取最近的错题加入时间
	 * 
	 * @param uid
	 * @return
	 */
	public String getLastMisTime(String uid) {
		// Returns the newest createTime of the user's mistakes outside the recycle bin, as text
		// ordered by the database, or an empty string when there are none or the query fails.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		String lastTime = "";
		Cursor c = null;
		try {
			String table1 = "qz_member_mis_ques";
			String[] columns1 = { "createTime" };
			String selection1 = "userID = ? and isRecycle <> 1";
			String[] selectionArgs1 = { uid };
			c = db.query(table1, columns1, selection1, selectionArgs1, null,
					null, "createTime desc");
			if (c.moveToFirst()) {
				lastTime = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lastTime;
	}

	/**
	 * 获取最近一次加入错题本的题目
	 * 
	 * @param uid
	 * @return
	 */
	public ArrayList<QuestionBean> getLastMisQues(String uid) {
		// Rebuilds the latest batch of mistakes: getLastMisTime finds the newest time,
		// getLastMisIds collects the ids stamped with it, and QuestionDataFactory turns them into
		// beans with quesType 1.
		ArrayList<QuestionBean> questions = new ArrayList<QuestionBean>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		String lastMisTime = getLastMisTime(uid);
		try {
			ArrayList<String> ids = getLastMisIds(uid, lastMisTime);
			questions = (ArrayList<QuestionBean>) QuestionDataFactory
					.parseQuestionIds4MyQues(context, ids, uid, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questions;
	}

	/**
	 * Matches createTime exactly, so only rows stamped with the same text as the newest one are
	 * returned; recycled rows are left out as in getLastMisNum.
	 */
	private ArrayList<String> getLastMisIds(String uid, String lastMisTime) {
		ArrayList<String> ids = new ArrayList<String>();
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = "qz_member_mis_ques";
			String[] columns = new String[] { "questionID" };
			String selection = "userID = ? and createTime = ? and isRecycle <> 1";
			String[] selectionArgs = new String[] { uid, lastMisTime };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	/**
	 * 标记题目为待恢复
	 * 
	 * @param quesType
	 * @param uid
	 */
	public void markToBeLive(int quesType, String uid, String questionID) {
		// Clears the isDelete flag set by markToBeKill. The rows were never removed, so this
		// undoes the mark; any quesType other than 1 or 2 changes both tables.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			String sql;
			// 选择删除错题或收藏中的题目
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else {
				table = "qz_member_mis_ques";
				sql = "update " + table + " set isDelete = 0"
						+ " where questionID = ? and userID = ?";
				String[] bindArgs = { questionID, uid };
				db.execSQL(sql, bindArgs);

				table = "qz_member_fav_ques";
				sql = "update " + table + " set isDelete = 0"
						+ " where questionID = ? and userID = ?";
				db.execSQL(sql, bindArgs);
				return;
			}

			sql = "update " + table + " set isDelete = 0"
					+ " where questionID = ? and userID = ?";
			String[] bindArgs = { questionID, uid };
			db.execSQL(sql, bindArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标记题目为不待回收
	 * 
	 * @param quesType
	 * @param uid
	 */
	public void markToBeNotRecycle(int quesType, String uid, String questionID) {
		// Sets isRecycle to 0, taking the row out of the recycle bin; any quesType other than 1 or
		// 2 changes both tables.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}

		try {
			String table = null;
			String sql;
			// 选择删除错题或收藏中的题目
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else {
				table = "qz_member_mis_ques";
				sql = "update " + table + " set isRecycle = 0"
						+ " where questionID = ? and userID = ?";
				String[] bindArgs = { questionID, uid };
				db.execSQL(sql, bindArgs);

				table = "qz_member_fav_ques";
				sql = "update " + table + " set isRecycle = 0"
						+ " where questionID = ? and userID = ?";
				db.execSQL(sql, bindArgs);
				return;
			}
			sql = "update " + table + " set isRecycle = 0"
					+ " where questionID = ? and userID = ?";
			String[] bindArgs = { questionID, uid };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the answer copied into qz_member_question by updateMemberQuestionBean; returns an
	 * empty string when there is no row or the query fails, and null when the stored column is
	 * null.
	 */
	public String getMemberUserAnswer(String questionID) {
		String user_answer = "";
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}

		try {
			String table = "qz_member_question";
			String[] columns = { "user_answer" };
			String selection = "questionID = ?";
			String[] selectionArgs = { questionID };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToFirst()) {
				user_answer = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user_answer;
	}

	/**
	 * 判断是否为错题
	 * 
	 * @param uid
	 * @param questionID
	 * @return
	 */
	public boolean isMisQues(String uid, String questionID) {
		// Ignores isRecycle and isDelete, so recycled or marked mistakes still count.
		boolean isMisQues = false;
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = "qz_member_mis_ques";
			String[] columns = { "questionID" };
			String selection = "userID = ? and questionID = ?";
			String[] selectionArgs = { uid, questionID };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToFirst()) {
				isMisQues = true;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMisQues;
	}

	/**
	 * 删除用户我的题目
	 * 
	 * @param uid
	 * @param ebookID
	 */
	public void deleteUserQuestion(String uid, String ebookID) {
		// All four deletes run in one transaction: if any throws before setTransactionSuccessful,
		// endTransaction rolls every delete back and the error is printed by the outer catch.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			db.beginTransaction();
			try {
			String table = "qz_member_fav_ques";
			// Favourite and mistake rows go only when isUpload is 1, so rows not yet uploaded
			// survive; the question copies of the book below are removed whatever their state.
			String whereClause = "userID = ? and bookID = ? and isUpload = ?";
			String[] whereArgs = { uid, ebookID, "1" };
			db.delete(table, whereClause, whereArgs);

			table = "qz_member_mis_ques";
			db.delete(table, whereClause, whereArgs);

			table = "qz_member_question";
			// The question tables name their columns uid and ebookid, so the condition and
			// arguments are replaced before the last two deletes.
			whereClause = "uid = ? and ebookid = ?";
			whereArgs = new String[] { uid, ebookID };
			db.delete(table, whereClause, whereArgs);

			table = "qz_question";
			db.delete(table, whereClause, whereArgs);

			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据childId找到其对应的parentQuestionBean
	 * 
	 * @param bean
	 * @return
	 */
	public QuestionBean getParentQuestion(QuestionBean bean) {
		// Finds the parent id in qz_question and wraps that question in a new QuestionBean with
		// the child's uid and questionType. When the parent is not found, getQuestion returns null
		// and that null goes into the constructor.
		String parentID = getParentIdByChildId(bean.questionId);
		Question q = getQuestion(parentID);
		return new QuestionBean(q, this, bean.uid, 0, bean.questionType, false);
	}

	/**
	 * 写入或更新电子题库
	 * 
	 * @param examEbooks
	 */
	public void writeExamEbooks(ArrayList<ExamEbook> examEbooks)
			throws Exception {
		// writeExamEbook has no catch, so the first book that throws stops the loop; the books
		// before it stay written.
		for (ExamEbook examEbook : examEbooks) {
			writeExamEbook(examEbook);
		}
	}

	/**
	 * Keeps one row per user and book; quesCnt is overwritten with the bean's value, which is how
	 * changeQuesCnt stores adjusted counts.
	 */
	public void writeExamEbook(ExamEbook examEbook) throws Exception {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		String table = "QZ_MEMBER_EBOOK";
		ContentValues values = new ContentValues();
		values.put("uid", examEbook.getUid());
		values.put("ebookID", examEbook.getEbookID());
		values.put("ebookName", examEbook.getEbookName());
		values.put("ebookIcon", examEbook.getEbookIcon());
		values.put("quesCnt", examEbook.getQuesCnt());
		String whereClause = "uid = ? and ebookID = ?";
		String[] whereArgs = { examEbook.getUid(), examEbook.getEbookID() };
		int can = db.update(table, values, whereClause, whereArgs);
		if (can <= 0) {
			db.insert(table, null, values);
		}
	}

	/**
	 * 写入或更新章
	 * 
	 * @param examChapters
	 */
	public void writeExamChapters(ArrayList<ExamChapter> examChapters) {
		for (ExamChapter examChapter : examChapters) {
			writeExamChapter(examChapter);
		}
	}

	/**
	 * Keyed by uid and chapterID only, not ebookID, so one user's chapter ids have to be unique
	 * across books for the upsert to hit the right row. Errors are printed, not thrown.
	 */
	public void writeExamChapter(ExamChapter examChapter) {
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = "QZ_MEMBER_CHAPTER";
			ContentValues values = new ContentValues();
			values.put("uid", examChapter.getUid());
			values.put("ebookID", examChapter.getEbookID());
			values.put("chapterID", examChapter.getChapterID());
			values.put("chapterName", examChapter.getChapterName());
			values.put("quesCnt", examChapter.getQuesCnt());
			String whereClause = "uid = ? and chapterID = ?";
			String[] whereArgs = { examChapter.getUid(),
					examChapter.getChapterID() };
			int can = db.update(table, values, whereClause, whereArgs);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 写入或更新节
	 * 
	 * @param examSections
	 */
	public void writeExamSections(ArrayList<ExamSection> examSections) {
		for (ExamSection examSection : examSections) {
			writeExamSection(examSection);
		}
	}

	/**
	 * Keyed by uid and sectionID only, so one user's section ids have to be unique across
	 * chapters; only the scalar fields of the bean are stored.
	 */
	public void writeExamSection(ExamSection examSection) {
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = "QZ_MEMBER_SECTION";
			ContentValues values = new ContentValues();
			values.put("uid", examSection.getUid());
			values.put("chapterID", examSection.getChapterID());
			values.put("sectionID", examSection.getSectionID());
			values.put("sectionName", examSection.getSectionName());
			values.put("quesCnt", examSection.getQuesCnt());
			String whereClause = "uid = ? and sectionID = ?";
			String[] whereArgs = { examSection.getUid(),
					examSection.getSectionID() };
			int can = db.update(table, values, whereClause, whereArgs);
			if (can <= 0) {
				db.insert(table, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电子题库
	 * 
	 * @param uid
	 * @return
	 */
	public ArrayList<ExamEbook> getExamEbooks(String uid) {
		// Builds the whole tree: each stored book loads its chapters, each chapter its sections,
		// and section counts come from live favourite and mistake rows. A book, chapter or section
		// whose total is 0 is left out.
		ArrayList<ExamEbook> ebooks = new ArrayList<>();
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = "QZ_MEMBER_EBOOK";
			String selection = "uid = ?";
			String[] selectionArgs = { uid };
			Cursor c = db.query(table, null, selection, selectionArgs, null,
					null, null);
			while (c.moveToNext()) {
				String ebookID = c.getString(c.getColumnIndex("ebookID"));
				String ebookName = c.getString(c.getColumnIndex("ebookName"));
				String ebookIcon = c.getString(c.getColumnIndex("ebookIcon"));
				// The stored quesCnt column is not read; the book's count is the sum of its
				// chapters. Example: chapters with 5 and 3 questions give 8.
				int quesCnt = 0;
				ArrayList<ExamChapter> chapters = getExamChapters(uid, ebookID);
				for (ExamChapter examChapter : chapters) {
					quesCnt += examChapter.getQuesCnt();
				}
				if (quesCnt > 0) {
					ExamEbook ebook = new ExamEbook(uid, ebookID, ebookName,
							ebookIcon, quesCnt, chapters);
					ebooks.add(ebook);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ebooks;
	}

	/**
	 * A chapter's count is the sum of its sections' live counts; chapters with a total of 0 are
	 * dropped before sorting.
	 */
	private ArrayList<ExamChapter> getExamChapters(String uid, String ebookID) {
		ArrayList<ExamChapter> chapters = new ArrayList<>();
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = "QZ_MEMBER_CHAPTER";
			String selection = "uid = ? and ebookID = ?";
			String[] selectionArgs = { uid, ebookID };
			Cursor c = db.query(table, null, selection, selectionArgs, null,
					null, null);
			while (c.moveToNext()) {
				String chapterID = c.getString(c.getColumnIndex("chapterID"));
				String chapterName = c.getString(c
						.getColumnIndex("chapterName"));
				ArrayList<ExamSection> sections = getExamSections(uid,
						chapterID);
				int quesCnt = 0;
				for (ExamSection examSection : sections) {
					quesCnt += examSection.getQuesCnt();
				}
				if (quesCnt > 0) {
					ExamChapter chapter = new ExamChapter(uid, ebookID,
							chapterID, chapterName, quesCnt, sections);
					chapters.add(chapter);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return chapters;
		}
		// Sorted by chapter id as a number, not as text: "9" comes before "10". Integer.parseInt
		// needs numeric ids, and its exception is not caught here.
		Collections.sort(chapters, new Comparator<ExamChapter>() {

			@Override
			public int compare(ExamChapter lhs, ExamChapter rhs) {
				int lhsId = Integer.parseInt(lhs.getChapterID());
				int rhsId = Integer.parseInt(rhs.getChapterID());
				return lhsId < rhsId ? -1 : lhsId > rhsId ? 1 : 0;
			}
		});
		return chapters;
	}

	/**
	 * A section's count comes from getSectionQuesCnt, not from the stored quesCnt; sections with 0
	 * are dropped, then the rest are sorted by numeric id.
	 */
	private ArrayList<ExamSection> getExamSections(String uid, String chapterID) {
		ArrayList<ExamSection> sections = new ArrayList<>();
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = "QZ_MEMBER_SECTION";
			String selection = "uid = ? and chapterID = ?";
			String[] selectionArgs = { uid, chapterID };
			Cursor c = db.query(table, null, selection, selectionArgs, null,
					null, null);
			while (c.moveToNext()) {
				String sectionID = c.getString(c.getColumnIndex("sectionID"));
				String sectionName = c
						.getString(c.getColumnIndex("sectionName"));
				int quesCnt = getSectionQuesCnt(uid, sectionID);
				if (quesCnt > 0) {
					ExamSection section = new ExamSection(sectionID,
							sectionName, quesCnt, chapterID, uid);
					sections.add(section);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return sections;
		}
		Collections.sort(sections, new Comparator<ExamSection>() {

			@Override
			public int compare(ExamSection lhs, ExamSection rhs) {
				int lhsId = Integer.parseInt(lhs.getSectionID());
				int rhsId = Integer.parseInt(rhs.getSectionID());
				return lhsId < rhsId ? -1 : lhsId > rhsId ? 1 : 0;
			}
		});
		return sections;
	}

	/**
	 * Adds up rows outside the recycle bin in both the favourite and the mistake table, so a
	 * question that is both counts twice. Example: 2 favourites and 3 mistakes give 5.
	 */
	private int getSectionQuesCnt(String uid, String sectionID) {
		int cnt = 0;
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			Cursor c;
			String table = "QZ_MEMBER_FAV_QUES";
			// isRecycle = 0 is stricter than the isRecycle <> 1 used elsewhere: rows with any
			// other value, or NULL, are not counted.
			String selection = "userID = ? and sectionID = ? and isRecycle = 0";
			String[] selectionArgs = { uid, sectionID };
			// The same selection and arguments serve both counts; only the table name in the
			// concatenated SQL changes.
			c = db.rawQuery("select count(*) from " + table + " where "
					+ selection, selectionArgs);
			if (c.moveToFirst()) {
				cnt += c.getInt(0);
			}
			c.close();

			table = "QZ_MEMBER_MIS_QUES";
			c = db.rawQuery("select count(*) from " + table + " where "
					+ selection, selectionArgs);
			if (c.moveToFirst()) {
				cnt += c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * 获取全部问题id
	 * 
	 * @param uid
	 * @param ebookID
	 * @param startIndex
	 * @param endIndex
	 * @param showType
	 * @param quesType
	 * @return
	 */
	public ArrayList<String> getQuestionIDsInEbook(String uid, String ebookID,
			int startIndex, int endIndex, int showType, int quesType) {
		ArrayList<String> questionIDs = new ArrayList<>();
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = null;
			String[] columns;
			String selection;
			String limit;
			String[] selectionArgs;
			// quesType 1 and 2 query one table; 0 calls this method once for each and joins the
			// mistakes and then the favourites.
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else if (quesType == 0) {
				// table holds the uid here; both recursive calls receive the user id as their
				// first argument.
				table = uid;
				ArrayList<String> misIds = getQuestionIDsInEbook(table, ebookID,
						startIndex, endIndex, showType, 1);
				ArrayList<String> favIds = getQuestionIDsInEbook(uid, ebookID,
						startIndex, endIndex, showType, 2);
				misIds.addAll(favIds);
				questionIDs = misIds;
				return questionIDs;
			}
			columns = new String[] { "questionID" };
			selection = "userID = ? and bookID = ? and isRecycle = ?";
			// showType is compared with isRecycle as text, so 0 selects rows outside the recycle
			// bin and 1 rows inside it.
			selectionArgs = new String[] { uid, ebookID, showType + "" };
			// SQLite reads "offset,count". Example: startIndex 10 and endIndex 19 give "10,10".
			// For quesType 0 each half gets the same window, so up to twice that many ids can
			// return.
			limit = startIndex + "," + (endIndex - startIndex + 1);
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					null, null, null, limit);
			while (cursor.moveToNext()) {
				String questionID = cursor.getString(cursor
						.getColumnIndex("questionID"));
				questionIDs.add(questionID);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questionIDs;
	}

	/**
	 * 获取全部问题id
	 * 
	 * @param uid
	 * @param chapterID
	 * @param startIndex
	 * @param endIndex
	 * @param showType
	 * @param quesType
	 * @return
	 */
	public ArrayList<String> getQuestionIDsInChapter(String uid,
			String chapterID, int startIndex, int endIndex, int showType,
			int quesType) {
		ArrayList<String> questionIDs = new ArrayList<>();
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = null;
			String[] columns;
			String selection;
			String limit;
			String[] selectionArgs;
			// Same table choice as getQuestionIDsInEbook: 0 joins mistake ids and favourite ids
			// from two recursive calls.
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else if (quesType == 0) {
				table = uid;
				ArrayList<String> misIds = getQuestionIDsInChapter(table,
						chapterID, startIndex, endIndex, showType, 1);
				ArrayList<String> favIds = getQuestionIDsInChapter(uid,
						chapterID, startIndex, endIndex, showType, 2);
				misIds.addAll(favIds);
				questionIDs = misIds;
				return questionIDs;
			}
			columns = new String[] { "questionID" };
			selection = "userID = ? and chapterID = ? and isRecycle = ?";
			selectionArgs = new String[] { uid, chapterID, showType + "" };
			// Same "offset,count" window as in getQuestionIDsInEbook, applied to the rows of one
			// chapter.
			limit = startIndex + "," + (endIndex - startIndex + 1);
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					null, null, null, limit);
			while (cursor.moveToNext()) {
				String questionID = cursor.getString(cursor
						.getColumnIndex("questionID"));
				questionIDs.add(questionID);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questionIDs;
	}

	/**
	 * 获取全部问题id
	 * 
	 * @param uid
	 * @param sectionID
	 * @param startIndex
	 * @param endIndex
	 * @param showType
	 * @param quesType
	 * @return
	 */
	public ArrayList<String> getQuestionIDsInSection(String uid,
			String sectionID, int startIndex, int endIndex, int showType,
			int quesType) {
		ArrayList<String> questionIDs = new ArrayList<>();
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = null;
			String[] columns;
			String selection;
			String limit;
			String[] selectionArgs;
			// Same table choice as getQuestionIDsInEbook, but the rows are filtered by section.
			if (quesType == 1) {
				table = "qz_member_mis_ques";
			} else if (quesType == 2) {
				table = "qz_member_fav_ques";
			} else if (quesType == 0) {
				table = uid;
				ArrayList<String> misIds = getQuestionIDsInSection(table,
						sectionID, startIndex, endIndex, showType, 1);
				ArrayList<String> favIds = getQuestionIDsInSection(uid,
						sectionID, startIndex, endIndex, showType, 2);
				misIds.addAll(favIds);
				questionIDs = misIds;
				return questionIDs;
			}
			columns = new String[] { "questionID" };
			selection = "userID = ? and sectionID = ? and isRecycle = ?";
			selectionArgs = new String[] { uid, sectionID, showType + "" };
			// Same "offset,count" window as in getQuestionIDsInEbook, applied to the rows of one
			// section.
			limit = startIndex + "," + (endIndex - startIndex + 1);
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					null, null, null, limit);
			while (cursor.moveToNext()) {
				String questionID = cursor.getString(cursor
						.getColumnIndex("questionID"));
				questionIDs.add(questionID);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questionIDs;
	}

	/**
	 * 获取书本中的错题或收藏题目数量
	 * 
	 * @param type
	 *            错题或收藏
	 * @param uid
	 *            uid
	 * @param queryType
	 *            查询范围
	 * @param queryID
	 *            查询对象的id(SectionID,ChapterID,EbookID)
	 * @param isRecycleInt
	 *            查询是否为回收站题目，0为不是，1为是
	 * @return
	 */
	public int getMyQuesNum(int type, String uid, int queryType,
			String queryID, int isRecycleInt) {
		int cnt = 0;
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		try {
			String table = null;
			// 选择错题or收藏
			if (type == 1) {
				table = "qz_member_mis_ques";
			} else if (type == 2) {
				table = "qz_member_fav_ques";
			}
			String[] columns = { "count(*)" };
			String selection = null;
			// 选择查询范围：10节，11章，12书
			switch (queryType) {
			case Constants.ExamDoQuesAct.TYPE_SECTION:
				selection = "sectionID = ? and ";
				break;
			case Constants.ExamDoQuesAct.TYPE_CHAPTER:
				selection = "chapterID = ? and ";
				break;
			case Constants.ExamDoQuesAct.TYPE_EBOOK:
				selection = "bookID = ? and ";
				break;
			default:
				break;
			}

			if (isRecycleInt == 1) {
				selection = selection + "userID = ? and isRecycle = 1";
			} else if (isRecycleInt == 0) {
				selection = selection + "userID = ? and isRecycle <> 1";
			}
			String[] selectionArgs = { queryID, uid };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToNext()) {
				cnt = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return cnt;
	}

	/**
	 * 修改章节练习数量
	 * 
	 * @param uid
	 * @param questionID
	 * @param delta
	 */
	public void changeQuesCnt(String uid, String questionID, int delta)
			throws Exception {
		// Adds delta to the stored counts of the question's book, chapter and section. Starting
		// values come from getExamEbooks, getExamChapters and getExamSections, which recount live
		// rows, so each stored value becomes the live count plus delta. Example: a section with 4
		// live questions and delta -1 is stored as 3.
		Map<String, String> ids = getIds4MyQues(uid, questionID);
		String ebookID = ids.get("ebookID");
		String chapterID = ids.get("chapterID");
		String sectionID = ids.get("sectionID");
		// Without a book or chapter for the question, for example when getIds4MyQues found no row,
		// nothing is changed.
		if (ebookID == null || chapterID == null) {
			return;
		}
		int cnt = 0;
		ExamEbook ebook = null;
		ExamChapter chapter = null;
		ExamSection section = null;

		ArrayList<ExamEbook> examEbooks = getExamEbooks(uid);
		for (ExamEbook examEbook : examEbooks) {
			if (ebookID.equals(examEbook.getEbookID())) {
				ebook = examEbook;
				cnt = examEbook.getQuesCnt();
				break;
			}
		}
		cnt += delta;
		// Everything below runs only when the book appears in the tree built by getExamEbooks,
		// that is when it has a live count above 0.
		if (ebook != null) {
			ebook.setQuesCnt(cnt);
			writeExamEbook(ebook);

			ArrayList<ExamChapter> examChapters = getExamChapters(uid, ebookID);
			for (ExamChapter examChapter : examChapters) {
				if (chapterID.equals(examChapter.getChapterID())) {
					chapter = examChapter;
					cnt = chapter.getQuesCnt();
					break;
				}
			}
			// cnt is reset from the chapter only when one matches, and it is written only in that
			// case.
			cnt += delta;
			if (chapter != null) {
				// A new ExamChapter with an empty section list is enough, since writeExamChapter
				// stores only the scalar fields.
				writeExamChapter(new ExamChapter(uid, ebookID, chapterID,
						chapter.getChapterName(), cnt, new ArrayList<ExamSection>()));
			}

			ArrayList<ExamSection> examSections = getExamSections(uid,
					chapterID);
			for (ExamSection examSection : examSections) {
				if (sectionID.equals(examSection.getSectionID())) {
					section = examSection;
					cnt = section.getQuesCnt();
					break;
				}
			}
			cnt += delta;
			if (section != null) {
				writeExamSection(new ExamSection(sectionID,
						section.getSectionName(), cnt, chapterID, uid));
			}
		}

	}

	/**
	 * 获取题库
	 * 
	 * @param uid
	 * @param ebookID
	 * @return
	 */
	public ExamEbook getExamEbook(String uid, String ebookID) {
		// Always returns a bean. With no row it keeps whatever the no-argument constructor sets;
		// with a row, quesCnt is recounted from the chapters as in getExamEbooks, but the book is
		// returned even when that count is 0.
		ExamEbook ebook = new ExamEbook();
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			String table = "QZ_MEMBER_EBOOK";
			String selection = "uid = ? and ebookID = ?";
			String[] selectionArgs = { uid, ebookID };
			Cursor c = db.query(table, null, selection, selectionArgs, null,
					null, null);
			while (c.moveToNext()) {
				String ebookName = c.getString(c.getColumnIndex("ebookName"));
				String ebookIcon = c.getString(c.getColumnIndex("ebookIcon"));
				int quesCnt = 0;
				ArrayList<ExamChapter> chapters = getExamChapters(uid, ebookID);
				for (ExamChapter examChapter : chapters) {
					quesCnt += examChapter.getQuesCnt();
				}
				ebook.setEbookID(ebookID);
				ebook.setEbookName(ebookName);
				ebook.setEbookIcon(ebookIcon);
				ebook.setChapters(chapters);
				ebook.setQuesCnt(quesCnt);
				ebook.setUid(uid);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ebook;
	}

	/**
	 * 根据bookid找到对应的name
	 * 
	 * @param ebookID
	 * @return
	 */
	public String getEbookNameByID(String ebookID) {
		String ebookName = "";
		try {
			if (db == null || !db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			// Reads bookname from the book table; returns an empty string when the id is unknown
			// or the query fails.
			String table = "book";
			String[] columns = { "bookname" };
			String selection = "bookid = ?";
			String[] selectionArgs = { ebookID };
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null);
			if (c.moveToFirst()) {
				ebookName = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ebookName;
	}

}
