/*
 * Request body holding only the uid to whom the self-introduction is sent.
 */
package com.app.model.request;

/**
 * 发送自我介绍
 */
public class ReplyCallRequest {

    private String uid;

    public ReplyCallRequest(String uid) {
        this.uid = uid;
    }
}
