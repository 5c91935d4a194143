/*
 * Event payload holding one int, set through the constructor or the setter.
 */
package com.app.event;

/**
 * Description:刷新消息箱事件
 */

public class RefreshMsgBoxEvent {

    private int restartFastPublishRunable;

    public RefreshMsgBoxEvent(int restartFastPublishRunable) {
        this.restartFastPublishRunable = restartFastPublishRunable;
    }

    /**
     * Leaves the field at Java's default of 0, so a receiver cannot tell this from passing 0
     * explicitly.
     */
    public RefreshMsgBoxEvent() {
    }

    public int getRestartFastPublishRunable() {
        return restartFastPublishRunable;
    }

    public void setRestartFastPublishRunable(int restartFastPublishRunable) {
        this.restartFastPublishRunable = restartFastPublishRunable;
    }
}
