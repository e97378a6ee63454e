/*
 * Holds one reader mark read from the database: a mark, wave, important or underline sign, or an
 * image, paper, question, ask or video entry, with type holding the matching CODE_OF value. The
 * Cursor constructor copies the stored columns, then splits jsonText into the start and end label
 * and offset of the marked range. Fields with no matching column, such as deleteOid or section_id,
 * stay null unless set directly.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.database.Cursor;

import com.obdera.lib.utils.StringUtil;

/**
 * 学员对阅读记录的标记
 */
public class ReadAction {
    public String pid;
    public String jsonText;
    public String sid;
    public String oid;
    public String date;
    public String noteContent;// for note
    public String book_id;
    public String chapter_name;
    public String chapter_id;
    public String user_id;
    public int htmlIndex;
    public String position;
    public String signContent;// for wave,imporant,line
    /**
     * Stays -1 until a cursor row or a caller sets it, so it matches none of the CODE_OF values.
     */
    public int type = -1;
    public String deleteOid;
    public String piece_name;
    public String piece_id;
    public String section_id;

    // startLabel:startOffSet;endLabel:endOffSet
    public String startLabel;
    public int startOffSet;
    public String endLabel;
    public int endOffSet;
    public static final int CODE_OF_MARK = 1;// 标记
    public static final int CODE_OF_WAVE = 2;// 波浪
    /**
     * The wave, important and line codes each have a style string paired with them.
     */
    public static final String STYLE_OF_RECORD_WAVE = "wave";
    public static final int CODE_OF_IMPORTANT = 3;// 重点
    public static final String STYLE_OF_RECORD_IMPORTANT = "important";
    public static final int CODE_OF_LINE = 4;// 下划线
    public static final String STYLE_OF_RECORD_LINE = "line";
    public static final int CODE_OF_IMG = 5;// 图片
    public static final int CODE_OF_PAPER = 6;// paper
    public static final int CODE_OF_QUESTION = 7;// question
    public static final int CODE_OF_ASK = 8;// ask
    public static final int CODE_OF_VIDEO = 9;// video

    public ReadAction() {
        super();
    }

    public ReadAction(Cursor c) {
        super();
        if (c != null) {
            pid = c.getString(c.getColumnIndex("pid"));
            jsonText = c.getString(c.getColumnIndex("jsonText"));
            sid = c.getString(c.getColumnIndex("sid"));
            oid = c.getString(c.getColumnIndex("oid"));
            date = c.getString(c.getColumnIndex("date"));
            chapter_name = c.getString(c.getColumnIndex("chapter_name"));
            chapter_id = c.getString(c.getColumnIndex("chapter_id"));
            user_id = c.getString(c.getColumnIndex("user_id"));
            book_id = c.getString(c.getColumnIndex("book_id"));
            // Column names differ from field names here: page_index fills htmlIndex and content
            // fills signContent.
            htmlIndex = c.getInt(c.getColumnIndex("page_index"));
            position = c.getString(c.getColumnIndex("position"));
            signContent = c.getString(c.getColumnIndex("content"));
            type = c.getInt(c.getColumnIndex("type"));
            piece_id = c.getString(c.getColumnIndex("piece_id"));
            piece_name = c.getString(c.getColumnIndex("piece_name"));

            // Example: "p3:5;p4:12" gives startLabel p3, startOffSet 5, endLabel p4 and endOffSet
            // 12. Text without both the ';' and ':' parts, or with non-numeric offsets, makes the
            // constructor throw.
            if (StringUtil.isNotNull(jsonText)) {
                String[] t = jsonText.split(";");
                String tt1[] = t[0].split(":");
                String tt2[] = t[1].split(":");
                startLabel = tt1[0];
                startOffSet = Integer.parseInt(tt1[1]);
                endLabel = tt2[0];
                endOffSet = Integer.parseInt(tt2[1]);
            }
        }
    }
}
