package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.app.ui.activity.MessageContentActivity;

/**
 * "同意并进入聊天": 同意后聊天页显示输入栏
 */
public class InvitationVoiceChatDialog extends DialogFragment {

	public static InvitationVoiceChatDialog newInstance(String uid, String imageUrl, String nickName) {
		InvitationVoiceChatDialog dialog = new InvitationVoiceChatDialog();
		Bundle args = new Bundle();
		args.putString("nickName", nickName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("聊天邀请")
				.setMessage(getArguments().getString("nickName") + "邀请你聊天，同意后即可和TA聊天")
				.setNegativeButton("取消", null).setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getActivity() instanceof MessageContentActivity) {
							((MessageContentActivity) getActivity()).showEditText();
						}
					}
				}).create();
	}
}
