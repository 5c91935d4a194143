/*
 * Self-introduction send result: a success flag, message, content text and a msgCode naming a
 * follow-up action.
 */
package com.app.model.response;

public class ReplyCallResponse {

    private int isSucceed;
    private String msg;
    private String content;
    // 1 录语音, 2 传头像
    private int msgCode;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public String getContent() {
        return content;
    }

    public int getMsgCode() {
        return msgCode;
    }
}
