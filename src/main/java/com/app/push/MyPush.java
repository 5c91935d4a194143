/*
 * Binds the device's JPush alias to the given uid, using the application context and sequence 0.
 */
package com.app.push;

import com.app.YYApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送: 推送别名是用户 id
 */
public class MyPush {
	public static void setAlias(String uid) {
		JPushInterface.setAlias(YYApplication.getInstance(), 0, uid);
	}
}
