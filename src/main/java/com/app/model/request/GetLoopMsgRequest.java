/*
 * Polling request: foreground/background mode, a message-box id and a time string, all fixed at
 * construction.
 */
package com.app.model.request;

/**
 * 轮询新消息
 */
public class GetLoopMsgRequest {

    // 1 前台, 2 后台
    private int type;
    private String msgBoxId;
    private String time;

    public GetLoopMsgRequest(int type, String msgBoxId, String time) {
        this.type = type;
        this.msgBoxId = msgBoxId;
        this.time = time;
    }
}
