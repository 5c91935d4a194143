/*
 * A GridView that asks for as much height as all its rows need, so it can sit inside a scrolling
 * parent.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView: 不滚动, 高度展开到全部行
 */
public class CustomizedGridView extends GridView {

	public CustomizedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold beside its two mode bits, and
		// AT_MOST lets the grid report its full content height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
