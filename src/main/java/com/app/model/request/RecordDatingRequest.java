/*
 * Holds the parameters of a dating record request: the current user's id, a page number, a stat
 * type and a dating name. The constructor takes the uid from the application's current user rather
 * than from its arguments.
 */
package com.app.model.request;

import com.app.YYApplication;
import com.app.model.User;

public class RecordDatingRequest {

    //用户id
    private String uid;

    //页数
    private int page;

    //类型
    private int statType;

    //约会名称
    private String datingName;

    public RecordDatingRequest(int statType,int page,String datingName) {
         User currentUser = YYApplication.getInstance().getCurrentUser();
        // With no current user the uid stays null; setUid can fill it in later.
        if(currentUser != null)
            this.uid = String.valueOf(currentUser.getId());
        this.statType = statType;
        this.page = page;
        this.datingName=datingName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getStatType() {
        return statType;
    }

    public void setStatType(int statType) {
        this.statType = statType;
    }

    public String getDatingName() {
        return datingName;
    }

    public void setDatingName(String datingName) {
        this.datingName = datingName;
    }
}
