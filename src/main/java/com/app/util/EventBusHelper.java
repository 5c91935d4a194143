package com.app.util;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * 应用的事件总线。没有onEvent方法的类（如OuYuMainActivity、DatingDetailActivity）register时不抛异常，只是不订阅。
 */
public class EventBusHelper {
	private static final EventBus eventBus = new EventBus() {
		@Override
		public void register(Object subscriber) {
			try {
				super.register(subscriber);
			} catch (EventBusException e) {
				if (!String.valueOf(e.getMessage()).contains("has no public methods called")) {
					throw e;
				}
			}
		}
	};

	public static EventBus getDefault() {
		return eventBus;
	}
}
