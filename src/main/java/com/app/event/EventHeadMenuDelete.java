/*
 * Event naming, by its int type, which kind of header menu entry to delete.
 */
package com.app.event;

/**
 * Description:删除某类型的头部菜单
 */
public class EventHeadMenuDelete {

    private int type;

    public EventHeadMenuDelete(int type) {
        this.type = type;
    }
}
