/*
 * Shows an inviter's photo and nickname with agree and cancel buttons. Agreeing asks the hosting
 * chat screen to reveal its text input.
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.app.R;
import com.app.YYApplication;
import com.app.ui.activity.MessageContentActivity;
import com.app.util.Tools;
import com.yy.util.image.VolleyUtil;

/**
 * "同意并进入聊天": 对方的照片和邀请，同意后聊天页显示输入栏
 */
public class InvitationVoiceChatDialog extends DialogFragment {

	public static InvitationVoiceChatDialog newInstance(String uid, String imageUrl, String nickName) {
		InvitationVoiceChatDialog dialog = new InvitationVoiceChatDialog();
		Bundle args = new Bundle();
		args.putString("imageUrl", imageUrl);
		args.putString("nickName", nickName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String url = getArguments().getString("imageUrl");
		// The photo is requested at up to 96dp square, converted to pixels for the loader.
		int size = Tools.dp2px(96);
		ImageView photo = new ImageView(getActivity());
		photo.setImageResource(R.drawable.user_icon_default);
		// Default avatars and empty URLs keep the placeholder image; only a real portrait is
		// loaded.
		if (Tools.hasPortrait(url)) {
			YYApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(photo), size, size);
		}
		return new AlertDialog.Builder(getActivity()).setTitle("聊天邀请").setView(photo)
				.setMessage(getArguments().getString("nickName") + "邀请你聊天，同意后即可和TA聊天")
				.setNegativeButton("取消", null).setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With any other host activity, agreeing only closes the dialog.
						if (getActivity() instanceof MessageContentActivity) {
							((MessageContentActivity) getActivity()).showEditText();
						}
					}
				}).create();
	}
}
