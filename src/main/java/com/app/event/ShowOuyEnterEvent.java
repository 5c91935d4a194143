/*
 * Event carrying one string flag; the three constants define the values "0", "1" and "2", but the
 * constructor and setter accept any string without checking it against them.
 */
package com.app.event;

/**
 * Description:显示/隐藏OUY入口
 */

public class ShowOuyEnterEvent {
    public static final String FLAG_COMMON = "0";//普通状态
    public static final String FLAG_CLOSE = "1";//隐藏入口
    public static final String FLAG_OPEN = "2";//显示OUY入口
    private String ouyEnterFlag;

    public ShowOuyEnterEvent(String ouyEnterFlag) {
        this.ouyEnterFlag = ouyEnterFlag;
    }

    public String getOuyEnterFlag() {
        return ouyEnterFlag;
    }

    public void setOuyEnterFlag(String ouyEnterFlag) {
        this.ouyEnterFlag = ouyEnterFlag;
    }

}
