package com.app.event;

/**
 * Description:地区改变
 */
public class LocationChangeEvent {

    private boolean isChage;

    public LocationChangeEvent(boolean isChage) {
        this.isChage = isChage;
    }

    public boolean isChage() {
        return isChage;
    }
}
