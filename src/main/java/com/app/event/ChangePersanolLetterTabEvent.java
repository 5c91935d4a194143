/*
 * Immutable event asking the mailbox to switch to page tabId. Both the changed flag and tabId are
 * fixed at construction and only read back through getters.
 */
package com.app.event;

/**
 * Description:信箱切换到 tabId 页
 */
public class ChangePersanolLetterTabEvent {

    private boolean changed;
    private int tabId;

    public ChangePersanolLetterTabEvent(boolean changed, int tabId) {
        this.changed = changed;
        this.tabId = tabId;
    }

    public boolean isChanged() {
        return changed;
    }

    public int getTabId() {
        return tabId;
    }
}
