/*
 * Mutable event describing a finished recording: file path, length, and whether time ran out.
 */
package com.app.event;

/**
 * Description:录音完成
 */
public class EventRecordComplete {

    public String filePath;
    public long timeLength;
    // 时间到自动停止
    public boolean auto;
}
