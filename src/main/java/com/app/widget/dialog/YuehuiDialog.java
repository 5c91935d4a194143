/*
 * Single-choice dialog of three time options. getInstance reuses one static instance and sets
 * which option starts checked; a tap closes the dialog and passes the option's label to the
 * listener.
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 约会时间选择: 1 不限时间, 2 任意周末, 3 指定日期. 所有调用共用一个实例(监听者设在 getInstance(1) 上)
 */
public class YuehuiDialog extends DialogFragment {

	public interface SelectorItemListener {
		void selectorItem(String text);
	}

	private static final String[] ITEMS = { "不限时间", "任意周末", "指定日期" };
	/**
	 * Shared by every caller, so a listener set through one call stays in place until someone
	 * replaces it.
	 */
	private static YuehuiDialog sInstance;

	private int mSelectedType = 1;
	private SelectorItemListener mListener;

	/**
	 * selectedType is 1-based: 1 checks ITEMS[0] and 3 checks ITEMS[2].
	 */
	public static YuehuiDialog getInstance(int selectedType) {
		if (sInstance == null) {
			sInstance = new YuehuiDialog();
		}
		sInstance.mSelectedType = selectedType;
		return sInstance;
	}

	public void setSelectorItemListener(SelectorItemListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("约会时间")
				.setSingleChoiceItems(ITEMS, mSelectedType - 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closed before the callback, so the listener runs with the dialog already
						// dismissed.
						dismiss();
						if (mListener != null) {
							// The listener gets the label text, not its index.
							mListener.selectorItem(ITEMS[which]);
						}
					}
				}).create();
	}
}
