package com.yy;

import android.app.Application;

/**
 * Base of the app's Application: keeps the running instance for code that needs a Context.
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}
}
