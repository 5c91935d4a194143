/*
 * A banner that offers a portrait upload and then hides itself. startCloseTimer hides it 15
 * seconds later, and either button hides it at once. The upload button first starts the upload for
 * the activity set through setYybase.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.R;
import com.app.widget.dialog.ManUploadPortrait;
import com.yy.ui.BaseActivity;

/**
 * 同城墙上的上传头像横幅: startCloseTimer() 开始计时, 一段时间后自动收起; close() 收起
 */
public class UploadUserImage extends RelativeLayout implements View.OnClickListener {

	private static final int SHOW_MILLIS = 15 * 1000;

	private BaseActivity mActivity;

	private final Runnable mCloseRunnable = new Runnable() {
		@Override
		public void run() {
			close();
		}
	};

	public UploadUserImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.upload_user_image, this);
		findViewById(R.id.upload_image_btn).setOnClickListener(this);
		findViewById(R.id.upload_image_close).setOnClickListener(this);
	}

	public void setYybase(BaseActivity activity) {
		mActivity = activity;
	}

	public void startCloseTimer() {
		// Removing the pending runnable first makes repeated calls restart the 15 seconds instead
		// of stacking timers.
		removeCallbacks(mCloseRunnable);
		postDelayed(mCloseRunnable, SHOW_MILLIS);
	}

	public void close() {
		// Cancels a pending timer so it cannot fire after a manual close.
		removeCallbacks(mCloseRunnable);
		setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.upload_image_btn && mActivity != null) {
			ManUploadPortrait.uploadPortrait(mActivity);
		}
		close();
	}
}
