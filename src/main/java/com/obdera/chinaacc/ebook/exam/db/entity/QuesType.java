/*
 * Plain serializable holder for a question type record. Every field is a String with a matching
 * getter and setter, and no method checks, converts or derives anything.
 */
package com.obdera.chinaacc.ebook.exam.db.entity;

import java.io.Serializable;

public class QuesType implements Serializable {

    /**
     * Set explicitly so Java serialization checks this value instead of one computed from the
     * class layout. Adding a field later keeps older serialized objects readable, while changing
     * this number makes them fail to load.
     */
    private static final long serialVersionUID = 3055548537119103562L;
    /**
     * Held as a String, whereas Question stores its quesTypeID as an int, so matching the two
     * needs a conversion.
     */
    private String quesTypeID;
    private String createTime;
    private String paperTypeName;
    private String quesViewType;
    private String status;
    private String description;
    private String sequence;
    private String viewTypeName;
    private String creator;

    public String getQuesTypeID() {
        return quesTypeID;
    }

    public void setQuesTypeID(String quesTypeID) {
        this.quesTypeID = quesTypeID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPaperTypeName() {
        return paperTypeName;
    }

    public void setPaperTypeName(String paperTypeName) {
        this.paperTypeName = paperTypeName;
    }

    public String getQuesViewType() {
        return quesViewType;
    }

    public void setQuesViewType(String quesViewType) {
        this.quesViewType = quesViewType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getViewTypeName() {
        return viewTypeName;
    }

    public void setViewTypeName(String viewTypeName) {
        this.viewTypeName = viewTypeName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }
}
