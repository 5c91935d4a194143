/*
 * Immutable event telling listeners that a greeting was sent to the member userId. The flag and
 * the id are fixed at construction and exposed through getters.
 */
package com.app.event;

/**
 * Description:向 userId 打过招呼
 */
public class SayHelloEvent {

    private boolean isSayHello;
    private String userId;

    public SayHelloEvent(boolean isSayHello, String userId, int position) {
        this.isSayHello = isSayHello;
        this.userId = userId;
    }

    public boolean isSayHello() {
        return isSayHello;
    }

    public String getUserId() {
        return userId;
    }
}
