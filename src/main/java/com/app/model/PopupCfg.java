/*
 * Greeting popup settings: a daily maximum, the interval between popups, and a show flag. All
 * three are ints read through getters.
 */
package com.app.model;

/**
 * 打招呼弹窗配置
 */
public class PopupCfg {

    // 每天最多弹出次数
    private int maxSayHelloCount;
    // 弹出间隔
    private int showPopupInterval;
    /**
     * A show switch kept as an int, not a boolean.
     */
    private int isShowSayHelloDialog;

    public int getMaxSayHelloCount() {
        return maxSayHelloCount;
    }

    public int getShowPopupInterval() {
        return showPopupInterval;
    }

    public int getIsShowSayHelloDialog() {
        return isShowSayHelloDialog;
    }
}
