/*
 * Stores and reads a reader's per-book data in a SQLite handle obtained from DBHelper. The data
 * covers reading-action records in user_action_record, note text in user_note, questions in
 * user_faq, bookmarks, the last reading position, and section widths cached per text size. Writers
 * take ReadAction, Note, Bookmark or plain ids, and readers map cursor rows back into ReadAction,
 * Sign, Bookmark, Faq or maps. A record's range is kept in json_text as label:offset;label:offset,
 * which several readers split back into start and end fields. Most methods catch exceptions and
 * then print or drop them, returning empty lists, null or partial results.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods share the db field; most of them replace it from DBHelper when isOpen reports it closed,
 * so each statement runs on the field's current value.
 */
public class ReadDBHelper {

	// 获取可读写数据库
	private SQLiteDatabase db = DBHelper.getInstance().getDatabase();

	/**
	 * NoteHelper receives the handle held when this object is built; later reassignments of db in
	 * this class do not reach it.
	 */
	private NoteHelper noteHelper = new NoteHelper(db);

	// 删除所有提问类型的阅读记录
	public void DeleteFaqAll() {

		// Deletes every type 8 row for all users and books; the user_faq table is left untouched
		// here (deleteFaqByOid handles that table).
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			String str = "delete  from user_action_record where type=8";
			db.execSQL(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除所有阅读数据
	public void deleteReadActionAllData() {
		String sql;

		// Empties user_note and user_action_record for all users and books, unlike deleteReadInfo,
		// which is scoped to one user and book; the two deletes run as separate statements without
		// a transaction.
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			sql = "delete  from user_note";
			db.execSQL(sql);
			sql = "delete  from user_action_record";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 插入阅读记录
	public void insertReadAction(ReadAction readAction) {
		String sql;
		Object[] obj;
		String[] deleteId;
		boolean began = false;

		// A null readAction does nothing; otherwise replacing old rows, re-pointing linked rows
		// and inserting the new row share one transaction.
		if (readAction != null) {
			try {
				if (!db.isOpen())
					db = DBHelper.getInstance().getDatabase();

				// Only the row insert decides the outcome: if it throws, setTransactionSuccessful
				// is skipped and endTransaction rolls back the deletes and updates made above.
				db.beginTransaction();
				began = true;

				// 删除划线、删除笔记
				if (StringUtil.isNotNull(readAction.deleteOid)) {
					// deleteOid lists old record ids separated by ';'; for example "a1;a2" deletes
					// the rows for a1 and a2 and moves their linked rows onto readAction.oid.
					deleteId = readAction.deleteOid.split(";");
					for (String oid : deleteId) {
						deleteSignByOid(oid);
						// 提问
						if (readAction.type == 8) {
							try {
								String[] aug = { readAction.oid, oid };
								sql = "UPDATE user_faq SET oid = ? where oid = ?";
								db.execSQL(sql, aug);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// 笔记
						else if (readAction.type == 4) {
							try {
								String[] aug = { readAction.oid, oid };
								sql = "UPDATE user_note SET oid = ? where oid = ?";
								db.execSQL(sql, aug);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 插入记录
				sql = "insert into user_action_record (pid,oid,sid,chapter_name,"
						+ "chapter_id,date,user_id,book_id,page_index,position,"
						+ "json_text,type,content,noteContent,piece_id,piece_name,"
						+ "section_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				// Entries must follow the 17 columns listed above one by one. Note that pid
				// receives startLabel, page_index receives htmlIndex and content receives
				// signContent; adding a column means changing the list, the placeholders and this
				// array together.
				obj = new Object[17];
				obj[0] = readAction.startLabel;
				obj[1] = readAction.oid;
				obj[2] = readAction.sid;
				obj[3] = readAction.chapter_name;
				obj[4] = readAction.chapter_id;
				obj[5] = readAction.date;
				obj[6] = readAction.user_id;
				obj[7] = readAction.book_id;
				obj[8] = readAction.htmlIndex;
				obj[9] = readAction.position;
				obj[10] = readAction.jsonText;
				obj[11] = readAction.type;
				obj[12] = readAction.signContent;
				obj[13] = readAction.noteContent;
				obj[14] = readAction.piece_id;
				obj[15] = readAction.piece_name;
				obj[16] = readAction.section_id;

				db.execSQL(sql, obj);
				// Reached only when every statement before it returned without throwing past the
				// inner catches.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// began stays false if the open check or beginTransaction threw, so endTransaction
				// is never called without a matching begin.
				if (began)
					db.endTransaction();
			}
		}
	}

	// 根据用户id、书籍id、页码、类型查询阅读记录
	public List<ReadAction> selectReadAction(String uid, int pageIndex,
			String bookId, String type) {
		// Loads only oid and json_text for matching rows, plus the start and end fields parsed
		// from json_text; every other ReadAction field keeps its default.
		ReadAction readAction;
		String sql;
		List<ReadAction> result;
		String[] arg;
		Cursor cursor;
		String[] getBookmark;
		String[] arr;

		result = new ArrayList<>();
		cursor = null;
		try {
			arg = new String[] { uid, "" + pageIndex, bookId, type };
			sql = "select oid , json_text from user_action_record "
					+ "where user_id = ? and page_index = ? and book_id = ? and type = ? order by json_text";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);

			// The labelled loop adds one ReadAction per row and leaves when moveToNext reports no
			// further row.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Do: do {
					readAction = new ReadAction();
					readAction.oid = cursor.getString(0);
					readAction.jsonText = cursor.getString(1);
					// json_text "p3:12;p5:40" gives startLabel p3, startOffSet 12, endLabel p5,
					// endOffSet 40. Ordering by json_text is text order, so "p10:..." sorts before
					// "p2:...".
					getBookmark = readAction.jsonText.split(";");
					arr = getBookmark[0].split(":");
					readAction.startLabel = arr[0];
					readAction.startOffSet = Integer.parseInt(arr[1]);
					arr = getBookmark[1].split(":");
					readAction.endLabel = arr[0];
					readAction.endOffSet = Integer.parseInt(arr[1]);
					result.add(readAction);

					if (!cursor.moveToNext())
						break Do;
				} while (true);
			}
		} catch (Exception e) {
			// A null json_text, one missing ';' or ':', or a non-numeric offset ends the loop
			// here; rows already parsed stay in the returned list.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}
	
	// 只执行查询，返回空列表
	public List<Note> selectNotes(String uid, int pageIndex,
			String bookId, String type) {
		String sql;
		List<Note> result;
		String[] arg;
		Cursor cursor;
		
		// Whatever the query finds, the list is never filled; the cursor is only opened and then
		// closed in finally.
		result = new ArrayList<>();
		cursor = null;
		try {
			arg = new String[] { uid, "" + pageIndex, bookId, type };
			sql = "select oid , json_text from user_action_record "
					+ "where user_id = ? and page_index = ? and book_id = ? and type = ? order by json_text";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	// 根据用户id、书籍id、SECTION_ID、类型查询阅读记录
	public List<ReadAction> selectReadActionForHtmlBySection_id(String uid,
			int section_id, String bookId, String type) {
		// Reads columns by name and fills book_id, chapter_id, htmlIndex, oid, section_id and the
		// parsed range; section_id is bound as text. A parse failure returns the rows read so far.
		List<ReadAction> result;
		String sql;
		String[] arg;
		Cursor cursor;
		ReadAction readAction;
		String[] bookmark;
		String[] arr;

		result = new ArrayList<>();
		cursor = null;
		try {
			arg = new String[] { uid, section_id + "", bookId, type };
			sql = "select * from user_action_record where user_id = ? and section_id = ? and book_id = ? and type = ? "
					+ "order by json_text";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Do: do {
					readAction = new ReadAction();
					readAction.book_id = cursor.getString(cursor
							.getColumnIndex("book_id"));
					readAction.chapter_id = cursor.getString(cursor
							.getColumnIndex("chapter_id"));
					readAction.htmlIndex = cursor.getInt(cursor
							.getColumnIndex("page_index"));
					readAction.oid = cursor.getString(cursor
							.getColumnIndex("oid"));
					readAction.jsonText = cursor.getString(cursor
							.getColumnIndex("json_text"));
					bookmark = readAction.jsonText.split(";");
					arr = bookmark[0].split(":");
					readAction.startLabel = arr[0];
					readAction.startOffSet = Integer.parseInt(arr[1]);
					arr = bookmark[1].split(":");
					readAction.endLabel = arr[0];
					readAction.endOffSet = Integer.parseInt(arr[1]);
					readAction.section_id = cursor.getString(cursor
							.getColumnIndex("section_id"));
					result.add(readAction);

					if (!cursor.moveToNext())
						break Do;
				} while (true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	// 根据用户id、书籍id、页码、类型查询阅读记录
	public List<ReadAction> selectReadActionForHtml(String uid, int pageIndex,
			String bookId, String type) {
		// Fills the same fields as the section_id lookup, but filters on page_index; a parse
		// failure likewise returns the rows read so far.
		List<ReadAction> result;
		String sql;
		String[] arg;
		Cursor cursor;
		ReadAction readAction;
		String[] bookmark;
		String[] arr;

		result = new ArrayList<>();
		cursor = null;
		try {
			arg = new String[] { uid, "" + pageIndex, bookId,
					type };
			sql = "select * from user_action_record where user_id = ? and page_index = ? and book_id = ? and type = ? "
					+ "order by json_text";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Do: do {
					readAction = new ReadAction();
					readAction.book_id = cursor.getString(cursor
							.getColumnIndex("book_id"));
					readAction.chapter_id = cursor.getString(cursor
							.getColumnIndex("chapter_id"));
					readAction.htmlIndex = cursor.getInt(cursor
							.getColumnIndex("page_index"));
					readAction.oid = cursor.getString(cursor
							.getColumnIndex("oid"));
					readAction.jsonText = cursor.getString(cursor
							.getColumnIndex("json_text"));
					bookmark = readAction.jsonText.split(";");
					arr = bookmark[0].split(":");
					readAction.startLabel = arr[0];
					readAction.startOffSet = Integer.parseInt(arr[1]);
					arr = bookmark[1].split(":");
					readAction.endLabel = arr[0];
					readAction.endOffSet = Integer.parseInt(arr[1]);
					readAction.section_id = cursor.getString(cursor
							.getColumnIndex("section_id"));
					result.add(readAction);

					if (!cursor.moveToNext())
						break Do;
				} while (true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	// 根据oid查询数据库里的笔记
	public ArrayList<Note> selectNoteByOid(String oid) {
		ArrayList<Note> arr;

		// Returns null, not an empty list, when the oid is rejected, so callers must check for
		// both null and empty results, as deleteNoteByNoteid does.
		arr = null;

		if (!StringUtil.isNotNull(oid))
			return arr;

		return noteHelper.selectNodesByOid(oid);
	}

	// 根据笔记的id查询笔记
	public String selectnoteContentByNoteid(String noteid) {
		String result;
		String sql;
		String[] arg;
		Cursor cursor;

		// Returns note_content from the first matching row, or null when the id is rejected,
		// nothing matches or the query throws.
		result = null;

		if (!StringUtil.isNotNull(noteid))
			return result;

		arg = new String[] { noteid };
		sql = "select note_content from user_note where note_id = ?";
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			// The query threw before a cursor existed, so there is nothing to close.
			return result;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst())
			result = cursor.getString(0);
		cursor.close();

		return result;
	}

	// 根据oid查询笔记
	public String selectnoteContentByOid(String noteid) {
		String sql;
		String[] arg;
		Cursor cursor;
		String result;

		// The argument is matched against user_action_record.oid, and the value read is the
		// noteContent column filled by insertReadAction; null when nothing matches.
		result = null;

		if (!StringUtil.isNotNull(noteid))
			return result;

		arg = new String[] { noteid };
		sql = "select noteContent from user_action_record where oid = ?";
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst())
			result = cursor.getString(0);
		cursor.close();

		return result;
	}

	// 根据oid删除行
	public void deleteSignByOid(String oid) {
		String sql;
		String[] arg;

		// Removes every user_action_record row with this oid, whatever its user or type;
		// insertReadAction calls it inside its own transaction.
		if (!StringUtil.isNotNull(oid))
			return;

		arg = new String[] { oid };
		sql = "delete from user_action_record where oid = ?";
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			db.execSQL(sql, arg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteFaqByOid(String oid) {
		String sql;
		String[] arg;

		// Removes all user_faq rows linked to this oid; user_action_record rows are untouched.
		if (!StringUtil.isNotNull(oid))
			return;

		arg = new String[] { oid };
		sql = "delete from user_faq where oid = ?";
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			db.execSQL(sql, arg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 根据笔记id删除行
	 * 
	 * @note_id 笔记id
	 * 
	 * @oid 划线id
	 * 
	 * @showType 显示类型 为0时直接删除划线
	 */
	public void deleteNoteByNoteid(String note_id, String oid, int showType) {
		String sql;
		String[] arg;
		ArrayList<Note> temp;

		if (!StringUtil.isNotNull(note_id) || note_id.equalsIgnoreCase(""))
			return;

		// 删除笔记表
		arg = new String[] { note_id };
		sql = "delete from user_note where note_id = ?";
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();
			db.execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 删除划线表
		if (showType == 0) {// showType为0 直接删除划线
			deleteSignByOid(oid);
			return;
		} else {
			// Otherwise the record row is kept while any note remains; for example, with two notes
			// on one oid the first deletion keeps the row and the second removes it.
			temp = selectNoteByOid(oid);// 否则查找这条划线下是否含有笔记
			if (showType == 0 || temp == null || (temp != null && temp.size() == 0))// 如果没有
				deleteSignByOid(oid);// 删除划线
		}
	}

	// 根据oid查询开始位置和结束位置
	public String selectStartAndEndByOid(String oid) {
		String sql;
		String[] arg;
		Cursor cursor;
		String str;

		// Returns the raw json_text of the first row with this oid, in the
		// label:offset;label:offset form that the readers above split; null when nothing matches.
		str = null;

		if (!StringUtil.isNotNull(oid))
			return str;

		arg = new String[] { oid };
		sql = "select json_text from user_action_record where oid = ?";
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}

		if (cursor.getCount() > 0 && cursor.moveToFirst())
			str = cursor.getString(0);
		cursor.close();

		return str;
	}

	// 根据oid查询阅读实体类
	public ReadAction selectReadActionByOid(String uid, String oid) {
		ReadAction readAction = null;
		String sql;
		String[] arg;
		Cursor cursor;
		String[] bookmark;
		String[] arr;
		// Returns null for a rejected oid, a failed query or no matching row for this user; only
		// the first row is read.
		if (StringUtil.isNotNull(oid)) {
			arg = new String[] { uid, oid };
			sql = "select * from user_action_record where user_id = ? and oid = ?";
			try {
				if (!db.isOpen())
					db = DBHelper.getInstance().getDatabase();

				cursor = db.rawQuery(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
				return readAction;
			}

			// Fills pid, piece_id and piece_name, which the list readers skip, but not oid,
			// section_id or type.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				readAction = new ReadAction();
				readAction.book_id = cursor.getString(cursor
						.getColumnIndex("book_id"));
				readAction.htmlIndex = cursor.getInt(cursor
						.getColumnIndex("page_index"));
				readAction.chapter_id = cursor.getString(cursor
						.getColumnIndex("chapter_id"));
				readAction.jsonText = cursor.getString(cursor
						.getColumnIndex("json_text"));
				readAction.pid = cursor.getString(cursor
						.getColumnIndex("pid"));
				// This parsing runs outside the try, so a json_text without ';' or ':' throws to
				// the caller instead of giving null.
				bookmark = readAction.jsonText.split(";");
				arr = bookmark[0].split(":");
				readAction.startLabel = arr[0];
				readAction.startOffSet = Integer.parseInt(arr[1]);
				arr = bookmark[1].split(":");
				readAction.endLabel = arr[0];
				readAction.endOffSet = Integer.parseInt(arr[1]);
				readAction.piece_id = cursor.getString(cursor
						.getColumnIndex("piece_id"));
				readAction.piece_name = cursor.getString(cursor
						.getColumnIndex("piece_name"));
			}
			cursor.close();
		}
		return readAction;
	}

	// 根据笔记id和新的内容更新内容
	public void updateNoteContent(String note_id, String note_content) {
		String sql;
		String[] arg;

		try {
			// Does nothing when StringUtil.isNotNull rejects either the id or the new content.
			if (!StringUtil.isNotNull(note_id)
					|| !StringUtil.isNotNull(note_content))
				return;

			arg = new String[] { note_content, note_id };
			sql = "UPDATE user_note SET note_content = ? where note_id = ?";

			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			// A failure here is swallowed with no log, so the caller cannot tell whether the row
			// changed.
			db.execSQL(sql, arg);

		} catch (Exception e) {
		}
	}

	// 根据uid和当前章节id查询当前章节下的笔记内容
	public List<Sign> selectNoteInCruChapter(String uid, String chapterid,
			String bookId) {
		List<Sign> list;
		Sign sign;
		String sql;
		String[] arg;
		Cursor cursor;

		// Starts from user_note and joins records by oid, but the WHERE clause tests record
		// columns, so notes without a matching type 4 record are dropped. A record with several
		// notes gives one Sign per note.
		list = new ArrayList<>();
		cursor = null;
		try {
			if (!StringUtil.isNotNull(bookId))
				return list;

			arg = new String[] { uid, bookId, chapterid, "4" };
			sql = "select user_action_record.json_text, user_action_record.chapter_name, user_action_record.page_index, user_note.note_content,user_action_record.date"
					+ " ,user_action_record.oid,user_action_record.content from user_note left join user_action_record on user_action_record.oid=user_note.oid "
					+ "where user_action_record.user_id = ? and user_action_record.book_id = ? and user_action_record.chapter_id = ? and user_action_record.type = ? "
					+ " order by user_action_record.page_index , user_action_record.date desc";

			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			// Columns are read by position: 0 json_text, 1 chapter_name, 2 page_index, 3
			// note_content, 4 date, 5 oid, 6 content. chapterId comes from the argument and type
			// is fixed at 4.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Do: do {
					sign = new Sign();
					sign.chapterId = chapterid;
					sign.chapterName = cursor.getString(1);
					sign.jsonText = cursor.getString(0);
					sign.date = cursor.getString(4);
					sign.noteContent = cursor.getString(3);
					sign.html_index = cursor.getString(2);
					sign.oid = cursor.getString(5);
					sign.type = 4;
					sign.content = cursor.getString(6);
					list.add(sign);

					if (!cursor.moveToNext())
						break Do;
				} while (true);
			}
		} catch (Exception e) {
			// Errors are logged under tag "sql", and the signs built before the failure are still
			// returned.
			Log.d("sql", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	// 根据uid和书籍id查询书籍全部笔记
	public List<Sign> selectNoteInBook(String uid, String bookId) {
		List<Sign> list;
		Sign sign;
		String sql;
		String[] arg;
		Cursor cursor;

		// Same join as the chapter query, without the chapter filter; chapter_id moves to column
		// 5, which shifts oid to 6 and content to 7. Errors return the partial list silently.
		list = new ArrayList<>();
		cursor = null;
		try {
			if (!StringUtil.isNotNull(bookId))
				return list;

			arg = new String[] { uid, bookId, "4" };
			sql = "select user_action_record.json_text, user_action_record.chapter_name, user_action_record.page_index, user_note.note_content,user_action_record.date"
					+ " ,user_action_record.chapter_id,user_action_record.oid,user_action_record.content from user_note left join user_action_record on user_action_record.oid=user_note.oid "
					+ "where user_action_record.user_id = ? and user_action_record.book_id = ?  and user_action_record.type = ? "
					+ " order by user_action_record.page_index , user_action_record.date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Do: do {
					sign = new Sign();
					sign.chapterId = cursor.getString(5);
					sign.chapterName = cursor.getString(1);
					sign.jsonText = cursor.getString(0);
					sign.date = cursor.getString(4);
					sign.noteContent = cursor.getString(3);
					sign.html_index = cursor.getString(2);
					sign.oid = cursor.getString(6);
					sign.type = 4;
					sign.content = cursor.getString(7);
					list.add(sign);

					if (!cursor.moveToNext())
						break Do;
				} while (true);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 根据uid和当前章节id查询当前章节下的划线
	public List<Sign> selectSignInCruChapter(String uid, String chapterid,
			String bookId) {
		List<Sign> list;
		Sign sign;
		String sql;
		String[] arg;
		Cursor cursor;
		boolean flag;

		// Fetches types 2 and 3 in one query; the type is read back from column 6 so callers can
		// tell the two apart. The rows are sorted by page_index, then newest date first.
		list = new ArrayList<>();
		cursor = null;
		try {
			if (!StringUtil.isNotNull(bookId))
				return list;

			arg = new String[] { uid, bookId, chapterid, "2", "3" };
			sql = "select json_text, chapter_name, page_index, content,date ,oid ,type from user_action_record "
					+ "where user_id = ? and book_id = ? and chapter_id = ? and (type = ? or type = ?) "
					+ "order by page_index , date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					sign = new Sign();
					sign.chapterId = chapterid;
					sign.chapterName = cursor.getString(1);
					sign.jsonText = cursor.getString(0);
					sign.date = cursor.getString(4);
					sign.content = cursor.getString(3);
					// splitContent is called right after content is assigned; it runs before
					// html_index, oid and type are set on this Sign.
					sign.splitContent();
					sign.html_index = cursor.getString(2);
					sign.oid = cursor.getString(5);
					sign.type = cursor.getInt(6);
					list.add(sign);

					flag = cursor.moveToNext();
				} while (flag);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 根据uid和书籍id查询书籍全部划线
	public List<Sign> selectSignInBook(String uid, String bookId) {
		List<Sign> list;
		Sign sign;
		String sql;
		String[] arg;
		Cursor cursor;

		// Same as the chapter version over the whole book; chapterId is read from column 5 instead
		// of being copied from an argument.
		list = new ArrayList<>();

		cursor = null;

		try {
			if (!StringUtil.isNotNull(bookId))
				return list;

			arg = new String[] { uid, bookId, "2", "3" };
			sql = "select json_text, chapter_name, page_index, content,date ,chapter_id ,oid ,type from user_action_record "
					+ "where user_id = ? and book_id = ? and (type = ? or type = ?) "
					+ "order by page_index , date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Do: do {
					sign = new Sign();
					sign.chapterId = cursor.getString(5);
					sign.chapterName = cursor.getString(1);
					sign.jsonText = cursor.getString(0);
					sign.date = cursor.getString(4);
					sign.content = cursor.getString(3);
					sign.splitContent();
					sign.html_index = cursor.getString(2);
					sign.oid = cursor.getString(6);
					sign.type = cursor.getInt(7);
					list.add(sign);

					if (!cursor.moveToNext())
						break Do;
				} while (true);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 根据uid和书籍id查询书籍全部波浪线
	public List<Sign> selectWavyLineInBook(String uid, String bookId) {
		List<Sign> list;
		Sign sign;
		String sql;
		String[] arg;
		Cursor cursor;
		boolean flag;

		// Same mapping as selectSignInBook, restricted to type 2.
		list = new ArrayList<>();
		cursor = null;
		try {
			if (!StringUtil.isNotNull(bookId))
				return list;

			arg = new String[] { uid, bookId, "2" };
			sql = "select json_text, chapter_name, page_index, content,date ,chapter_id ,oid ,type from user_action_record "
					+ "where user_id = ? and book_id = ? and type = ? "
					+ "order by page_index , date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					sign = new Sign();
					sign.chapterId = cursor.getString(5);
					sign.chapterName = cursor.getString(1);
					sign.jsonText = cursor.getString(0);
					sign.date = cursor.getString(4);
					sign.content = cursor.getString(3);
					sign.splitContent();
					sign.html_index = cursor.getString(2);
					sign.oid = cursor.getString(6);
					sign.type = cursor.getInt(7);
					list.add(sign);

					flag = cursor.moveToNext();
				} while (flag);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 根据uid和当前章节id查询当前章节下的波浪线
	public List<Sign> selectWavyLineInCruChapter(String uid, String chapterid,
			String bookId) {
		List<Sign> list;
		Sign sign;
		String sql;
		String[] arg;
		Cursor cursor;
		boolean flag;

		// Same mapping as selectSignInCruChapter, restricted to type 2; chapterId is copied from
		// the argument.
		list = new ArrayList<>();
		cursor = null;
		try {
			if (!StringUtil.isNotNull(bookId))
				return list;

			arg = new String[] { uid, bookId, chapterid, "2" };
			sql = "select json_text, chapter_name, page_index, content,date ,oid ,type from user_action_record "
					+ "where user_id = ? and book_id = ? and chapter_id = ? and type = ? "
					+ "order by page_index , date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					sign = new Sign();
					sign.chapterId = chapterid;
					sign.chapterName = cursor.getString(1);
					sign.jsonText = cursor.getString(0);
					sign.date = cursor.getString(4);
					sign.content = cursor.getString(3);
					sign.splitContent();
					sign.html_index = cursor.getString(2);
					sign.oid = cursor.getString(5);
					sign.type = cursor.getInt(6);
					list.add(sign);

					flag = cursor.moveToNext();
				} while (flag);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 根据uid和书籍id查询书籍全部高亮
	public List<Sign> selectHighlightInBook(String uid, String bookId) {
		List<Sign> list;
		Sign sign;
		String sql;
		String[] arg;
		Cursor cursor;
		boolean flag;

		// Same mapping as selectSignInBook, restricted to type 3.
		list = new ArrayList<>();
		cursor = null;
		try {
			if (!StringUtil.isNotNull(bookId))
				return list;

			arg = new String[] { uid, bookId, "3" };
			sql = "select json_text, chapter_name, page_index, content,date ,chapter_id ,oid ,type from user_action_record "
					+ "where user_id = ? and book_id = ? and type = ? "
					+ "order by page_index , date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					sign = new Sign();
					sign.chapterId = cursor.getString(5);
					sign.chapterName = cursor.getString(1);
					sign.jsonText = cursor.getString(0);
					sign.date = cursor.getString(4);
					sign.content = cursor.getString(3);
					sign.splitContent();
					sign.html_index = cursor.getString(2);
					sign.oid = cursor.getString(6);
					sign.type = cursor.getInt(7);
					list.add(sign);

					flag = cursor.moveToNext();
				} while (flag);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 根据uid和当前章节id查询当前章节下的高亮
	public List<Sign> selectHighlightInCruChapter(String uid,
			String chapterid, String bookId) {
		List<Sign> list;
		Sign sign;
		String sql;
		String[] arg;
		Cursor cursor;
		boolean flag;

		// Same mapping as selectSignInCruChapter, restricted to type 3.
		list = new ArrayList<>();
		cursor = null;
		try {
			if (!StringUtil.isNotNull(bookId))
				return list;

			arg = new String[] { uid, bookId, chapterid, "3" };
			sql = "select json_text, chapter_name, page_index, content,date ,oid ,type from user_action_record"
					+ " where user_id = ? and book_id = ? and chapter_id = ? and type = ? "
					+ "order by page_index , date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();
			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					sign = new Sign();
					sign.chapterId = chapterid;
					sign.chapterName = cursor.getString(1);
					sign.jsonText = cursor.getString(0);
					sign.date = cursor.getString(4);
					sign.content = cursor.getString(3);
					sign.splitContent();
					sign.html_index = cursor.getString(2);
					sign.oid = cursor.getString(5);
					sign.type = cursor.getInt(6);
					list.add(sign);

					flag = cursor.moveToNext();
				} while (flag);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 查询章节的宽度
	public Map<String, Integer> selectSectionWidths(String bookId, String textSize) {
		Map<String, Integer> map;
		int length;
		String sql;
		String[] arg;
		Cursor cursor;
		String result;
		JSONArray array;
		int i;

		// Reads the stored widths text for this book and text size; the cursor is closed before
		// any JSON parsing starts.
		map = new HashMap<>();
		length = 0;
		cursor = null;
		result = null;
		try {

			if (!StringUtil.isNotNull(bookId)
					|| !StringUtil.isNotNull(textSize))
				return map;

			arg = new String[] { bookId, textSize };
			sql = "select widths from book_pageInfo where book_id = ? and text_size = ?";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// Text [{"id":"s1","width":320},{"id":"s2","width":288}] gives {s1=320, s2=288}. A
		// repeated id keeps its last width, and a bad entry stops parsing but keeps the entries
		// already added.
		try {
			if (null != result) {
				array = new JSONArray(result);
				if (null != array)
					length = array.length();

				for (i = 0; i < length; i++)
					map.put(
							((JSONObject) array.get(i)).getString("id"),
							((JSONObject) array.get(i)).getInt("width"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return map;
	}

	// 设置章节的宽度
	public boolean saveSectionWidths(String bookId, String textSize,
			List<Section> mSection) {
		String sql;
		String[] arg;
		Cursor cursor;
		JSONArray array;
		JSONObject item;
		int i;

		// Stores widths at most once per book and text size. It returns true when the input is
		// rejected, a row already exists, the list is null or empty, the lookup fails, or the
		// insert is done.
		if (!StringUtil.isNotNull(bookId) || !StringUtil.isNotNull(textSize))
			return true;

		arg = new String[] { bookId, textSize };
		sql = "select book_id from book_pageInfo where book_id = ? and text_size = ?";
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		// 已保存过则不再保存
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();

		if (null == mSection || mSection.size() <= 0)
			return true;

		array = new JSONArray();
		item = new JSONObject();

		// The only false result comes from a width of zero or less, returned before any row is
		// written. For example, widths 300 then 0 leave the table unchanged, so a later call can
		// try again.
		for (i = 0; i < mSection.size(); i++) {
			try {
				if (mSection.get(i).width <= 0)
					return false;
				
				item = new JSONObject();
				item.put("id", mSection.get(i).id);
				item.put("width", mSection.get(i).width);
				array.put(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		arg = new String[] { bookId, textSize, array.toString() };
		sql = "insert into book_pageInfo (book_id ,text_size, widths) values (?,?,?)";
		// This insert sits outside any try, so a database error here is thrown to the caller.
		db.execSQL(sql, arg);
		return true;
	}
	
	// 插入记录
	public void insertPositionRecord(String uid, String bookId, int pageIndex, String pid, String progress) {
		Object[] objDelete;
		String sqlDelete;
		Object[] obj;
		String sql;
		
		try {
			// Keeps one position row per user and book by deleting the old row and then inserting;
			// pageIndex is stored as html_index.
			objDelete = new Object[] { uid, bookId };
			sqlDelete = "delete from read_position_record where user_id = ?"
					+ " and book_id = ? ";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();
			db.execSQL(sqlDelete, objDelete);
			
			sql = "insert into read_position_record (user_id,book_id,pid,html_index,progress) values (?,?,?,?,?)";
			obj = new Object[5];
			obj[0] = uid;
			obj[1] = bookId;
			obj[2] = pid;
			obj[3] = pageIndex;
			obj[4] = progress;
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取上次阅读记录
	public Map<String, Object> selectPositionRecord(String uid, String bookId) {
		Map<String, Object> map;
		String sql;
		String[] arg;
		Cursor cursor;

		map = new HashMap<>();
		// Returns an empty map when either argument is null or no row exists; otherwise
		// "html_index" maps to an Integer and "pid" to a String, and progress is not read.
		if (null == uid || null == bookId)
			return map;

		cursor = null;
		try {
			arg = new String[] { uid, bookId };
			sql = "select * from read_position_record where user_id = ? and book_id = ?";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				map.put("html_index", cursor.getInt(cursor.getColumnIndex("html_index")));
				map.put("pid", cursor.getString(cursor.getColumnIndex("pid")));
			}
		} catch (Exception e) {
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		return map;
	}
	
	// 插入书签
	public void insertBookMark(Bookmark bookmark){
		String sql;
		String[] arg;
		Cursor cursor;
		Object[] obj;
		
		cursor = null;
		try {
			// A bookmark counts as a duplicate when uid, book_id, pid (from getPidAndOffset) and
			// html_index (from getSectionIndex) all match.
			arg = new String[] { bookmark.getUid(), bookmark.getBookId(), bookmark.getPidAndOffset(), bookmark.getSectionIndex() + "" };
			sql = "select * from bookmark where uid = ?"
					+ " and book_id = ? and pid = ? and html_index = ?";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();
			
			// 如果已经存在该书签则直接结束
			cursor = db.rawQuery(sql, arg);
			// Returning here still runs the finally block, which closes the cursor.
			if(cursor.getCount() > 0 && cursor.moveToFirst())
				return;
			
			sql = "insert into bookmark (book_id,html_index,pid,content,date,uid,progress)"
					+ " values (?,?,?,?,?,?,?)";
			obj = new Object[7];
			obj[0] = bookmark.getBookId();
			obj[1] = bookmark.getSectionIndex();
			obj[2] = bookmark.getPidAndOffset();
			obj[3] = bookmark.getContent();
			obj[4] = bookmark.getDate();
			obj[5] = bookmark.getUid();
			obj[6] = bookmark.getProgressStr();
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	// 删除书签
	public void deleteBookMark(Bookmark bookmark) {
		String sql;
		String[] arg;

		try {
			// Uses the same four keys as the duplicate check in insertBookMark.
			arg = new String[] { bookmark.getUid(), bookmark.getBookId(), bookmark.getPidAndOffset(), bookmark.getSectionIndex() + "" };
			sql = "delete from bookmark where uid = ?"
					+ " and book_id = ? and pid = ? and html_index = ?";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();
			db.execSQL(sql, arg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//根据pid删除书签
	public boolean deleteBookMarkByPid(String uid, String bookId, int htmlIndex, String jsonText) {
		String[] arg;
		String sql;

		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();
			// All the deletes commit together, or, if any throws, endTransaction rolls them all
			// back.
			db.beginTransaction();

			// Each ';'-separated piece is used as one pid; for example, "a;b" deletes the
			// bookmarks with pid a and pid b on this page.
			String[] tempArray = jsonText.split(";");
			for (int i = 0; i < tempArray.length; i++) {
				arg = new String[] { uid, bookId, htmlIndex + "", tempArray[i] };
				sql = "delete from bookmark where uid = ? and book_id = ? and html_index = ? and pid = ?";
				db.execSQL(sql, arg);
			}
			db.setTransactionSuccessful();
			// The finally block still runs after this return and commits the transaction; after an
			// exception the method returns false instead.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
		}
		return false;
	}

	// 根据uid、bookId查询书签
	public List<Bookmark> selectBookmark(String uid, String bookId) {
		List<Bookmark> list;
		Bookmark bookmark;
		String sql;
		String[] arg;
		Cursor cursor;

		list = new ArrayList<>();
		cursor = null;
		try {
			// Reads every bookmark column by name, sorted by html_index, then newest date first;
			// an empty list means none were found or the query failed.
			arg = new String[] { uid, bookId };
			sql = "select * from bookmark where uid = ?"
					+ " and book_id = ?" + " order by html_index , date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Do: do {
					bookmark = new Bookmark();
					bookmark.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					bookmark.setSectionIndex(cursor.getInt(cursor.getColumnIndex("html_index")));
					bookmark.setPidAndOffset(cursor.getString(cursor.getColumnIndex("pid")));
					bookmark.setContent(cursor.getString(cursor.getColumnIndex("content")));
					bookmark.setDate(cursor.getString(cursor.getColumnIndex("date")));
					bookmark.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					bookmark.setProgressStr(cursor.getString(cursor.getColumnIndex("progress")));
					list.add(bookmark);

					if (!cursor.moveToNext())
						break Do;
				} while (true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	// 根据bookid htmlindex查询在本页的书签
	public List<String> selectBookmarkPids(String uid, String bookid, int html_index) {
		List<String> list;
		String sql;
		String[] arg;
		Cursor cursor;

		list = new ArrayList<>();
		cursor = null;
		try {
			// Returns only the pid strings on one page, newest date first.
			arg = new String[] { uid, bookid, html_index + "" };
			sql = "select pid from bookmark where uid = ?" + " and book_id = ?" + " and html_index = ?" + " order by date desc";
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					list.add(cursor.getString(0));

				} while (cursor.moveToNext());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 清除该用户该书籍的阅读信息
	public void deleteReadInfo(String uid, String bookId) {
		String sql;
		String[] arg;
		
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();
			
			// Bookmarks use the uid column, while the other two tables use user_id; the statements
			// run one by one without a transaction.
			arg = new String[] {uid, bookId};
			sql = "delete from bookmark where uid = ? and book_id = ?";
			db.execSQL(sql, arg);
			sql = "delete from user_action_record where user_id = ? and book_id = ?";
			db.execSQL(sql, arg);
			sql = "delete from read_position_record where user_id = ? and book_id = ?";
			db.execSQL(sql, arg);
			// This delete filters by book_id alone, so user_note rows for this book are removed
			// for every user.
			sql = "delete from user_note where book_id = ?";
			db.execSQL(sql, new Object[] { bookId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//根据书籍ID 和当前的章节ID 查找提问
	public ArrayList<Faq> selectfaq(String bookId, String chapterID) {
		// Returns null, not an empty list, when no question matches or the query fails; rows come
		// in submit_date order.
		ArrayList<Faq> faqs = null;
		String sql;
		String[] arg;
		Cursor cursor;
		
		sql = "select * from user_faq  where book_id=? and chapter_id=? order by submit_date";
		arg = new String[] { bookId, chapterID };
		cursor = null;
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				faqs = new ArrayList<>();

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
					// Section fields are read from the selection_id and selection_name columns.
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
			if (cursor != null)
				cursor.close();
		}
		return faqs;
	}
	//根据OID 查找提问
	public ArrayList<Faq> selectfaq(String oid) {
		ArrayList<Faq> faqs = null;
		String sql;
		String[] arg;
		Cursor cursor;
		
		// Uses the same row mapping as the chapter lookup, filtered by oid; it also returns null
		// when nothing matches.
		arg = new String[] {oid};
		sql = "select * from user_faq where oid = ? order by submit_date";
		cursor = null;
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();

			cursor = db.rawQuery(sql, arg);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				faqs = new ArrayList<>();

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
			if (cursor != null)
				cursor.close();
		}
		return faqs;
	}

	//插入笔记
	public void insertNote(Note note) {
		// Delegates to noteHelper, which works on the handle it was given at construction.
		noteHelper.insertNote(note);
	}
	
	// 更新记录里的pageIndex
	public void updataActionPageIndex(ReadAction readActionConfig) {
		Object[] arg;
		String sql;
		
		// A null readActionConfig throws here, before the try; the update changes page_index on
		// every row with this oid, whatever the user.
		arg = new Object[] {readActionConfig.htmlIndex, readActionConfig.oid};
		sql = "UPDATE user_action_record SET page_index = ? where oid = ?";
		try {
			if (!db.isOpen())
				db = DBHelper.getInstance().getDatabase();
			
			db.execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
