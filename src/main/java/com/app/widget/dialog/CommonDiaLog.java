/*
 * Builds one of several alert layouts from an int type and a string array kept in the fragment
 * arguments, and reports button or row clicks to a listener. Type 7 is a plain list, and type 17
 * is a welcome with only an OK button. Types 1, 5, 6 and 100 join texts[1] and texts[2] and may
 * override both button labels. Any other type takes the title, message and optional OK label from
 * the first three slots.
 */
package com.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;

import com.yy.util.string.StringUtils;

/**
 * 通用对话框, texts 按类型:
 * 1 定位改变 {标题, 上行, 下行}; 2/4 {标题, 内容, 确定按钮}; 5/6 {标题, 内容(HTML), 提问, 确定按钮, 取消按钮};
 * 7 列表(DialogItemListener); 8/12 {标题, 内容}; 17 男用户欢迎; TYPE_ONE_YUAN 一元活动
 */
public class CommonDiaLog extends DialogFragment {

	public interface DialogListener {
		void onClickOk();

		void onClickCancel();
	}

	public interface DialogItemListener {
		void onItemClickListener(int position, String text);
	}

	private static final int TYPE_ONE_YUAN = 100;

	private DialogListener mListener;
	private DialogItemListener mItemListener;

	public static CommonDiaLog newInstance(int type, String[] texts, DialogListener listener) {
		CommonDiaLog dialog = new CommonDiaLog();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putStringArray("texts", texts);
		dialog.setArguments(args);
		dialog.mListener = listener;
		return dialog;
	}

	public static CommonDiaLog newInstance(int type, String[] items, DialogItemListener listener) {
		// The cast selects the DialogListener overload; a bare null would be ambiguous between the
		// two array overloads.
		CommonDiaLog dialog = newInstance(type, items, (DialogListener) null);
		dialog.mItemListener = listener;
		return dialog;
	}

	public static CommonDiaLog newInstance(int type, String text, DialogListener listener) {
		return newInstance(type, new String[] { text }, listener);
	}

	/** 一元活动, 确定 = 去活动页(由监听者打开) */
	public static DialogFragment newOneYuanInstance(DialogListener listener) {
		// texts[2] is empty, so the message is texts[1] alone and the buttons read texts[3] and
		// texts[4].
		return newInstance(TYPE_ONE_YUAN, new String[] { "一元特惠", "限时活动：只需1元即可体验会员服务，名额有限！", "", "去看看", "以后再说" },
				listener);
	}

	public void show(FragmentManager manager) {
		show(manager, "dialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int type = getArguments().getInt("type");
		final String[] texts = getArguments().getStringArray("texts");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A list has no buttons, and which indexes texts directly to pass the tapped row's text.
		if (type == 7) {
			return builder.setItems(texts, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mItemListener != null) {
						mItemListener.onItemClickListener(which, texts[which]);
					}
				}
			}).create();
		}
		String ok = "确定";
		String cancel = "取消";
		String message;
		if (type == 17) {
			builder.setTitle("欢迎");
			// Type 17 reads texts[0] as the message and falls back to a built-in greeting when it
			// is empty.
			message = StringUtils.isEmpty(texts[0]) ? "欢迎来到这里，附近有很多人在等你，快去打个招呼吧！" : texts[0];
		} else {
			builder.setTitle(texts[0]);
			// text() returns "" for a short array or a null slot, so a one-element array still
			// builds.
			message = text(texts, 1);
			if (type == 1 || type == 5 || type == 6 || type == TYPE_ONE_YUAN) {
				if (!StringUtils.isEmpty(text(texts, 2))) {
					// Joined with an HTML line break because every message goes through
					// Html.fromHtml below.
					message += "<br>" + texts[2];
				}
				// Blank labels keep the defaults.
				ok = StringUtils.isEmpty(text(texts, 3)) ? ok : texts[3];
				cancel = StringUtils.isEmpty(text(texts, 4)) ? cancel : texts[4];
			} else if (!StringUtils.isEmpty(text(texts, 2))) {
				ok = texts[2];
			}
		}
		builder.setMessage(Html.fromHtml(message)).setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					mListener.onClickOk();
				}
			}
		});
		// The welcome has no cancel button, so onClickCancel is never called for it.
		if (type != 17) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mListener != null) {
						mListener.onClickCancel();
					}
				}
			});
		}
		return builder.create();
	}

	private static String text(String[] texts, int index) {
		// Guards both the array length and null entries, so callers may pass short arrays.
		return index < texts.length && texts[index] != null ? texts[index] : "";
	}
}
