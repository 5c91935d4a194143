/*
 * Shows a fixed notice about polite chat and reporting abuse, with one button that only closes it.
 * Whether it was already shown is left to the caller.
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 善意服务说明(每个用户只显示一次, 由调用者记录)
 */
public class GoodFaithServiceDialog extends DialogFragment {

	public static GoodFaithServiceDialog newInstance() {
		return new GoodFaithServiceDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("善意服务")
				.setMessage("请文明聊天、真诚交友。遇到骚扰、诈骗等不良行为，请及时举报，我们会尽快处理。")
				.setPositiveButton("知道了", null).create();
	}
}
