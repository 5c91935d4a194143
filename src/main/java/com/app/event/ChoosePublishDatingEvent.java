/*
 * Event holding one flag, set at construction, saying a date was published.
 */
package com.app.event;

/**
 * Description:发布了约会
 */
public class ChoosePublishDatingEvent {

    private boolean isPublish;

    public ChoosePublishDatingEvent(boolean isPublish) {
        this.isPublish = isPublish;
    }
}
