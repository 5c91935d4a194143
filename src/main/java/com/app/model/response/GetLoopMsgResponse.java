/*
 * Result of one poll: a type code picks the kind, and title, text, url, code, msgType and iconUrl
 * describe a notification. It can also carry a user, new message boxes, a new reply, a time and
 * box-id pair, and the encounter-entry flag, all read-only. The type values listed below are the
 * same ones ShowNotification checks on PushMsg.
 */
package com.app.model.response;

import com.app.model.MsgBox;
import com.app.model.NewReplyMsg;
import com.app.model.UserBase;
import java.util.ArrayList;

/**
 * 轮询结果
 */
public class GetLoopMsgResponse {

    // 2 看过我, 5 新信箱, 7 其他通知
    private int type;
    private String title;
    private String text;
    private String url;
    private int code;
    private int msgType;
    private String iconUrl;
    private UserBase userBase;
    private ArrayList<MsgBox> listMsgBox;
    private NewReplyMsg newReplyMsg;
    /**
     * This time and box-id pair has the same shape as the time and msgBoxId fields of
     * GetLoopMsgRequest.
     */
    private String lastTime;
    private String lastMsgBoxId;
    // "0" 普通, "1" 隐藏, "2" 显示偶遇入口
    private String ouyEnterFlag;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public ArrayList<MsgBox> getListMsgBox() {
        return listMsgBox;
    }

    public NewReplyMsg getNewReplyMsg() {
        return newReplyMsg;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getLastMsgBoxId() {
        return lastMsgBoxId;
    }

    public String getOuyEnterFlag() {
        return ouyEnterFlag;
    }
}
