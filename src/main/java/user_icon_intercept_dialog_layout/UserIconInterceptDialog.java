/*
 * Shows an alert asking the user to upload a profile photo, with one wording when the "from"
 * argument stored by newInstance is "ouyu" and the other for any other value or no arguments. Both
 * buttons share one click listener, which passes 1 for the negative button and 2 for any other to
 * the listener set by setSelectBtnListener, if one is set.
 */
package user_icon_intercept_dialog_layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 没有头像时提示上传: selectBtn(1) = 跳过继续, selectBtn(2) = 选择照片上传
 */
public class UserIconInterceptDialog extends DialogFragment {

	public interface SelectBtnListener {
		void selectBtn(int type);
	}

	/**
	 * Kept only in the field, not in the arguments, so a dialog the framework recreates has no
	 * listener until one is set again.
	 */
	private SelectBtnListener mListener;

	public static UserIconInterceptDialog newInstance(String from) {
		UserIconInterceptDialog dialog = new UserIconInterceptDialog();
		Bundle args = new Bundle();
		args.putString("from", from);
		dialog.setArguments(args);
		return dialog;
	}

	public void setSelectBtnListener(SelectBtnListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean ouyu = getArguments() != null && "ouyu".equals(getArguments().getString("from"));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					// The negative button is 跳过 and the positive one is 上传头像.
					mListener.selectBtn(which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2);
				}
			}
		};
		return new AlertDialog.Builder(getActivity()).setTitle("上传头像")
				.setMessage(ouyu ? "上传真实头像，偶遇成功率更高哦" : "上传真实头像，约会成功率更高哦")
				.setNegativeButton("跳过", listener).setPositiveButton("上传头像", listener).create();
	}
}
