/*
 * An ImageView that clears its drawable when detached from the window, dropping its bitmap
 * reference; it shows nothing until it is given an image again.
 */
package com.yy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 离开窗口时放开图片的 ImageView
 */
public class RecyclingImageView extends ImageView {
	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}
}
