/*
 * Text-message body: recipient uid, content and a flag string; the four-argument constructor
 * delegates to the three-argument one and then sets type, which otherwise stays null.
 */
package com.app.model.request;

/**
 * 发送文字消息
 */
public class SendMsgRequest {

    private String uid;
    private String content;
    private String flag;
    // "1" 今夜聊友
    private String type;

    public SendMsgRequest(String uid, String content, String flag) {
        this.uid = uid;
        this.content = content;
        this.flag = flag;
    }

    public SendMsgRequest(String uid, String content, String flag, String type) {
        this(uid, content, flag);
        this.type = type;
    }
}
