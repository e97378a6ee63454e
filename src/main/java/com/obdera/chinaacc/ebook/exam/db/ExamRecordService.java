/*
 * Records which chapters, sections, papers and questions have an entry in the qz_question_record
 * table for one user and ebook, reports whether such entries exist, and deletes every entry for a
 * user. Each instance is bound to one uid and ebookID when it is built. Each insert or lookup adds
 * those two as filters beside the single ID column it targets, and an empty uid is stored and
 * matched as "0". All methods share one SQLiteDatabase handle and fetch it again from DBHelper if
 * it has been closed. They also catch exceptions and only print them, so callers get no error
 * signal.
 */
package com.obdera.chinaacc.ebook.exam.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdera.frame.db.DBHelper;

import java.util.List;

/**
 * Table : qz_question_record
 */
public class ExamRecordService {

    /**
     * Shared by all methods; a method that finds it closed replaces it in place, so later calls
     * reuse the new handle.
     */
    private SQLiteDatabase db;
    /**
     * Scope for inserts and lookups; it may be null or empty, which the methods turn into "0"
     * before binding. deleteRecordByUid ignores this field and uses its own argument instead.
     */
    private String uid;
    private String ebookID;

    public ExamRecordService(String uid, String ebookID) {
        this.uid = uid;
        this.ebookID = ebookID;
        this.db = DBHelper.getInstance().getDatabase();
    }

    /**
     * Upserts a chapter entry: it tries an update matching chapterID, uid and ebookID, and inserts
     * only if no row was affected. Example: the first call with "c1" and an empty uid updates 0
     * rows and inserts (ebookID, "c1", "0"); a second identical call updates that row, so no
     * second row is added. The section, paper and question variants below follow the same steps on
     * their own column.
     */
    public void insertRecordByChapterID(String ChapterID) {
        try {
            String tableName = "qz_question_record";
            // 0表示没登录
            String whereClause = "chapterID=? and uid=? and ebookID=?";
            String[] whereArgs = new String[]{ChapterID, TextUtils.isEmpty(uid) ? "0" : uid, ebookID};
            ContentValues values = new ContentValues();
            values.put("ebookID", ebookID);
            values.put("chapterID", ChapterID);
            values.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
            // Checked before each query because the handle is cached from construction and may
            // have been closed elsewhere.
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int i = db.update(tableName, values, whereClause, whereArgs);
            // update returns the number of matched rows, and 0 means no entry exists yet for this
            // scope. The update writes back the same values it matched on, so an existing row
            // keeps its content.
            if (i <= 0)
                db.insert(tableName, null, values);
        } catch (Exception e) {
            // The error is only printed, so the caller cannot tell whether the entry was written.
            e.printStackTrace();
        }
    }

    public void insertRecordBySectionID(String sectionID) {
        try {
            String tableName = "qz_question_record";
            // 0表示没登录
            String whereClause = "sectionID=? and uid=? and ebookID=?";
            String[] whereArgs = new String[]{sectionID, TextUtils.isEmpty(uid) ? "0" : uid, ebookID};
            ContentValues values = new ContentValues();
            values.put("ebookID", ebookID);
            values.put("sectionID", sectionID);
            values.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int i = db.update(tableName, values, whereClause, whereArgs);
            if (i <= 0)
                db.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertRecordByPaperID(String paperID) {
        try {
            String tableName = "qz_question_record";
            // 0表示没登录
            String whereClause = "paperID=? and uid=? and ebookID=?";
            String[] whereArgs = new String[]{paperID, TextUtils.isEmpty(uid) ? "0" : uid, ebookID};
            ContentValues values = new ContentValues();
            values.put("ebookID", ebookID);
            values.put("paperID", paperID);
            values.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int i = db.update(tableName, values, whereClause, whereArgs);
            if (i <= 0)
                db.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertRecordByQuestionID(String questionID) {
        try {
            String tableName = "qz_question_record";
            // 0表示没登录
            String whereClause = "questionID=? and uid=? and ebookID=?";
            String[] whereArgs = new String[]{questionID, TextUtils.isEmpty(uid) ? "0" : uid, ebookID};
            ContentValues values = new ContentValues();
            values.put("ebookID", ebookID);
            values.put("questionID", questionID);
            values.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            int i = db.update(tableName, values, whereClause, whereArgs);
            if (i <= 0)
                db.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each ID through the single-ID upsert, one update/insert pair per element with no
     * shared transaction. A null or empty list returns before the database is touched.
     */
    public void insertRecordByQuestionID(List<String> questionIDs) {
        if (questionIDs == null || questionIDs.isEmpty()) {
            return;
        }
        int size = questionIDs.size();
        for (int i = 0; i < size; i++) {
            insertRecordByQuestionID(questionIDs.get(i));
        }
    }

    /**
     * Array form of the list overload, with the same per-element steps and the same early return
     * on null or empty input.
     */
    public void insertRecordByQuestionID(String[] questionIDs) {
        if (questionIDs == null || questionIDs.length == 0) {
            return;
        }
        int size = questionIDs.length;
        for (int i = 0; i < size; i++) {
            insertRecordByQuestionID(questionIDs[i]);
        }
    }

    /**
     * Returns true when at least one row matches chapterID, the current uid (or "0") and ebookID;
     * only the first cursor row is looked at. If the query throws, false is returned, so a failure
     * reads the same as no record.
     */
    public boolean isExistRecordByChapterID(String chapterID) {
        boolean isExist = false;
        Cursor cursor = null;
        String sql = "select _id from qz_question_record where chapterID=? and uid=? and ebookID=?";
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql,
                    new String[]{chapterID, TextUtils.isEmpty(uid) ? "0" : uid, ebookID});
        } catch (Exception e) {
            e.printStackTrace();
            return isExist;
        }
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    public boolean isExistRecordBySectionID(String sectionID) {
        boolean isExist = false;
        Cursor cursor = null;
        String sql = "select _id from qz_question_record where sectionID=? and uid=? and ebookID=?";
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql,
                    new String[]{sectionID, TextUtils.isEmpty(uid) ? "0" : uid, ebookID});
        } catch (Exception e) {
            e.printStackTrace();
            return isExist;
        }
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    public boolean isExistRecordByPaperID(String paperID) {
        boolean isExist = false;
        Cursor cursor = null;
        String sql = "select _id from qz_question_record where paperID=? and uid=? and ebookID=?";
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql,
                    new String[]{paperID, TextUtils.isEmpty(uid) ? "0" : uid, ebookID});
        } catch (Exception e) {
            e.printStackTrace();
            return isExist;
        }
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    public boolean isExistRecordByQuestionID(String questionID) {
        boolean isExist = false;
        Cursor cursor = null;
        String sql = "select _id from qz_question_record where questionID=? and uid=? and ebookID=?";
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            cursor = db.rawQuery(sql,
                    new String[]{questionID, TextUtils.isEmpty(uid) ? "0" : uid, ebookID});
        } catch (Exception e) {
            e.printStackTrace();
            return isExist;
        }
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    /**
     * True if any of the given question IDs has a record, stopping at the first hit. Example: for
     * {"q1","q2"} with only q2 recorded, q1 gives false, q2 gives true and the loop breaks. Null
     * or empty input returns false without a query.
     */
    public boolean isExistRecordByQuestionID(String[] questionIDs) {
        boolean isExist = false;
        if (questionIDs == null || questionIDs.length == 0) {
            return isExist;
        }
        int size = questionIDs.length;
        for (int i = 0; i < size; i++) {
            if (isExistRecordByQuestionID(questionIDs[i])) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Deletes every row whose uid equals the argument (null or empty becomes "0"), across all
     * ebooks and ID columns. The instance's own uid and ebookID play no part.
     */
    public void deleteRecordByUid(String uid) {
        Object[] bindArgs = new Object[]{TextUtils.isEmpty(uid) ? "0" : uid};
        String sql = "delete from qz_question_record where " + "uid  = ? ";
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
