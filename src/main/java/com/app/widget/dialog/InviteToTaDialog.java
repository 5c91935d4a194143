/*
 * Shows an invite dialog for one of the current user's datings and reports the user's choice.
 * newInstance packs type, datings and user into the arguments, and onCreateDialog reads them back
 * to build either a pick list (type 2 with a List) or a single message with one positive button.
 * Every click goes through report to the DismissClickListener. The listener is a plain field, not
 * an argument, so it must be set after newInstance, and a fragment rebuilt by the system has none,
 * so its clicks are dropped.
 */
package com.app.widget.dialog;

import java.io.Serializable;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.app.model.Dating;
import com.app.model.UserBase;
import com.app.ui.adapter.TaDatingListAdapter;

/**
 * 邀请TA参加我的约会: 1 我的一个约会; 2 从我的约会列表里选一个; 3 没有约会, 去发布一个.
 * 用户的选择交给 DismissClickListener.dismiss(type, dating)
 */
public class InviteToTaDialog extends DialogFragment {

	public interface DismissClickListener {
		void dismiss(int type, Dating dating);
	}

	/**
	 * Null until setDismissClickListener is called; report checks for null.
	 */
	private DismissClickListener mListener;

	/** datings: 类型 1/3 为 Dating, 类型 2 为 ArrayList&lt;Dating&gt;, 可为 null */
	public static InviteToTaDialog newInstance(int type, Serializable datings, UserBase user) {
		InviteToTaDialog dialog = new InviteToTaDialog();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putSerializable("datings", datings);
		args.putSerializable("user", user);
		dialog.setArguments(args);
		return dialog;
	}

	public void setDismissClickListener(DismissClickListener listener) {
		mListener = listener;
	}

	public void show(FragmentManager manager) {
		show(manager, "dialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int type = getArguments().getInt("type");
		Object datings = getArguments().getSerializable("datings");
		// A null user gives a title that uses "TA" in place of a nickname.
		UserBase user = (UserBase) getArguments().getSerializable("user");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("邀请" + (user != null ? user.getNickName() : "TA") + "参加约会").setNegativeButton("取消", null);
		// Type 2 becomes a list only when datings really is a List; type 2 with null datings falls
		// through to the "publish one" message below.
		if (type == 2 && datings instanceof List) {
			@SuppressWarnings("unchecked")
			final List<Dating> list = (List<Dating>) datings;
			// One row per dating, in list order, so `which` in the click handler indexes the same
			// list.
			String[] items = new String[list.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = TaDatingListAdapter.getDatingText(list.get(i));
			}
			return builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					report(type, list.get(which));
				}
			}).create();
		}
		// Anything that is not a single Dating, including null, leaves dating null.
		final Dating dating = datings instanceof Dating ? (Dating) datings : null;
		// Inviting needs both type 1 and a Dating; type 3, or type 1 with null, shows the "go
		// publish" text and button.
		boolean invite = type == 1 && dating != null;
		return builder.setMessage(invite ? TaDatingListAdapter.getDatingText(dating) : "你还没有合适的约会，按TA的喜好发布一个吧")
				.setPositiveButton(invite ? "邀请TA" : "去发布", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The original type is passed on unchanged, and dating is null in the
						// publish case.
						report(type, dating);
					}
				}).create();
	}

	private void report(int type, Dating dating) {
		if (mListener != null) {
			mListener.dismiss(type, dating);
		}
	}
}
