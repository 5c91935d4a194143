/*
 * NumberPicker whose value is an index into its displayed values. It clears those values before
 * changing the maximum, can block typing in its edit field, and wraps a value-change listener so
 * the callback receives this PickerView.
 */
package com.app.widget.pickerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 滚轮选择器: 值是 displayedValues 的下标
 */
public class PickerView extends NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(PickerView picker, int oldVal, int newVal);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 先去掉旧的显示值, 新范围可以比旧数组长 */
	@Override
	public void setMaxValue(int maxValue) {
		// NumberPicker needs the displayed array to cover the range, so the old array is dropped
		// first; callers set the new values after setMaxValue.
		setDisplayedValues(null);
		super.setMaxValue(maxValue);
	}

	/** false: 只能滚动选择, 不能输入 */
	public void setEditTextInput(boolean enable) {
		// Blocking descendant focus keeps the inner edit field from taking focus, so the value can
		// only be changed by scrolling.
		setDescendantFocusability(enable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// listener is used without a null check at change time, so a non-null listener is
				// required.
				listener.onValueChange(PickerView.this, oldVal, newVal);
			}
		});
	}
}
