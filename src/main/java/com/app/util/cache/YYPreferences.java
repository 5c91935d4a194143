/*
 * Reads and writes a few settings in the app's default SharedPreferences through a lazily created
 * singleton. Each getter supplies its own default. Each setter writes with commit(), which blocks
 * until the value is saved and returns whether it succeeded. Push enabling and both polling
 * intervals are fixed values, not stored ones.
 */
package com.app.util.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yy.BaseApplication;
import com.yy.BasePreferences;

/**
 * 应用设置：推送、轮询间隔、消息盒子轮询位置、头像地址、完善资料提示
 */
public class YYPreferences extends BasePreferences {
	private static final String TAG_OPEN_LOOP_PUSH = "openLoopPush";
	private static final String TAG_MESSAGE_BOX_ID = "messageBoxId";
	private static final String TAG_MESSAGE_TIME = "messageTime";
	private static final String TAG_HEAD_URL = "headUrl";
	private static final String TAG_SHOW_ASK4INFO = "showAsk4Info";

	private static YYPreferences instance;

	public static YYPreferences getInstance() {
		if (instance == null) {
			instance = new YYPreferences();
		}
		return instance;
	}

	private SharedPreferences getPreferences() {
		// Fetched on each call from the application context, so the instance holds no preferences
		// state of its own.
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
	}

	/** 推送开关，没有关闭的地方，总是开 */
	public boolean isOpenPush() {
		return true;
	}

	/** 轮询取信，默认开 */
	public boolean isOpenLoopPush() {
		// Loop polling counts as on until setOpenLoopPush(false) has been saved.
		return getPreferences().getBoolean(TAG_OPEN_LOOP_PUSH, true);
	}

	public boolean setOpenLoopPush(boolean isOpen) {
		return getPreferences().edit().putBoolean(TAG_OPEN_LOOP_PUSH, isOpen).commit();
	}

	/** 前台轮询间隔（秒） */
	public long getLoopTime() {
		// Fixed 30 seconds in the foreground, a quarter of the 120-second background interval
		// below.
		return 30;
	}

	/** 后台轮询间隔（秒） */
	public long getBgLoopTime() {
		return 120;
	}

	/** 轮询位置：最后的消息盒子id，没有时为"" */
	public String getMessageBoxId() {
		return getPreferences().getString(TAG_MESSAGE_BOX_ID, "");
	}

	public boolean setMessageBoxId(String messageBoxId) {
		return getPreferences().edit().putString(TAG_MESSAGE_BOX_ID, messageBoxId).commit();
	}

	public String getMessageTime() {
		return getPreferences().getString(TAG_MESSAGE_TIME, "");
	}

	public boolean setMessageTime(String messageTime) {
		return getPreferences().edit().putString(TAG_MESSAGE_TIME, messageTime).commit();
	}

	public String getHeadUrl() {
		return getPreferences().getString(TAG_HEAD_URL, "");
	}

	public boolean setHeadUrl(String headUrl) {
		return getPreferences().edit().putString(TAG_HEAD_URL, headUrl).commit();
	}

	public boolean isShowAsk4Info() {
		// Defaults to false, unlike loop polling, so the prompt stays off until a setter turns it
		// on.
		return getPreferences().getBoolean(TAG_SHOW_ASK4INFO, false);
	}

	public boolean setShowAsk4Info(boolean isShow) {
		return getPreferences().edit().putBoolean(TAG_SHOW_ASK4INFO, isShow).commit();
	}
}
