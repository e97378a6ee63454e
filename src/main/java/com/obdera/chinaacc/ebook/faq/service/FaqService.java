/*
 * Stores and reads FAQ records in the local SQLite table user_faq, using the database handle from
 * the DBHelper singleton. Before each statement, every method checks whether that handle is still
 * open and fetches a new one if it is not. Writes pass Faq getter values as bound parameters to
 * execSQL, in the same order as the SQL column list. Reads copy cursor columns into new Faq
 * objects and close the cursor in a finally block. Failures are printed and swallowed everywhere
 * except deleteAllFaq, and the list queries return null, not an empty list, when nothing matches.
 */
package com.obdera.chinaacc.ebook.faq.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;

public class FaqService {

	/**
	 * The handle is taken once, when the object is created. Every method replaces it with a fresh
	 * one from DBHelper if it has been closed since, so each statement runs on an open database.
	 */
	private SQLiteDatabase db = DBHelper.getInstance().getDatabase();

	/**
	 * The context argument is not used; all database access goes through the DBHelper singleton.
	 */
	public FaqService(Context context) {
	}

	/************************************* 增 ***************************************/
	/**
	 * insert one Faq
	 */
	public void insertFaq(Faq faq) {
		try {
			// There are 22 placeholders, and the obj array below must list its values in exactly
			// this column order. _id is not in the list, so its value is left to the table
			// definition; queryFaq_IdFromDate can look it up afterwards by submit_date.
			String sql = "insert into user_faq(faq_id,submit_date,faq_content,answer_content,answer_date,is_answer,answerer,book_id,book_name,chapter_id,chapter_name,selection_id,selection_name,quote_content,question_id,is_read,faq_type,is_draft,oid,old_content,is_topic,topic_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The Faq's section getters feed the selection_id and selection_name columns. The same
			// mapping is used in the other writes and in every read below.
			Object[] obj = new Object[] { faq.getFaqId(), faq.getSubmitDate(),
					faq.getFaqContent(), faq.getAnswerContent(),
					faq.getAnswerDate(), faq.getIsAnswer(), faq.getAnswerer(),
					faq.getBookId(), faq.getBookName(), faq.getChapterId(),
					faq.getChapterName(), faq.getSectionId(),
					faq.getSectionName(), faq.getQuoteContent(),
					faq.getQuestionId(), faq.getIsRead(), faq.getFaqType(),
					faq.getIsDraft(), faq.getOid(), faq.getOldContent(),
					faq.getIsTopic(), faq.getTopicId() };
			// The open check runs just before execution, so a handle closed after construction is
			// replaced rather than used.
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, obj);

		} catch (Exception e) {
			// An insert failure is only printed. The caller gets no return value or exception and
			// cannot tell whether the row was stored.
			e.printStackTrace();
		}

	}

	/**
	 * 一个条件查询对应的一个对象
	 * 
	 */
	public Faq selectFaq(String faqId) {
		// Stays null when no row has this faq_id or when the query throws.
		Faq faq = null;
		Cursor cursor = null;
		String[] arg = new String[] { faqId };
		String sql = "select * from user_faq where faq_id=?";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			// moveToFirst returns false for an empty result, so faq is created only when at least
			// one row matched.
			if (cursor != null && cursor.moveToFirst()) {
				faq = new Faq();
				// A single Faq object is reused across rows. If several rows share the faq_id, the
				// last row's values remain. Only is_read and oid are copied; every other field
				// keeps its Faq default.
				do {
					faq.setIsRead(cursor.getString(cursor
							.getColumnIndex("is_read")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}

	/************************************* 删 ***************************************/
	/**
	 * 根据faq_id删除一个faq
	 */
	public boolean deleteFaqFromFaqId(String id) {
		// The delete runs only when StringUtil.isNotNull accepts the id; otherwise the method
		// returns false without touching the database.
		if (StringUtil.isNotNull(id)) {
			try {
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				String[] arg = new String[] { id };
				String sql = "delete from user_faq where faq_id = ?";
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// True reflects only the argument check. It is also returned when no row matched or
			// when the statement threw and the exception was caught above.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据_id删除一个faq
	 */
	public boolean deleteFaqFromId(String _id) {
		// Same pattern as deleteFaqFromFaqId, but keyed on the table's _id column instead of
		// faq_id.
		if (StringUtil.isNotNull(_id)) {
			try {
				if (!db.isOpen()) {
					db = DBHelper.getInstance().getDatabase();
				}
				String[] arg = new String[] { _id };
				String sql = "delete from user_faq where _id = ?";
				db.execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// As above, true means the id passed the check, not that a row was removed.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除所有faq
	 */
	public void deleteAllFaq() {
		// Deletes every row of user_faq.
		String sql = "delete from user_faq";
		if (!db.isOpen()) {
			db = DBHelper.getInstance().getDatabase();
		}
		// Unlike the other methods, there is no try/catch here, so an exception from execSQL
		// propagates to the caller.
		db.execSQL(sql);
	}

	/************************************* 改 ***************************************/
	/**
	 * 根据_id更新一个faq
	 */
	public void updateFaqFromId(Faq faq) {
		try {
			// Overwrites all 22 data columns, including faq_id, on the row whose _id matches. The
			// faq must therefore carry the _id produced by a read such as queryAllFaqs or
			// queryFaq_IdFromDate; with a null _id the comparison matches no row.
			String sql = "update user_faq set faq_id=?,submit_date=?,faq_content=?,answer_content=?,answer_date=?,is_answer=?,answerer=?,book_id=?,book_name=?,chapter_id=?,chapter_name=?,selection_id=?,selection_name=?,quote_content=?,question_id=?,is_read=?,faq_type=?,is_draft=?,oid=?,old_content=?,is_topic=?,topic_id=? where _id = ?";
			// The 23rd element, get_id(), binds the WHERE placeholder, so it must stay last.
			Object[] obj = new Object[] { faq.getFaqId(), faq.getSubmitDate(),
					faq.getFaqContent(), faq.getAnswerContent(),
					faq.getAnswerDate(), faq.getIsAnswer(), faq.getAnswerer(),
					faq.getBookId(), faq.getBookName(), faq.getChapterId(),
					faq.getChapterName(), faq.getSectionId(),
					faq.getSectionName(), faq.getQuoteContent(),
					faq.getQuestionId(), faq.getIsRead(), faq.getFaqType(),
					faq.getIsDraft(), faq.getOid(), faq.getOldContent(),
					faq.getIsTopic(), faq.getTopicId(), faq.get_id() };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据faq_id更新一个faq
	 */
	public void updateFaqFromFaqId(Faq faq) {
		try {
			// faq_id is the lookup key, so it is left out of the SET list: 21 columns are set and
			// the 22nd value, getFaqId(), binds the WHERE clause.
			String sql = "update user_faq set submit_date=?,faq_content=?,answer_content=?,answer_date=?,is_answer=?,answerer=?,book_id=?,book_name=?,chapter_id=?,chapter_name=?,selection_id=?,selection_name=?,quote_content=?,question_id=?,is_read=?,faq_type=?,is_draft=?,oid=?,old_content=?,is_topic=?,topic_id=? where faq_id = ?";
			Object[] obj = new Object[] { faq.getSubmitDate(),
					faq.getFaqContent(), faq.getAnswerContent(),
					faq.getAnswerDate(), faq.getIsAnswer(), faq.getAnswerer(),
					faq.getBookId(), faq.getBookName(), faq.getChapterId(),
					faq.getChapterName(), faq.getSectionId(),
					faq.getSectionName(), faq.getQuoteContent(),
					faq.getQuestionId(), faq.getIsRead(), faq.getFaqType(),
					faq.getIsDraft(), faq.getOid(), faq.getOldContent(),
					faq.getIsTopic(), faq.getTopicId(), faq.getFaqId() };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据faq_id更新Faq的阅读状态
	 */
	public void updateFaqReadState(String faqId) {
		try {
			// Writes the literal "1" into is_read. This moves the row out of the is_read='0' count
			// in queryAllNoReadFaq. The value '2' that queryAllFaqsOfHasRead looks for is not
			// written here.
			String sql = "update user_faq set is_read=? where faq_id=?";
			// The faqId is bound as a parameter, and a faq_id with no matching row simply updates
			// nothing.
			Object[] obj = new Object[] { "1", faqId };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据submit_date更新一个faq
	 */
	public void updateFaqFromSubDate(Faq faq) {
		try {
			// Keyed by submit_date, so submit_date is not in the SET list. Every row sharing that
			// submit_date receives the same values, including the same faq_id.
			String sql = "update user_faq set faq_id=?,faq_content=?,answer_content=?,answer_date=?,is_answer=?,answerer=?,book_id=?,book_name=?,chapter_id=?,chapter_name=?,selection_id=?,selection_name=?,quote_content=?,question_id=?,is_read=?,faq_type=?,is_draft=?,oid=?,old_content=?,is_topic=?,topic_id=? where submit_date=?";
			// getSubmitDate() is last because it binds the WHERE placeholder; the other 21 values
			// follow the SET column order.
			Object[] obj = new Object[] { faq.getFaqId(),
					faq.getFaqContent(), faq.getAnswerContent(),
					faq.getAnswerDate(), faq.getIsAnswer(), faq.getAnswerer(),
					faq.getBookId(), faq.getBookName(), faq.getChapterId(),
					faq.getChapterName(), faq.getSectionId(),
					faq.getSectionName(), faq.getQuoteContent(),
					faq.getQuestionId(), faq.getIsRead(), faq.getFaqType(),
					faq.getIsDraft(), faq.getOid(), faq.getOldContent(),
					faq.getIsTopic(), faq.getTopicId(), faq.getSubmitDate() };
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/************************************* 查 ***************************************/

	/**
	 * 查询所有的Faq列表
	 */
	public ArrayList<Faq> queryAllFaqs() {
		ArrayList<Faq> faqs = null;
		Cursor cursor = null;
		// Rows with a higher is_draft value, such as the '1' that queryDraftFaqFromQId treats as a
		// draft, come before '0' rows. Within each group, rows are in descending submit_date
		// order.
		String sql = "select * from user_faq order by is_draft DESC, submit_date DESC";
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, null);
			// The getCount check keeps faqs null for an empty table, so callers must test for null
			// rather than for an empty list.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				faqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					// _id is read as an int and turned into a String, to match the String-typed
					// set_id used by updateFaqFromId.
					faq.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					// Only this query also copies piece_id into the Faq; the other list queries
					// leave that field at its default.
					faq.setPieceId(cursor.getString(cursor.getColumnIndex("piece_id")));
					faqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// If a row fails partway, the rows already added are kept, and the partial list is
			// returned after the cursor is closed.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faqs;
	}

	/**
	 * 查询所有的Faq列表的前N条记录（N由参数指定）
	 */
	public ArrayList<Faq> queryAllFaqsTopTen(String firPage) {
		ArrayList<Faq> faqs = null;
		Cursor cursor = null;
		// Same order as queryAllFaqs, but with a row limit bound from firPage and a fixed offset
		// of 0, so only the first page is ever returned. For example, firPage "10" yields at most
		// the 10 rows queryAllFaqs would list first.
		String sql = "select * from user_faq order by is_draft DESC, submit_date DESC limit ? offset 0";
		// The limit is passed as a String because rawQuery only takes String arguments.
		String[] arg = new String[] { firPage };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				faqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					faq.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					faqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faqs;
	}

	/**
	 * 查询所有的Faq列表根据book_id
	 */
	public ArrayList<Faq> queryAllFaqsOfBook(String bookId) {
		ArrayList<Faq> faqs = null;
		Cursor cursor = null;
		// Same ordering as queryAllFaqs, restricted to one book_id.
		String sql = "select * from user_faq where book_id=? order by is_draft DESC, submit_date DESC";
		String[] arg = new String[] { bookId };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				faqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					faq.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					// The argument is copied instead of reading the book_id column, because the
					// WHERE clause only lets rows with that book_id through.
					faq.setBookId(bookId);
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					faqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faqs;
	}

	/**
	 * 查询所有的Faq列表根据book_id的前N条记录（N由参数指定）
	 */
	public ArrayList<Faq> queryAllFaqsOfBookTopTen(String bookId, String firPage) {
		ArrayList<Faq> faqs = null;
		Cursor cursor = null;
		// Combines the book filter with the first-page limit. The arguments bind in order: bookId
		// for book_id and firPage for the limit.
		String sql = "select * from user_faq where book_id=? order by is_draft DESC, submit_date DESC limit ? offset 0";
		String[] arg = new String[] { bookId, firPage };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				faqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					faq.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					// As in queryAllFaqsOfBook, the filtered bookId is reused rather than read
					// back from the row.
					faq.setBookId(bookId);
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
					faqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faqs;
	}

	/**
	 * 查询所有的Faq列表根据oid
	 */
	public ArrayList<Faq> queryAllFaqsFromOid(String oid) {
	    ArrayList<Faq> faqs = null;
	    Cursor cursor = null;
	    // Lists every row with the given oid, drafts first and then by descending submit_date,
	    // with all columns except piece_id copied.
	    String sql = "select * from user_faq where oid=? order by is_draft DESC, submit_date DESC";
	    String[] arg = new String[] { oid };
	    try {
	        if (!db.isOpen()) {
	            db = DBHelper.getInstance().getDatabase();
	        }
	        cursor = db.rawQuery(sql, arg);
	        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	            faqs = new ArrayList<Faq>();
	            do {
	                Faq faq = new Faq();
	                faq.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
	                faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
	                faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
	                faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
	                faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
	                faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
	                faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
	                faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
	                faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
	                faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
	                faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
	                faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
	                faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
	                faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
	                faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
	                faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
	                faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
	                faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
	                faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
	                faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
	                faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
	                faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
	                faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
	                faqs.add(faq);
	            } while (cursor.moveToNext());
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return faqs;
	}

	/**
	 * 根据question_id查找对应的草稿Faq并且是草稿的
	 */
	public Faq queryDraftFaqFromQId(String questionId) {
		Faq faq = null;
		Cursor cursor = null;
		// Matches rows for the question only when is_draft is exactly the string '1'.
		String sql = "select * from user_faq where question_id=? and is_draft='1'";
		String[] arg = new String[] { questionId };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				// A new Faq is created for each row, but only the last one is kept in faq. When
				// several drafts share a question_id, the one returned is whichever the cursor
				// yields last; there is no ORDER BY here.
				do {
					faq = new Faq();
					faq.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}

	/**
	 * 根据topic_id查找对应的Faq并且是topic的
	 */
	public Faq queryTopicFaqFromTopicId(String topicId) {
		Faq faq = null;
		Cursor cursor = null;
		// Matches rows with this topic_id only when is_topic is exactly the string '1'.
		String sql = "select * from user_faq where topic_id=? and is_topic='1'";
		String[] arg = new String[] { topicId };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				// As in queryDraftFaqFromQId, each row replaces faq, so the last row returned by
				// the cursor wins when several match.
				do {
					faq = new Faq();
					faq.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
					faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
					faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
					faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
					faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
					faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
					faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
					faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
					faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
					faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
					faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
					faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
					faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
					faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
					faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
					faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
					faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
					faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
					faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
					faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}

	/**
	 * 根据faq_id查找对应的Faq
	 */
	public Faq queryOneFaq(String faqId) {
		Faq faq = null;
		Cursor cursor = null;
		// Uses the same lookup as selectFaq but copies every column except piece_id.
		String sql = "select * from user_faq where faq_id=?";
		String[] arg = new String[] { faqId };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			// Only the first matching row is read; any further rows with the same faq_id are
			// ignored.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				faq = new Faq();
				faq.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
				faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
				faq.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
				faq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
				faq.setAnswerContent(cursor.getString(cursor.getColumnIndex("answer_content")));
				faq.setAnswerDate(cursor.getString(cursor.getColumnIndex("answer_date")));
				faq.setIsAnswer(cursor.getString(cursor.getColumnIndex("is_answer")));
				faq.setAnswerer(cursor.getString(cursor.getColumnIndex("answerer")));
				faq.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
				faq.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
				faq.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
				faq.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
				faq.setSectionId(cursor.getString(cursor.getColumnIndex("selection_id")));
				faq.setSectionName(cursor.getString(cursor.getColumnIndex("selection_name")));
				faq.setQuoteContent(cursor.getString(cursor.getColumnIndex("quote_content")));
				faq.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
				faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
				faq.setFaqType(cursor.getString(cursor.getColumnIndex("faq_type")));
				faq.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
				faq.setOid(cursor.getString(cursor.getColumnIndex("oid")));
				faq.setOldContent(cursor.getString(cursor.getColumnIndex("old_content")));
				faq.setIsTopic(cursor.getString(cursor.getColumnIndex("is_topic")));
				faq.setTopicId(cursor.getString(cursor.getColumnIndex("topic_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faq;
	}

	/**
	 * 获取Faq的_id 根据插入的时间
	 */
	public String queryFaq_IdFromDate(String submit_date) {
		String _id = null;
		Cursor cursor = null;
		// Only _id is taken from the result, from the first row with this submit_date. This is how
		// a row written by insertFaq, which never supplies _id, can be found again.
		String sql = "select * from user_faq where submit_date=?";
		String[] arg = new String[] { submit_date };
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Converted to a String the same way the list queries fill set_id. The method
				// returns null when no row has that submit_date.
				_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return _id;
	}
	
	/**
	 * 查询is_read为2的Faq列表（只取faq_id）
	 */
	public ArrayList<Faq> queryAllFaqsOfHasRead() {
		ArrayList<Faq> faqs = null;
		Cursor cursor = null;
		// Selects rows whose is_read equals the bound "2". Only faq_id is copied into each
		// returned Faq, so all its other fields keep their defaults.
		String sql = "select * from user_faq where is_read=?";
		String[] arg = new String[] { "2"};
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				// The list is created only after a row is found, so callers get null when no row
				// has is_read '2'.
				faqs = new ArrayList<Faq>();
				do {
					Faq faq = new Faq();
					faq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_id")));
					faqs.add(faq);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faqs;
	}

	/**
	 * 统计已回复但未读的Faq数量 根据 bookId（bookId=null统计所有书）
	 */
	public int queryAllNoReadFaq(String bookId) {
		// The count stays 0 when the query throws, so an error looks the same as having no unread
		// answers.
		int count = 0;
		Cursor cursor = null;
		// Counts rows with is_read '0' and is_answer '1', limited to one book_id.
		String sql = "select * from user_faq where is_read=? and book_id=? and is_answer='1'";
		String[] arg = new String[] { "0", bookId };

		// A null bookId switches to a query without the book filter, because book_id=NULL would
		// match no row. For example, with two answered unread rows in book A and one in book B,
		// "A" yields 2 and null yields 3.
		if (bookId == null) {
			sql = "select * from user_faq where is_read=? and is_answer='1'";
			arg = new String[] { "0" };
		}
		try {
			if (!db.isOpen()) {
				db = DBHelper.getInstance().getDatabase();
			}
			cursor = db.rawQuery(sql, arg);
			// Only the row count is used; no column of the selected rows is read before the cursor
			// is closed.
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
}
