/*
 * Result of asking for photos: a success flag, message text and an errType code.
 */
package com.app.model.response;

public class AskForPhotosResponse {

    private int isSucceed;
    private String msg;
    // 1 我没有通过审核的头像
    private int errType;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public int getErrType() {
        return errType;
    }
}
