/*
 * Immutable event whose single flag, set at construction, says whether my profile or photos
 * changed.
 */
package com.app.event;

/**
 * Description:我的资料/照片改变
 */
public class ChangeInfoEvent {

    private boolean isChange;

    public ChangeInfoEvent(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean getIsChange() {
        return isChange;
    }
}
