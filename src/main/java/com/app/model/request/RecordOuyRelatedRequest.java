/*
 * Holds a stat type and an action for a record request; the uid is not set by the constructor and
 * stays null until setUid is called.
 */
package com.app.model.request;

public class RecordOuyRelatedRequest {

    private String uid;

    private int statType;

    private int action;

    /**
     * Argument order is statType first, then action.
     */
    public RecordOuyRelatedRequest(int statType,int action) {
        this.statType = statType;
        this.action=action;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setStatType(int statType) {
        this.statType = statType;
    }

    public int getStatType() {
        return statType;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
