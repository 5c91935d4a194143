/*
 * Describes a voice self-introduction upload: reply type, duration, size and suffix are fields,
 * and the audio stream is exposed through getFile for the multipart body.
 */
package com.app.model.request;

import java.io.InputStream;

/**
 * 上传语音自我介绍(multipart)
 */
public class SetReplyRequest {

    private int replyType;
    private long timeLength;
    /**
     * Marked transient, so the stream is left out when this object goes through Java
     * serialization.
     */
    private transient InputStream file;
    private String suffix;
    private long size;

    public SetReplyRequest(int replyType, long timeLength, InputStream file, String suffix, long size) {
        this.replyType = replyType;
        this.timeLength = timeLength;
        this.file = file;
        this.suffix = suffix;
        this.size = size;
    }

    public InputStream getFile() {
        return file;
    }

    public String getSuffix() {
        return suffix;
    }
}
