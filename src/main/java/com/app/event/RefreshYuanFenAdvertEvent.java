package com.app.event;

/**
 * Description:刷新缘分广告
 */
public class RefreshYuanFenAdvertEvent {
}
