/*
 * Offers to open the voice-introduction recording screen. The positive button starts that activity
 * from this fragment, and the negative one only closes the dialog.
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
 * 有头像还没有语音介绍的女用户: 去录一段语音介绍
 */
public class HaveHeadUserVoice extends DialogFragment {

	public static HaveHeadUserVoice newInstance() {
		return new HaveHeadUserVoice();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("语音介绍")
				.setMessage("录一段语音介绍自己，收到的回信会更多哦").setNegativeButton("以后再说", null)
				.setPositiveButton("去录音", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the fragment's own startActivity, so the fragment must still be
						// attached when the button is tapped.
						startActivity(new Intent(getActivity(), TrialRecordingMakeFriendView.class));
					}
				}).create();
	}
}
