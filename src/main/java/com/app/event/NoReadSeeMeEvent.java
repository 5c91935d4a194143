package com.app.event;

/**
 * Description: 清除看过我未读消息
 */

public class NoReadSeeMeEvent {
}
