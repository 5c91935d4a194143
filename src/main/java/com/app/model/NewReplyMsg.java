/*
 * Nearby new-reply row holding the other member's id and profile, a new-message flag and a time.
 * As in MsgBox, the profile object and its JSON string are separate fields, each set on its own.
 */
package com.app.model;

/**
 * 附近的新回复(表 NewReplyMsg, 主键 id)
 */
public class NewReplyMsg {

    private String id;
    private String uid;
    private UserBase userBase;
    private String userJson;
    private int isNewMsg;
    private String time;

    public String getId() {
        return id;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public String getUserJson() {
        return userJson;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }
}
