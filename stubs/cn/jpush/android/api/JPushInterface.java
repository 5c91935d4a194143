package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK (not served by any registry): keeps only the stopped/resumed switch
 * and the alias the app binds.
 * No push service runs; new messages come from the app's own polling.
 */
public class JPushInterface {
	private static boolean stopped;
	private static String alias;

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setAlias(Context context, int sequence, String alias) {
		JPushInterface.alias = alias;
	}
}
