/*
 * Logs which caller asked to exit and, when the context is an Activity, finishes it and the
 * activities below it in its task that share its affinity.
 */
package com.yy.util;

import android.app.Activity;
import android.content.Context;

/**
 * 退出应用: 关掉当前任务里的所有界面
 */
public class ExitUtils {
	private final Context context;

	public ExitUtils(Context context) {
		this.context = context;
	}

	public void exit(String className) {
		LogUtils.d("exit from " + className);
		// For any other kind of context only the log line is written.
		if (context instanceof Activity) {
			((Activity) context).finishAffinity();
		}
	}
}
