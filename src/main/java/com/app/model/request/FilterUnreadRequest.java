/*
 * Request body carrying a single int type that selects which unread messages to ignore.
 */
package com.app.model.request;

/**
 * 忽略未读消息
 */
public class FilterUnreadRequest {

    // 6 全部未读
    private int type;

    public FilterUnreadRequest(int type) {
        this.type = type;
    }
}
