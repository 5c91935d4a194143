/*
 * Mutable event whose public fileId names the voice clip whose playback status changed.
 */
package com.app.event;

/**
 * Description:语音播放状态
 */
public class EventPlayStatus {

    public String fileId;
}
