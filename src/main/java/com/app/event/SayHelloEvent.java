package com.app.event;

/**
 * Description:向 userId(列表第 position 行)打过招呼
 */
public class SayHelloEvent {

    private boolean isSayHello;
    private String userId;
    private int position;

    public SayHelloEvent(boolean isSayHello, String userId, int position) {
        this.isSayHello = isSayHello;
        this.userId = userId;
        this.position = position;
    }

    public boolean isSayHello() {
        return isSayHello;
    }

    public String getUserId() {
        return userId;
    }

    public int getPosition() {
        return position;
    }
}
