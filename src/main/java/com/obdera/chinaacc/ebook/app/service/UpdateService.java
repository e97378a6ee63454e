/*
 * Upgrades an existing SQLite schema in place through the alterTable hook of BaseUpdateDBService.
 * Each column step fetches the CREATE statement of one table from sqlite_master and lowercases it.
 * It then adds every listed column whose name does not appear in that text, so running the step
 * again changes nothing further. Steps return early when DBHelper gives no database or a read-only
 * one. One step copies notes into user_note before user_action_record gains piece_id. Another
 * creates QZ_MEMBER_QUESTION as a copy of QZ_QUESTION when it does not exist yet.
 */
package com.obdera.chinaacc.ebook.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.read.entity.Sign;
import com.obdera.frame.db.BaseUpdateDBService;
import com.obdera.frame.db.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 数据库升级服务
 * 
 * 
 */
public class UpdateService extends BaseUpdateDBService {
	/**
	 * The context goes to BaseUpdateDBService; each step fetches the database itself from
	 * DBHelper.
	 */
	public UpdateService(Context context) {
		super(context);
	}

	/**
	 * 更新表结构，需要先判断表中是否已经有该字段了
	 */
	@Override
	protected void alterTable() throws Exception {

		// 更新book_download表-*
		changDownload();
		// 更新bookmark表-progress
		changRead();
		// 更新Exam_QuestionType表-*
		changExamQuestionType();
		// 更新Exam_Question表-*
		changExamQuestion();
		// 更新Exam_QuesMis表-*
		changExamQuesMis();
		// 更新Exam_QuesFav表-*
		changExamQuesFav();
		// 更新RecordAction表-*
		changRecordAction();
		// copy表 Exam_Question到Exam_MEMBER_QUESTION
		copyExamQuestion();
		// 更新ShoppingCart 价格表-*
		changShoppingCart();
	}

	/**
	 * 更新表结构-SHOPP_CART
	 */
	private void changShoppingCart() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		// A null or read-only database cannot take ALTER TABLE, so the step is skipped.
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		// Both spellings are queried because sqlite_master keeps the table name as it was written
		// when the table was created, and '=' compares it case-sensitively.
		String sql = "SELECT sql FROM sqlite_master where tbl_name='shopp_cart' or tbl_name='SHOPP_CART'";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// No row means the table does not exist, and nothing is added.
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			// The test is a substring search over the whole lowercased CREATE text; a column
			// declared as 'bookOldPrice TEXT' becomes 'bookoldprice text' and matches.
			if (!createSql.toLowerCase().contains("bookoldprice")) {
				mDB.execSQL(
						"ALTER TABLE shopp_cart add column bookoldprice TEXT");
			}
		}
		// The cursor is closed whether or not the table was found.
		cursor.close();
	};

	/**
	 * 复制表结构-QZ_MEMBER_QUESTION
	 */
	private void copyExamQuestion() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_MEMBER_QUESTION' or tbl_name='qz_member_question'";
		Cursor cursor;
		try {
			cursor = mDB.rawQuery(sql, null);
			// On a fresh cursor moveToNext moves to the first row, so false means no schema entry
			// exists for either spelling.
			if (!cursor.moveToNext()) {
				// CREATE TABLE AS SELECT copies the columns and every current row of QZ_QUESTION;
				// alterTable runs this after changExamQuestion, so the copy also carries sequence,
				// uid and user_answer.
				mDB.execSQL("CREATE TABLE QZ_MEMBER_QUESTION AS SELECT * FROM QZ_QUESTION");
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	};

	/**
	 * 更新表结构-bookmark
	 */
	private void changRead() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		String sql = "SELECT sql FROM sqlite_master where tbl_name='bookmark' or tbl_name='BOOKMARK'";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("progress")) {
				mDB.execSQL("ALTER TABLE bookmark add column progress TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 把User_Action_Record中的笔记复制到user_note
	 * 
	 */
	private void copyNoteData() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		// Only rows with type 4 are read; each one becomes a new user_note row keyed by the same
		// oid.
		String sql = "SELECT oid, noteContent FROM user_action_record where type=4";
		String insertSql = "insert into user_note (oid, note_content, note_id, submit_date) values (?,?,?,?)";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			do {
				Sign sign = new Sign();
				sign.oid = cursor.getString(cursor.getColumnIndex("oid"));
				sign.noteContent = cursor.getString(cursor
						.getColumnIndex("noteContent"));
				// Each copied note gets a fresh random UUID as note_id and the current time, to
				// the minute, as submit_date; two notes copied in one run get different ids but
				// usually the same date text.
				String[] param = { sign.oid, sign.noteContent,
						UUID.randomUUID().toString(),
						dateFormat.format(new Date()) };
				// Inserts run one at a time with bound parameters while the source cursor is still
				// open.
				mDB.execSQL(insertSql, param);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * 更新User_Action_Record信息
	 * 
	 */
	private void changRecordAction() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		String sql = "SELECT sql FROM sqlite_master where tbl_name='user_action_record' or tbl_name='USER_ACTION_RECORD'";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The CREATE text is read once, and each of the three columns is checked against it on its
		// own.
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);

			// copyNoteData runs only while piece_id is missing and before it is added, so notes
			// are copied on the first upgrade only; later runs find piece_id and skip the copy.
			if (!createSql.toLowerCase().contains("piece_id")) {
				copyNoteData();
				mDB.execSQL("ALTER TABLE user_action_record add column piece_id TEXT");
			}
			if (!createSql.toLowerCase().contains("piece_name")) {
				mDB.execSQL("ALTER TABLE user_action_record add column piece_name TEXT");
			}
			if (!createSql.toLowerCase().contains("section_id")) {
				mDB.execSQL("ALTER TABLE user_action_record add column section_id TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 更新表结构-book_download
	 */
	private void changDownload() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		String sql = "SELECT sql FROM sqlite_master where tbl_name='book_download' or tbl_name='BOOK_DOWNLOAD'";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);

			// loadState, downloadsize and fileSize are tested separately, so a table that lacks
			// only fileSize gets just that one column.
			if (!createSql.toLowerCase().contains("loadstate")) {
				mDB.execSQL("ALTER TABLE book_download add column loadState NUMERIC");
			}

			if (!createSql.toLowerCase().contains("downloadsize")) {
				mDB.execSQL("ALTER TABLE book_download add column downloadsize NUMERIC");
			}

			if (!createSql.toLowerCase().contains("filesize")) {
				mDB.execSQL("ALTER TABLE book_download add column fileSize NUMERIC");
			}
		}
		cursor.close();
	}

	/**
	 * 更新表结构-QZ_QUESTION_TYPE
	 */
	private void changExamQuestionType() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_QUESTION_TYPE' or tbl_name='qz_question_type'";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			// Each of the four QZ_QUESTION_TYPE columns is tested and added on its own, all as
			// TEXT.
			if (!createSql.toLowerCase().contains("status")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION_TYPE add column status TEXT");
			}
			if (!createSql.toLowerCase().contains("description")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION_TYPE add column description TEXT");
			}
			if (!createSql.toLowerCase().contains("creator")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION_TYPE add column creator TEXT");
			}
			if (!createSql.toLowerCase().contains("quesviewtype")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION_TYPE add column quesViewType TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 更新表结构-QZ_QUESTION
	 */
	private void changExamQuestion() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_QUESTION' or tbl_name='qz_question'";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			// sequence and uid are added as NUMERIC and user_answer as TEXT, each only when its
			// name is absent.
			if (!createSql.toLowerCase().contains("sequence")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION ADD column sequence NUMERIC");
			}
			if (!createSql.toLowerCase().contains("uid")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION ADD column uid NUMERIC");
			}
			if (!createSql.toLowerCase().contains("user_answer")) {
				mDB.execSQL("ALTER TABLE QZ_QUESTION ADD column user_answer TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 更新表结构-QZ_MEMBER_MIS_QUES
	 */
	private void changExamQuesMis() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		String sql = "SELECT sql FROM sqlite_master where tbl_name='QZ_MEMBER_MIS_QUES' or tbl_name='qz_member_mis_ques'";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			// In this table isUpload is added as TEXT, while changExamQuesFav adds it to
			// QZ_MEMBER_FAV_QUES as INTEGER.
			if (!createSql.toLowerCase().contains("isupload")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_MIS_QUES ADD column isUpload TEXT");
			}
			if (!createSql.toLowerCase().contains("user_answer")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_MIS_QUES ADD column user_answer TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 更新表结构-QZ_MEMBER_FAV_QUES
	 */
	private void changExamQuesFav() {
		SQLiteDatabase mDB = DBHelper.getInstance().getDatabase();
		if (mDB == null || mDB.isReadOnly()) {
			return;
		}
		String sql = "SELECT sql FROM sqlite_master where tbl_name='qz_member_fav_ques' or tbl_name='QZ_MEMBER_FAV_QUES'";
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("chaptername")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES add column chapterName TEXT");
			}
			// The test uses the lowercased name 'sectionid', which also matches the column created
			// as sectionID, because the CREATE text is lowercased first.
			if (!createSql.toLowerCase().contains("sectionid")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES add column sectionID INTEGER");
			}
			if (!createSql.toLowerCase().contains("sectionname")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES add column sectionName TEXT");
			}
			if (!createSql.toLowerCase().contains("isrecycle")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES add column isRecycle INTEGER");
			}
			if (!createSql.toLowerCase().contains("isupload")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES add column isUpload INTEGER");
			}
			// user_answer is the same column that changExamQuestion and changExamQuesMis add to
			// their tables.
			if (!createSql.toLowerCase().contains("user_answer")) {
				mDB.execSQL("ALTER TABLE QZ_MEMBER_FAV_QUES ADD column user_answer TEXT");
			}
		}
		cursor.close();
	}

}
