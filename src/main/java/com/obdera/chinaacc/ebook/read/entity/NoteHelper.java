/*
 * Reads and writes reader notes in the user_note table, turning each result row into a Note. Every
 * query and the insert first reopen the shared database from DBHelper if the held handle is
 * closed, and only then run their SQL. getList walks the cursor, builds the list and closes the
 * cursor. The select methods return null both when the query throws and when no row matches, so
 * callers must check for null rather than for an empty list.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;

public class NoteHelper {
    /**
     * Handle used by every method; it is replaced with DBHelper's database whenever it is found
     * closed, so a database passed to the constructor may be swapped out later.
     */
    private SQLiteDatabase db;

    public NoteHelper() {
        db = DBHelper.getInstance().getDatabase();
    }

    public NoteHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 获得指定oid的所有笔记
     */
    public ArrayList<Note> selectNodesByOid(String oid) {
        ArrayList<Note> list = null;
        // The oid is passed as a bound argument rather than joined into the SQL text, and rows are
        // sorted by submit_date.
        String sql = "select * from user_note where oid=? order by submit_date";
        String[] arg = new String[1];
        arg[0] = oid;
        Cursor c = null;
        boolean isdbReady = false;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            c = db.rawQuery(sql, arg);
        } catch (Exception e) {
            e.printStackTrace();
            if (isdbReady)
                c.close();
            return list;
        }
        list = getList(c);
        return list;
    }

    /**
     * 获得指定书的笔记
     */
    public ArrayList<Note> selectNodesByBookId(String book_id) {
        ArrayList<Note> list = null;
        String sql = "select * from user_note where book_id=? order by submit_date";
        String[] arg = new String[1];
        arg[0] = book_id;
        Cursor c = null;
        boolean isdbReady = false;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            c = db.rawQuery(sql, arg);
        } catch (Exception e) {
            e.printStackTrace();
            if (isdbReady)
                c.close();
            return list;
        }
        list = getList(c);
        return list;
    }

    /**
     * 获得指定章节的笔记
     */
    public ArrayList<Note> selectNodesByChapterId(String chapter_id) {
        ArrayList<Note> list = null;
        String sql = "select * from user_note where chapter_id=? order by submit_date";
        String[] arg = new String[1];
        arg[0] = chapter_id;
        boolean isdbReady = false;
        Cursor c = null;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            c = db.rawQuery(sql, arg);
        } catch (Exception e) {
            e.printStackTrace();
            if (isdbReady)
                c.close();
            return list;
        }
        list = getList(c);
        return list;
    }

    /**
     * 获得所有的笔记
     */
    public ArrayList<Note> selectNodesByAll() {
        ArrayList<Note> list = null;
        // No filter and no ORDER BY, so rows come back in whatever order SQLite returns them.
        String sql = "select * from user_note";
        Cursor c = null;
        boolean isdbReady = false;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            c = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (isdbReady)
                c.close();
            return list;
        }
        list = getList(c);
        return list;
    }

    /**
     * Returns null when the cursor has no rows; otherwise it builds one Note per row, from first
     * to last. It closes the cursor in both cases, so callers must not use the cursor afterwards.
     */
    private ArrayList<Note> getList(Cursor c) {
        ArrayList<Note> list = null;
        if (c.getCount() > 0 && c.moveToFirst()) {
            list = new ArrayList<Note>();
            do {
                Note temp = new Note(c);
                list.add(temp);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    /**
     * Returns false when SQLiteDatabase.insert reports -1, which it does when the row could not be
     * inserted.
     */
    public boolean insertNote(Note note) {
        boolean isOk = true;
        try {
            if (!db.isOpen()) {
                db = DBHelper.getInstance().getDatabase();
            }
            long i = db.insert("user_note", null, note.getContentValues());
            if (i == -1) {
                isOk = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }
}
