/*
 * Immutable event whose single flag, fixed at construction, reports that an invitation was sent.
 */
package com.app.event;

/**
 * Description:发出了邀约
 */
public class DatingSendInviteButtonEvent {

    private boolean isChange;

    public DatingSendInviteButtonEvent(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean getIsChange() {
        return isChange;
    }
}
