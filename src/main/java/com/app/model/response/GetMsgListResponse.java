/*
 * Holds a message list result: whether a greeting was already sent, kept as a string, the id of
 * the last message, and the message list. All three are set and read through plain accessors with
 * no checks.
 */
package com.app.model.response;

import com.app.model.Message;

import java.util.ArrayList;

public class GetMsgListResponse {

    //是否打过招呼
    private String hasSayHi;
    // 最后消息id
    private String lastMsgId;

    //消息列表
    private ArrayList<Message> listMsg;

    public String getHasSayHi() {
        return hasSayHi;
    }

    public void setHasSayHi(String hasSayHi) {
        this.hasSayHi = hasSayHi;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public ArrayList<Message> getListMsg() {
        return listMsg;
    }

    public void setListMsg(ArrayList<Message> listMsg) {
        this.listMsg = listMsg;
    }
}
