/*
 * Records microphone audio as AMR-NB into the voice directory while the dialog is shown, and
 * reports results over the app's EventBus. show(fileName) starts the recorder and a once-a-second
 * tick on mHandler. The tick posts a countdown in the last ten seconds and stops the recording
 * itself at sixty. dismiss() or the tick ends it through stopRecord, which deletes clips shorter
 * than one whole second. If the recorder fails to start, an error is posted and the dialog is
 * never shown.
 */
package com.app.widget;

import java.io.File;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.util.EventBusHelper;
import com.app.util.voice.RecordFileOperator;

/**
 * 按住录音: show(fileName) 开始录到 RecordFileOperator.createFilePath(fileName)(amr), dismiss() 结束.
 * 剩余时间和错误发 EventRecordStatus, 录完发 EventRecordComplete(到 60 秒自动结束时 auto 为 true)
 */
public class RecordVoiceDialog extends Dialog {

	private static final int MAX_SECONDS = 60;

	/**
	 * Bound to the looper of the constructing thread, where every tick runs.
	 */
	private final Handler mHandler = new Handler();
	private final TextView mTextView;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Seconds left, truncated: at 50.4s elapsed, left is 60 - 50 = 10, which posts the
			// first countdown message.
			int left = MAX_SECONDS - (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
			if (left <= 0) {
				stopRecord(true);
				return;
			}
			if (left <= 10) {
				postStatus("还可以说" + left + "秒");
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	public RecordVoiceDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTextView = new TextView(context);
		int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		mTextView.setPadding(padding, padding, padding, padding);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setText("正在录音，松开手指结束");
		setContentView(mTextView);
	}

	public void show(String fileName) {
		mFilePath = RecordFileOperator.getInstance().createFilePath(fileName);
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// Released and cleared so a later stopRecord finds no recording and returns at once.
			mRecorder.release();
			mRecorder = null;
			postStatus("无法录音，请检查录音权限");
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.postDelayed(mTick, 1000);
		show();
	}

	@Override
	public void dismiss() {
		stopRecord(false);
		super.dismiss();
	}

	private void stopRecord(boolean auto) {
		if (mRecorder == null) {
			return;
		}
		mHandler.removeCallbacks(mTick);
		// Truncated to whole seconds, so a 1.9s clip is reported as 1.
		long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
		try {
			// stop() throws when no valid audio was captured, for example right after start, and
			// such a clip is treated as zero length.
			mRecorder.stop();
		} catch (RuntimeException e) {
			seconds = 0;
		}
		mRecorder.release();
		mRecorder = null;
		// Covers both short clips and failed stops: the partial file is removed and no completion
		// event is sent.
		if (seconds < 1) {
			new File(mFilePath).delete();
			postStatus("录音时间太短");
			return;
		}
		EventRecordComplete event = new EventRecordComplete();
		event.filePath = mFilePath;
		event.timeLength = seconds;
		event.auto = auto;
		EventBusHelper.getDefault().post(event);
	}

	private void postStatus(String msg) {
		EventRecordStatus status = new EventRecordStatus();
		status.msg = msg;
		EventBusHelper.getDefault().post(status);
	}
}
