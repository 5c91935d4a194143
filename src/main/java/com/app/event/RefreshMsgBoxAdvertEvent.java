package com.app.event;

/**
 * Description:刷新信箱推荐/广告
 */
public class RefreshMsgBoxAdvertEvent {
}
