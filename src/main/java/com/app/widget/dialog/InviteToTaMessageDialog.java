/*
 * Shows a message dialog with a text field built in code, titled for replying to a dating when
 * type is 4 and for inviting otherwise. The Send button hands the trimmed text, the dating (which
 * may be null) and the type to the SendMessageListener; Cancel sends nothing.
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.app.model.Dating;
import com.app.ui.adapter.TaDatingListAdapter;

/**
 * 写邀约留言: 4 应约一个约会, 5 从列表选的约会. 发送时把留言和约会(null = 打招呼)交给 SendMessageListener
 */
public class InviteToTaMessageDialog extends DialogFragment {

	public interface SendMessageListener {
		void sendMessage(String text, Object object, int type);
	}

	private SendMessageListener mListener;

	public static InviteToTaMessageDialog newInstance(int type, Dating dating) {
		InviteToTaMessageDialog dialog = new InviteToTaMessageDialog();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putSerializable("dating", dating);
		dialog.setArguments(args);
		return dialog;
	}

	public void setMessageListener(SendMessageListener listener) {
		mListener = listener;
	}

	public void show(FragmentManager manager) {
		show(manager, "dialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int type = getArguments().getInt("type");
		// May be null; then setMessage gets null and no dating text line is shown.
		final Dating dating = (Dating) getArguments().getSerializable("dating");
		final EditText editText = new EditText(getActivity());
		editText.setHint("给TA留句话吧");
		// Only type 4 gets the reply title; every other type gets the invite title.
		return new AlertDialog.Builder(getActivity()).setTitle(type == 4 ? "应约留言" : "邀约留言")
				.setMessage(dating != null ? TaDatingListAdapter.getDatingText(dating) : null).setView(editText)
				.setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							// Text is trimmed but not checked, so an empty or all-space entry is
							// passed on as an empty string.
							mListener.sendMessage(editText.getText().toString().trim(), dating, type);
						}
					}
				}).create();
	}
}
