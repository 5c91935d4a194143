/*
 * Immutable event carrying the unread private-message count, fixed at construction and read
 * through getMsgCount.
 */
package com.app.event;

/**
 * Description:未读私信数
 */
public class UpdateMsgCountEvent {

    private int msgCount;

    public UpdateMsgCountEvent(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
