/*
 * Wraps a single UserBase as an event payload; the setter can replace it after construction, so
 * getUserBase returns whichever user was set last.
 */
package com.app.event;

import com.app.model.UserBase;

/**
 * Description:推荐用户事件
 */

public class EventRecommend {
    private UserBase userBase;

    public EventRecommend(UserBase userBase) {
        this.userBase = userBase;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }
}
