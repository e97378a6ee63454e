/*
 * Holds one reader note as a row of the user_note table. The Cursor constructor copies every
 * column of a query row into the fields, and getContentValues turns the fields back into column
 * values for an insert. Both sides use the same column names, except that _id is only read from a
 * cursor and never written back. The remaining methods are plain accessors for the string fields.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 笔记实体
 */
public class Note {
    /**
     * Row id read from the _id column; it has no setter and is not put into getContentValues, so a
     * Note built with the empty constructor keeps 0 here.
     */
    private int _id;
    private String note_id = "";
    private String submit_date = "";
    private String note_content = "";
    private String book_id = "";
    private String book_name = "";
    private String chapter_id = "";
    /**
     * Unlike the other string fields, chapter_name has no empty-string default, so it stays null
     * until it is set or read from a cursor.
     */
    private String chapter_name;
    private String selection_id = "";
    private String selection_name = "";
    private String oid = "";// 笔记的标识ID

    public Note() {

    }

    /**
     * Reads each field by column name from the cursor's current row, so the caller must already
     * have moved the cursor onto a row; a null cursor leaves every default in place.
     */
    public Note(Cursor c) {
        if (c != null) {

            this._id = c.getInt(c.getColumnIndex("_id"));/** (Int) 对应表的_id */
            this.note_id = c.getString(c.getColumnIndex("note_id"));
            this.submit_date = c.getString(c.getColumnIndex("submit_date"));
            this.note_content = c.getString(c.getColumnIndex("note_content"));
            this.book_id = c.getString(c.getColumnIndex("book_id"));
            this.book_name = c.getString(c.getColumnIndex("book_name"));
            this.chapter_id = c.getString(c.getColumnIndex("chapter_id"));
            this.chapter_name = c.getString(c.getColumnIndex("chapter_name"));
            this.selection_id = c.getString(c.getColumnIndex("selection_id"));
            this.selection_name = c
                    .getString(c.getColumnIndex("selection_name"));
            this.oid = c.getString(c.getColumnIndex("oid"));
        }
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    /**
     * Builds the values for an insert into user_note, with one entry per string field under the
     * same column names the Cursor constructor reads.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("note_id", this.note_id);
        values.put("submit_date", this.submit_date);
        values.put("note_content", this.note_content);
        values.put("book_id", this.book_id);
        values.put("book_name", this.book_name);
        values.put("chapter_id", this.chapter_id);
        values.put("chapter_name", this.chapter_name);
        values.put("selection_id", this.selection_id);
        values.put("selection_name", this.selection_name);
        values.put("oid", this.oid);
        return values;
    }

    public int get_id() {
        return _id;
    }

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getSubmit_date() {
        return submit_date;
    }

    public void setSubmit_date(String submit_date) {
        this.submit_date = submit_date;
    }

    public String getNote_content() {
        return note_content;
    }

    public void setNote_content(String note_content) {
        this.note_content = note_content;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getSelection_id() {
        return selection_id;
    }

    public void setSelection_id(String selection_id) {
        this.selection_id = selection_id;
    }

    public String getSelection_name() {
        return selection_name;
    }

    public void setSelection_name(String selection_name) {
        this.selection_name = selection_name;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

}
