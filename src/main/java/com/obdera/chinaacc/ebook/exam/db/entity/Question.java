/*
 * Mutable data holder for one exam question. It holds the question's text, answer, analysis,
 * option list, score and type, the user's answer, and the ebook, chapter, section and paper IDs it
 * belongs to. Accessors only store and return values; nothing is computed, checked or copied.
 * Unlike QuesType, it does not implement Serializable.
 */
package com.obdera.chinaacc.ebook.exam.db.entity;

import java.util.List;

public class Question {

    private String answer;
    private String content;
    /**
     * Capitalized field name, reached through getId and setId.
     */
    private String Id;
    private String analysis;
    /**
     * setOptions stores the caller's list reference and getOptions hands back that same list, so
     * edits made through either side show up in the other.
     */
    private List<QuestionOption> Options;
    /**
     * paperId, sectionid, ebookid and chapterid use mixed casing, and their accessors follow it
     * (getPaperId, getSectionid, getEbookid, getChapterid).
     */
    private String paperId;
    private String uid;
    /**
     * Starts as the four-letter text "null", not a null reference, so a new Question reports a
     * non-empty user answer and checks for null or empty will not treat it as unanswered. Calling
     * setUserAnswer(null) does store a real null.
     */
    private String userAnswer = "null";
    private String sequence;
    private String sectionid;
    private String ebookid;
    private String chapterid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getSectionid() {
        return sectionid;
    }

    public void setSectionid(String sectionid) {
        this.sectionid = sectionid;
    }

    public String getEbookid() {
        return ebookid;
    }

    public void setEbookid(String ebookid) {
        this.ebookid = ebookid;
    }

    public String getChapterid() {
        return chapterid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    /**
     * An int here, while QuesType keeps quesTypeID as a String; a Question whose type is never set
     * reads as 0.
     */
    private int quesTypeID;
    private String quesViewType;

    private String limitMinute;
    private String optNum;
    /**
     * Primitive float, so an unset score reads as 0.0 rather than null.
     */
    private float score;
    private String createTime;
    private String parentID;
    private String creator;
    private String status;
    private String modifyStatus;
    private String lecture;
    private String splitScore;


    public String getLecture() {
        return lecture;
    }

    public void setLecture(String lecture) {
        this.lecture = lecture;
    }

    public String getSplitScore() {
        return splitScore;
    }

    public void setSplitScore(String splitScore) {
        this.splitScore = splitScore;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModifyStatus() {
        return modifyStatus;
    }

    public void setModifyStatus(String modifyStatus) {
        this.modifyStatus = modifyStatus;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }


    public int getQuesTypeID() {
        return quesTypeID;
    }

    public void setQuesTypeID(int quesTypeID) {
        this.quesTypeID = quesTypeID;
    }

    public String getQuesViewType() {
        return quesViewType;
    }

    public void setQuesViewType(String quesViewType) {
        this.quesViewType = quesViewType;
    }

    public String getLimitMinute() {
        return limitMinute;
    }

    public void setLimitMinute(String limitMinute) {
        this.limitMinute = limitMinute;
    }

    public String getOptNum() {
        return optNum;
    }

    public void setOptNum(String optNum) {
        this.optNum = optNum;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAnswer() {
        return answer;
    }

    public String getContent() {
        return content;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getId() {
        return Id;
    }

    public List<QuestionOption> getOptions() {
        return Options;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public void setOptions(List<QuestionOption> options) {
        this.Options = options;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
