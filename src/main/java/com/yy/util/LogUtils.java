/*
 * Wrappers around android.util.Log that print only while DEBUG is true; the forms without a tag
 * use "yy".
 */
package com.yy.util;

import android.util.Log;

public class LogUtils {
	/**
	 * Public and non-final, false by default; no output until it is set to true.
	 */
	public static boolean DEBUG = false;
	private static final String TAG = "yy";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		if (DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG) Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, int msg) {
		e(tag, String.valueOf(msg));
	}

	public static void e(Exception e) {
		// Logs the exception's stack trace under the default tag with an empty message.
		if (DEBUG) Log.e(TAG, "", e);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) Log.i(tag, String.valueOf(msg));
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (DEBUG) Log.v(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (DEBUG) Log.w(tag, String.valueOf(msg));
	}
}
