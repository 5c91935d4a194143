package com.wbtech.ums;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the UMS analytics SDK (not served by any registry): sends nothing; keeps only the
 * public state that callers read back.
 */
public class UmsAgent {
	public static int isPay;
	public static String end_time;

	public static void bindUserIdentifier(Context context, String uid) {
	}

	public static void bindSex(Context context, String sex) {
	}

	public static void bindIsRegist(Context context, String isRegist) {
	}

	public static void onCBtn(Context context, String event) {
	}

	public static void onCBtn(Context context, String event, String value) {
	}

	public static void onCome(Context context, Fragment fragment) {
	}

	public static void onLeave(Context context) {
	}
}
