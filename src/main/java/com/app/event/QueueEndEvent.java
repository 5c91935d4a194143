package com.app.event;

/**
 * Description:队列结束
 */

public class QueueEndEvent {
}
