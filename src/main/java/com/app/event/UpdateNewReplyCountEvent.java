/*
 * Immutable event carrying the count of new nearby replies, fixed at construction and read through
 * getMsgCount.
 */
package com.app.event;

/**
 * Description:附近新回复数
 */
public class UpdateNewReplyCountEvent {

    private int msgCount;

    public UpdateNewReplyCountEvent(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
