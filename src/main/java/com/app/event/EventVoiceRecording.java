package com.app.event;

/**
 * Description:正在录音
 */
public class EventVoiceRecording {
}
