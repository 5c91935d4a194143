package com.yy.listener;

/**
 * Posted when the app goes to the background or comes back to the foreground.
 */
public class AppRunningStateEvent {
	private boolean runningForeground;

	public AppRunningStateEvent(boolean runningForeground) {
		this.runningForeground = runningForeground;
	}

	public boolean isRunningForeground() {
		return runningForeground;
	}
}
