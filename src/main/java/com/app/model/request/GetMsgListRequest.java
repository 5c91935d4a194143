/*
 * Names the chat partner by uid and the message id after which messages are wanted.
 */
package com.app.model.request;

/**
 * 聊天消息(lastMsgId 之后的)
 */
public class GetMsgListRequest {

    private String uid;
    private String lastMsgId;

    public GetMsgListRequest(String uid, String lastMsgId) {
        this.uid = uid;
        this.lastMsgId = lastMsgId;
    }
}
