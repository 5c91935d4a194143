/*
 * Relationship state with one chat partner: button type, remaining letter count, whether to show
 * Q&A, and the partner's reply mode, plus content, button text and a pay URL, all exposed as
 * read-only ints and strings.
 */
package com.app.model.response;

public class CheckUserRelationshipResponse {

    private int userInfoBtnType;
    // 剩余可写信数, -1 没有
    private int writeCardCount;
    private int isShowQa;
    // 0-6 回复方式
    private int replyType;
    private String content;
    private String btnText;
    private String payUrl;

    public int getUserInfoBtnType() {
        return userInfoBtnType;
    }

    public int getWriteCardCount() {
        return writeCardCount;
    }

    public int getIsShowQa() {
        return isShowQa;
    }

    public int getReplyType() {
        return replyType;
    }

    public String getContent() {
        return content;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getPayUrl() {
        return payUrl;
    }
}
