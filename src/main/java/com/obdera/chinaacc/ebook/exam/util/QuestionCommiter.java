/*
 * Records that the user has worked on questions by passing one stored ID, or an array of question
 * IDs, to an ExamRecordService built for the given uid and ebook. Callers set recordType and the
 * matching ID field, then call recordDoQuestion. Only the field that belongs to the current type
 * is read; the others are ignored.
 */
package com.obdera.chinaacc.ebook.exam.util;

import com.obdera.chinaacc.ebook.exam.db.ExamRecordService;
import com.obdera.frame.log.Logger;

/**
 * 记录做题类型
 *
 */
public class QuestionCommiter {
    private static final String TAG = "QuestionCommiter";
    private ExamRecordService service;

    public QuestionCommiter(String uid, String ebookID) {
        service = new ExamRecordService(uid, ebookID);
    }

    /**
     * Values matched by recordDoQuestion's switch; each selects one ExamRecordService insert
     * method and the single field it reads.
     */
    public final static int COMMIT_TYPE_CHAPTER = 1;
    public final static int COMMIT_TYPE_SECTION = 2;
    public final static int COMMIT_TYPE_PAPER = 3;
    public final static int COMMIT_TYPE_QUESTION = 4;

    /**
     * Starts at 0, which matches no COMMIT_TYPE constant, so recordDoQuestion writes and logs
     * nothing until setRecordType is called.
     */
    private int recordType = 0;

    private String chapterID;
    private String sectionID;
    private String paperID;
    private String questionIDs[];

    /**
     * Inserts exactly one record per call, chosen by recordType; an unknown type falls to the
     * default branch and does nothing.
     */
    public void recordDoQuestion() {
        switch (recordType) {
        case COMMIT_TYPE_CHAPTER:
            service.insertRecordByChapterID(chapterID);
            Logger.i(TAG, "-----------记录chpaterID做题------------");
            break;
        case COMMIT_TYPE_PAPER:
            service.insertRecordByPaperID(paperID);
            Logger.i(TAG, "-----------记录paperID做题------------");
            break;
        case COMMIT_TYPE_SECTION:
            service.insertRecordBySectionID(sectionID);
            Logger.i(TAG, "-----------记录sectionID做题------------");
            break;
        case COMMIT_TYPE_QUESTION:
            service.insertRecordByQuestionID(questionIDs);
            Logger.i(TAG, "-----------记录questionIDs做题------------");
            break;
        default:
            break;
        }
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getSectionID() {
        return sectionID;
    }

    public void setSectionID(String sectionID) {
        this.sectionID = sectionID;
    }

    public String getPaperID() {
        return paperID;
    }

    public void setPaperID(String paperID) {
        this.paperID = paperID;
    }

    public String[] getQuestionIDs() {
        return questionIDs;
    }

    public void setQuestionIDs(String[] questionIDs) {
        this.questionIDs = questionIDs;
    }

}
