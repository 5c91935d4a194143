package com.app.model.response;

/**
 * 登录
 */
public class LoginResponse {

    private int isSucceed;
    private String msg;
    private String sessionId;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionId() {
        return sessionId;
    }
}
