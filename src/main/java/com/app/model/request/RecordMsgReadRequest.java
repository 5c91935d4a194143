/*
 * Request body holding only the uid whose messages are marked read.
 */
package com.app.model.request;

/**
 * 与对方的消息已读
 */
public class RecordMsgReadRequest {

    private String uid;

    public RecordMsgReadRequest(String uid) {
        this.uid = uid;
    }
}
