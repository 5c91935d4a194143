/*
 * Wraps one platform Toast so a caller can keep it, change its text and show it again, instead of
 * making a new toast for each message.
 */
package com.yy.widget;

import android.content.Context;

/**
 * 可复用的提示: 同一个 Toast 换文字再显示
 */
public class Toast {
	private final android.widget.Toast toast;

	private Toast(android.widget.Toast toast) {
		this.toast = toast;
	}

	public static Toast makeText(Context context, String text, int duration) {
		return new Toast(android.widget.Toast.makeText(context, text, duration));
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void setText(String text) {
		// Changes the text of the same toast, so a later show reuses this one instance.
		toast.setText(text);
	}

	public void show() {
		toast.show();
	}
}
