/*
 * Holds the result of a random match: a url, a delay in seconds, an int success flag, a message
 * box and a message, and queue size and duration. No accessor validates or converts what it
 * stores.
 */
package com.app.model.response;

import com.app.model.Message;
import com.app.model.MsgBox;

public class RandomMatchingResponse {

    private String url;

    //延迟秒
    private int delySec;

    //是否成功
    private int isSucceed;

    private MsgBox msgBox;

    private Message message;

    /**
     * Queue size and duration are kept as strings, so any numeric use needs parsing by the caller.
     */
    private String queueSize;
    private String queueDuration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDelySec() {
        return delySec;
    }

    public void setDelySec(int delySec) {
        this.delySec = delySec;
    }

    /**
     * The success flag is an int, not a boolean, and its values are not interpreted in this class.
     */
    public int getIsSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(int isSucceed) {
        this.isSucceed = isSucceed;
    }

    public MsgBox getMsgBox() {
        return msgBox;
    }

    public void setMsgBox(MsgBox msgBox) {
        this.msgBox = msgBox;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setQueueSize(String queueSize) {
        this.queueSize = queueSize;
    }

    public void setQueueDuration(String queueDuration) {
        this.queueDuration = queueDuration;
    }

    public String getQueueDuration() {
        return queueDuration;
    }

    public String getQueueSize() {
        return queueSize;
    }
}
