/*
 * Member profile request: the uid, how the profile was opened, and which list it came from.
 */
package com.app.model.request;

/**
 * 会员资料
 */
public class UserInfoRequest {

    private String uid;
    // 0 打开, 1 下一个
    private int type;
    // 0, 1 缘分, 2 约会
    private int from;

    public UserInfoRequest(String uid, int type, int from) {
        this.uid = uid;
        this.type = type;
        this.from = from;
    }
}
