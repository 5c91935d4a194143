/*
 * One mailbox conversation: the other member's id and profile, the owner id, the last message text
 * or audio, the time, and several int status flags. Only some fields have setters; the rest come
 * from whatever fills the object from outside. itemType starts at 2 on every new instance.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 信箱: 与一个会员的会话(表 MsgBox, 主键 id; userBase 以 JSON 存在 userJson)
 */
public class MsgBox implements Serializable {

    private String id;
    // 对方id
    private String uid;
    // 所属用户id
    private String ownedUid;
    // 对方资料, 不是数据列
    private UserBase userBase;
    private String userJson;
    // "yyyy-MM-dd HH:mm"
    private String time;
    // 2 打招呼
    private int type;
    /**
     * These status flags are ints rather than booleans. Of them, only isRead, ouyFlag and
     * isShowMsgGuide have setters.
     */
    private int isRead;
    private int noHeadImg;
    private int diffProvinces;
    private int noConformAge;
    private int noVerifyIdentity;
    // 1 偶遇(今夜聊友)
    private int ouyFlag;
    private int isShowMsgGuide;
    // 最后一条文字
    private String msg;
    private String audioUrl;
    private long audioTime;
    // 2 可点击
    private int itemType = 2;

    public String getId() {
        return id;
    }

    public String getOwnedUid() {
        return ownedUid;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public String getUserJson() {
        return userJson;
    }

    public String getTime() {
        return time;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getNoConformAge() {
        return noConformAge;
    }

    public int getOuyFlag() {
        return ouyFlag;
    }

    public int getIsShowMsgGuide() {
        return isShowMsgGuide;
    }

    public String getMsg() {
        return msg;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public long getAudioTime() {
        return audioTime;
    }

    public int getItemType() {
        return itemType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Setting the profile object does not refresh userJson. The stored JSON form only changes
     * through setUserJson, so a caller that wants the profile kept must set both.
     */
    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }

    /**
     * The string is stored exactly as given; nothing here parses or checks it against the format
     * noted on the field.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setOuyFlag(int ouyFlag) {
        this.ouyFlag = ouyFlag;
    }

    public void setIsShowMsgGuide(int isShowMsgGuide) {
        this.isShowMsgGuide = isShowMsgGuide;
    }
}
