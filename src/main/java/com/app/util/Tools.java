/*
 * Static helpers used across the app. They cover toasts and dp conversion through the application
 * instance, soft keyboard control, a shared double-click guard, and portrait and profile checks.
 * They also cover configuration lookups, a storage check and a launcher badge broadcast. Several
 * of them read BaseApplication.getInstance(), so they need the application to exist first.
 */
package com.app.util;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.app.YYApplication;
import com.app.model.Image;
import com.app.model.ReplyCfg;
import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.yy.BaseApplication;
import com.yy.BasePreferences;
import com.yy.util.string.StringUtils;

/**
 * 常用工具
 */
public class Tools {
	/**
	 * Time of the last accepted click, shared by every caller of isFastDoubleClick whatever
	 * interval it passes.
	 */
	private static long lastClickTime;

	public static void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(String msg, int duration) {
		Toast.makeText(BaseApplication.getInstance(), msg, duration).show();
	}

	public static int dp2px(float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 13dp at density 1.5 gives 19.5
		// + 0.5 = 20px.
		return (int) (dp * BaseApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void hideSystemSoftInputKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * editText must be non-null; focus is requested first because the input method shows only for
	 * the focused view.
	 */
	public static void showSystemSoftInputKeyboard(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(800);
	}

	/** 距上次点击不到interval毫秒 */
	public static synchronized boolean isFastDoubleClick(long interval) {
		long now = System.currentTimeMillis();
		// A rejected click does not update lastClickTime, so the gap is always measured from the
		// last accepted click: with 800ms, clicks at 0, 500 and 900 return false, true, false.
		if (now - lastClickTime < interval) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/** 空地址或默认头像不算头像 */
	public static boolean hasPortrait(String url) {
		// Matches on the filename suffix, so any URL ending with one of these default images
		// counts as no portrait.
		return !StringUtils.isEmpty(url) && !url.endsWith("girl122.png") && !url.endsWith("man122.png") && !url.endsWith("head_cir.png");
	}

	/** 需要完善资料: 还没有真实头像 */
	public static boolean isCompleteUserInfo(User user) {
		// Returns true when the user still lacks a real portrait; user must be non-null.
		Image image = user.getImage();
		return image == null || !hasPortrait(image.getThumbnailUrl());
	}

	/** 女生显示身高, 男生显示收入 */
	public static String convertHeightOrIncome(int gender, String height, String income) {
		// Only gender 1 shows height; every other value falls through to income.
		if (gender == 1) {
			return StringUtils.isEmpty(height) ? "" : height + "cm";
		}
		return StringUtils.isEmpty(income) ? "" : income + "元";
	}

	public static ReplyCfg getReplyCfgVoice() {
		GetConfigInfoResponse config = YYApplication.getInstance().getConfigInfo();
		// Null when the configuration has not been loaded.
		return config != null ? config.getReplyCfg() : null;
	}

	/** 本应用是否人脉Vo (包名com.renmevo.*) */
	public static boolean isRenmeVoApp() {
		return BaseApplication.getInstance().getPackageName().startsWith("com.renmevo.");
	}

	/** 本应用对收信人开启实名认证 */
	public static boolean isRealNameVerify() {
		return true;
	}

	/** 前后台状态由应用切换时记入BasePreferences, 广播接收器里也可读 */
	public static boolean isRunningForeground() {
		return BasePreferences.getInstance().isRunningForeground();
	}

	/** 内部存储剩余不足10M */
	public static boolean isInternalMemoryFull(Context context, boolean isShowToast) {
		// 10 * 1024 * 1024 is 10485760 bytes of usable space in the files directory.
		boolean full = context.getFilesDir().getUsableSpace() < 10 * 1024 * 1024;
		if (full && isShowToast) {
			showToast("手机存储空间不足");
		}
		return full;
	}

	/** 桌面图标角标 (支持BADGE_COUNT_UPDATE广播的桌面) */
	public static void updateShortcut(int count) {
		Context context = BaseApplication.getInstance();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Skipped when the package has no launchable activity, since the broadcast needs that
		// activity's class name.
		if (launch != null && launch.getComponent() != null) {
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", context.getPackageName());
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
			context.sendBroadcast(intent);
		}
	}
}
