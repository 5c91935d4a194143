/*
 * Push message obtained by polling: type and code values, display title and text, a URL and an
 * icon, plus optional payloads. The payloads are a user, one mailbox entry, a list of mailbox
 * entries, or a nearby reply. Every field has a setter, so callers build the message piece by
 * piece, and any payload never set stays null.
 */
package com.app.model;

import java.util.ArrayList;

/**
 * 轮询到的推送消息
 */
public class PushMsg {

    /**
     * type and msgType are separate int fields, each set on its own.
     */
    private int type;
    private String title;
    private String text;
    private String url;
    private int code;
    private int msgType;
    private String iconUrl;
    private UserBase userBase;
    private MsgBox msgBox;
    /**
     * setListMsgBox stores the caller's list reference without copying it, so later changes to
     * that list show here.
     */
    private ArrayList<MsgBox> listMsgBox;
    private NewReplyMsg newReplyMsg;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public MsgBox getMsgBox() {
        return msgBox;
    }

    public ArrayList<MsgBox> getListMsgBox() {
        return listMsgBox;
    }

    public NewReplyMsg getNewReplyMsg() {
        return newReplyMsg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public void setMsgBox(MsgBox msgBox) {
        this.msgBox = msgBox;
    }

    public void setListMsgBox(ArrayList<MsgBox> listMsgBox) {
        this.listMsgBox = listMsgBox;
    }

    public void setNewReplyMsg(NewReplyMsg newReplyMsg) {
        this.newReplyMsg = newReplyMsg;
    }
}
