/*
 * Immutable event whose constructor-set flag reports that a date response or date request has gone
 * out.
 */
package com.app.event;

/**
 * Description:应约/约TA 已发出
 */
public class DatingTaButtonEvent {

    private boolean isChange;

    public DatingTaButtonEvent(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean getIsChange() {
        return isChange;
    }
}
