/*
 * Immutable event whose single flag, fixed at construction, says the date filter conditions
 * changed.
 */
package com.app.event;

/**
 * Description:约会筛选条件改变
 */
public class ScreenDatingEvent {

    private boolean isChange;

    public ScreenDatingEvent(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean isChange() {
        return isChange;
    }
}
