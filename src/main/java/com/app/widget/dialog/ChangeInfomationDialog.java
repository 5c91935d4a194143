/*
 * Shows a single-choice list for either height or income and pre-selects the current value from
 * its arguments. The pick goes to a listener that must be set before showing. Height rows run from
 * 140cm to 210cm and return a plain number string. Income rows return an IdNamePair with a 1-based
 * id and the row's label.
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.app.constants.KeyConstants;
import com.app.model.IdNamePair;

/**
 * 修改身高("change_height_flag", 结果为 "170" 这样的字符串)或收入("change_income_flag", 结果为 IdNamePair)
 */
public class ChangeInfomationDialog extends DialogFragment {

	public interface OnCompleteListener {
		void onComplete(String flag, Object object);
	}

	private static final String[] INCOMES = { "2000以下", "2000-3000", "3000-5000", "5000-8000", "8000-12000", "12000以上" };
	private static final int MIN_HEIGHT = 140;

	private OnCompleteListener mListener;

	/** pair: 当前收入(按 id 选中), value: 当前身高 */
	public static ChangeInfomationDialog newInstance(String flag, IdNamePair pair, String value) {
		ChangeInfomationDialog dialog = new ChangeInfomationDialog();
		Bundle args = new Bundle();
		args.putString("flag", flag);
		// The pair's id wins when both are given, and both share one key that is read back
		// according to the flag.
		args.putString("value", pair != null ? pair.getId() : value);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String flag = getArguments().getString("flag");
		final boolean height = KeyConstants.KEY_CHANGE_HEIGHT.equals(flag);
		// 71 rows cover 140 to 210 inclusive.
		final String[] items = height ? new String[71] : INCOMES;
		if (height) {
			for (int i = 0; i < items.length; i++) {
				items[i] = (MIN_HEIGHT + i) + "cm";
			}
		}
		int checked = -1;
		try {
			// Maps the stored value to a row: height 170 gives 30, and income id 3 gives 2. A
			// missing or non-numeric value throws NumberFormatException and leaves -1, so nothing
			// is pre-selected.
			checked = Integer.parseInt(getArguments().getString("value")) - (height ? MIN_HEIGHT : 1);
		} catch (NumberFormatException e) {
		}
		return new AlertDialog.Builder(getActivity()).setTitle(height ? "身高" : "收入")
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking a row closes the dialog at once; there is no confirm button.
						dismiss();
						if (mListener == null) {
							return;
						}
						if (height) {
							mListener.onComplete(flag, String.valueOf(MIN_HEIGHT + which));
						} else {
							IdNamePair pair = new IdNamePair();
							// Ids are 1-based to match the pre-selection offset above.
							pair.setId(String.valueOf(which + 1));
							pair.setName(INCOMES[which]);
							mListener.onComplete(flag, pair);
						}
					}
				}).create();
	}
}
