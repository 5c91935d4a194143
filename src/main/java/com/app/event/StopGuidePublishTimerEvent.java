package com.app.event;

/**
 *Description:停止引导发布计时
 *
 */

public class StopGuidePublishTimerEvent {
}
