/*
 * Shows a fixed notice that a report was sent, with one button that only closes it.
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 举报已提交的提示
 */
public class ReportPromptDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("举报成功")
				.setMessage("感谢你的举报，我们会尽快核实处理").setPositiveButton("知道了", null).create();
	}
}
