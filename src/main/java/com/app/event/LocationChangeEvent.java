/*
 * Immutable event whose single flag, set at construction, tells listeners whether the region
 * changed.
 */
package com.app.event;

/**
 * Description:地区改变
 */
public class LocationChangeEvent {

    private boolean isChange;

    public LocationChangeEvent(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean isChange() {
        return isChange;
    }
}
