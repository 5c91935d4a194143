/*
 * Immutable event whose single flag, fixed at construction, says whether the partner-preference
 * conditions changed.
 */
package com.app.event;

/**
 * Description:择偶条件改变
 */
public class ChangeMatcherEvent {

    private boolean isChange;

    public ChangeMatcherEvent(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean getIsChange() {
        return isChange;
    }
}
