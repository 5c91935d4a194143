/*
 * Shows a notice whose text and button label depend on the "from" argument. The positive button
 * only calls SelectBtnListener.selectBtn, and the listener does whatever comes next; with no
 * listener the button just closes the dialog.
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 拦截: 非付费男用户已发布过约会(from "ouyu": 偶遇次数用完), 确定 = 去购买(由监听者打开支付页)
 */
public class PublishDatingInterceptDialog extends DialogFragment {

	public interface SelectBtnListener {
		void selectBtn();
	}

	private SelectBtnListener mListener;

	public static PublishDatingInterceptDialog newInstance(String from) {
		PublishDatingInterceptDialog dialog = new PublishDatingInterceptDialog();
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
		// Only the exact string "ouyu" selects the free-encounter text; null arguments, a null
		// value or any other value give the VIP text.
		boolean ouyu = getArguments() != null && "ouyu".equals(getArguments().getString("from"));
		return new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage(ouyu ? "今天的免费偶遇次数已用完，购买服务后可继续偶遇" : "你已经发布过约会了，开通VIP会员即可继续发布")
				.setNegativeButton("取消", null)
				.setPositiveButton(ouyu ? "购买服务" : "开通VIP", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.selectBtn();
						}
					}
				}).create();
	}
}
