/*
 * A dialog with two states: showLoading shows a spinner with text, and complete swaps in an icon
 * with text and closes itself after COMPLETE_SHOW_TIME. isComplete links the two: while it is set,
 * dismissLoading does nothing, so a caller finishing its work cannot cut the completion message
 * short. The handler posts the delayed close on the thread that built the dialog.
 */
package com.yy.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;

/**
 * 加载框: 转圈加文字；complete 后改为完成提示(图标加文字)，稍后自动关闭，其间 dismissLoading 不关闭它
 */
public class LoadingDialog extends Dialog {
	public interface IOnBackCancelListener {
		void onBackCancel(DialogInterface dialog);
	}

	/** 完成提示显示的时间(毫秒) */
	private static final long COMPLETE_SHOW_TIME = 1500;

	private View progressView;
	private ImageView iconView;
	private TextView textView;
	private IOnBackCancelListener onBackCancelListener;
	private boolean isComplete;
	private final Handler handler = new Handler();
	/**
	 * Clears the flag before dismissing, so the next showLoading starts from the loading state.
	 */
	private final Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			isComplete = false;
			dismiss();
		}
	};

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog_layout);
		// Touches outside do not cancel, but the back key still does and reaches onBackCancel.
		setCanceledOnTouchOutside(false);
		progressView = findViewById(R.id.loading_dialog_progress);
		iconView = (ImageView) findViewById(R.id.loading_dialog_icon);
		textView = (TextView) findViewById(R.id.loading_dialog_text);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (onBackCancelListener != null) {
					onBackCancelListener.onBackCancel(dialog);
				}
			}
		});
	}

	public void setOnBackCancelListener(IOnBackCancelListener listener) {
		onBackCancelListener = listener;
	}

	public void showLoading(String msg) {
		// Drops a close still pending from an earlier complete, which would otherwise dismiss this
		// new loading state.
		handler.removeCallbacks(closeRunnable);
		isComplete = false;
		progressView.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
		textView.setText(msg);
		show();
	}

	public void complete(String msg, Drawable icon) {
		isComplete = true;
		progressView.setVisibility(View.GONE);
		iconView.setImageDrawable(icon);
		iconView.setVisibility(View.VISIBLE);
		textView.setText(msg);
		show();
		// Restarting the timer gives a second complete its full display time.
		handler.removeCallbacks(closeRunnable);
		handler.postDelayed(closeRunnable, COMPLETE_SHOW_TIME);
	}

	public void dismissLoading() {
		if (!isComplete) {
			dismiss();
		}
	}
}
