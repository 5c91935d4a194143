/*
 * Chat message model: the other member, text or audio content, type codes and an optional attached
 * Dating. Callers fill the fields through setters while building a message. clone gives a shallow
 * copy for reuse as a new message.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 聊天消息(表 Message, 主键 id; dating 以 JSON 存在 datingMsgJson)
 */
public class Message implements Serializable, Cloneable {

    private String id;
    // 对方id
    private String uid;
    private String content;
    // 1 文字/2 语音(收到), 3 文字/4 语音(发出), 5 漂流瓶
    private int msgType;
    private int sendType;
    private String createDate;
    // 1 本地显示的消息
    private int isLocationText;
    private String audioUrl;
    private long audioTime;
    private boolean audioUnread;
    /**
     * The Dating object and its JSON text are separate fields, and setting one does not update the
     * other.
     */
    private Dating dating;
    private String datingMsgJson;
    private String msgTail;

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public Dating getDating() {
        return dating;
    }

    public String getDatingMsgJson() {
        return datingMsgJson;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAudioTime(long audioTime) {
        this.audioTime = audioTime;
    }

    public void setAudioUnread(boolean audioUnread) {
        this.audioUnread = audioUnread;
    }

    public void setDating(Dating dating) {
        this.dating = dating;
    }

    public void setDatingMsgJson(String datingMsgJson) {
        this.datingMsgJson = datingMsgJson;
    }

    /**
     * Stored as an int: true becomes 1 and false becomes 0. No getter reads it back in this class.
     */
    public void setLocationText(boolean locationText) {
        this.isLocationText = locationText ? 1 : 0;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares the same Dating instance, and
     * changes made to it through one message show in the other. Because the class implements
     * Cloneable, super.clone does not throw here, and the covariant return spares callers a cast.
     */
    @Override
    public Message clone() throws CloneNotSupportedException {
        return (Message) super.clone();
    }
}
