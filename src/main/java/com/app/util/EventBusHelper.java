/*
 * Holds one app-wide EventBus, created when the class loads and returned by getDefault.
 */
package com.app.util;

import de.greenrobot.event.EventBus;

/**
 * 应用的事件总线。
 */
public class EventBusHelper {
	private static final EventBus eventBus = new EventBus();

	public static EventBus getDefault() {
		return eventBus;
	}
}
