/*
 * Asks the user to record a voice introduction; the positive button opens
 * TrialRecordingMakeFriendView and passes the "from" argument on as the extra "from".
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.app.ui.activity.TrialRecordingMakeFriendView;

/**
 * 看别人照片时提示录语音介绍, from 交给录音页
 */
public class VoiceRecordingDialog extends DialogFragment {

	/**
	 * "from" is kept in the arguments, so it is still there when the button is clicked.
	 */
	public static VoiceRecordingDialog newInstance(String from) {
		VoiceRecordingDialog dialog = new VoiceRecordingDialog();
		Bundle args = new Bundle();
		args.putString("from", from);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("语音介绍")
				.setMessage("录一段语音介绍，TA看到你时就能听到你的声音").setNegativeButton("以后再说", null)
				.setPositiveButton("去录音", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getArguments() is read at click time, so the dialog must be created
						// through newInstance.
						startActivity(new Intent(getActivity(), TrialRecordingMakeFriendView.class).putExtra("from",
								getArguments().getString("from")));
					}
				}).create();
	}
}
