/*
 * Carries a new follow state, 0 or 1, in one int.
 */
package com.app.event;

/**
 * Description:关注状态改变(0/1)
 */
public class AttentionEvent {

    private int attention;

    public AttentionEvent(int attention) {
        this.attention = attention;
    }
}
